/*
 * Shows a channel list fetched from a server beside a player, and plays the chosen channel with
 * ExoPlayer in either a list mode or a fullscreen mode. onCreate wires the views, starts a clock
 * that ticks once a second and launches ChannelLoadTask. That task's decoded JSON goes through
 * loadChannels into ChannelItem entries in channels, and channelCount is then set from that list.
 * Fullscreen mode is the state where both channelListContainer and epgContainer are GONE, and
 * nearly every handler branches on that test. List taps, D-pad keys and horizontal flings all go
 * through playChannel, which releases the old player and has preparePlayer build a new one.
 * PlayerEventListener then drives the buffering text, the EPG overlay and the track buttons made
 * by updateTrackButtons.
 */
package com.dratatix.smartx2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import app.adapters.ChannelAdapter;
import com.dratatix.smartx2.ui.Menu;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.video.VideoListener;

import models.ChannelItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Activity that lists the IPTV channels and plays the selected one.
 */
public class Player_more extends Activity
    implements View.OnClickListener, PlayerControlView.VisibilityListener {



    // Containers
    LinearLayout channelListEpgPlayerContainer,channelListContainer,playerContainer,epgContainer,imageThumbnailContainer;
    // TextView
    TextView channelNameEpg;
    // Config
    String timeZoneId;String baseUrl;
    /**
     * Reposts itself on handler about once a second to refresh both clock labels. It must be
     * created after handler is set, and onDestroy removes it.
     */
    Runnable clockTicker;
    // Layout
    LinearLayout timeFullscreenLayout;
    /**
     * currentIndex is the position in channels of the playing channel and drives next/previous
     * wrapping. selectedIndex is the list row the back key scrolls to when the list returns.
     * channelCount matches channels.size() once ChannelLoadTask finishes and stays 0 before that.
     */
    int channelCount;int currentIndex;int selectedIndex=0;
    ImageView channelLogo;
    //TextView
    TextView bufferingInfoText;
    ImageView fullscreenLogo;
    /**
     * True from the end of a successful preparePlayer until releasePlayer. An exception inside
     * preparePlayer leaves it false.
     */
    boolean playerReady= false;



    /**
     * Holds the track buttons rebuilt by updateTrackButtons. Its visibility follows the player
     * controller through onVisibilityChange and is also set by the key and state handlers, which
     * read it to decide what the back and D-pad keys do.
     */
    private LinearLayout controlsRoot;

    private PlayerView playerView;


    // Exo Vars
    private DefaultTrackSelector trackSelector;
    /**
     * Built once with defaults in onCreate and given to each new DefaultTrackSelector, so every
     * new player starts from default parameters instead of choices made in an earlier track
     * dialog.
     */
    private DefaultTrackSelector.Parameters trackParameters;
    private MediaSource mediaSource;
    /**
     * Last TrackGroupArray seen by onTracksChanged. It is reset to null for each new player, so
     * the first track change of that player is always recorded.
     */
    private TrackGroupArray lastTrackGroups;
    /**
     * Null when no player exists. releasePlayer sets it to null and preparePlayer creates it
     * again.
     */
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultRenderersFactory renderersFactory;

    private boolean hasSelection=false;

    /**
     * Shown while the player buffers and hidden once it reports ready.
     */
    RelativeLayout bufferingLayout;
    /**
     * Shown by ChannelLoadTask before the request starts and hidden when the result arrives.
     */
    RelativeLayout channelListContainerRelative;

    ListView channelListView;
    TextView epgTimeFullscreen,channelNameEpgFullscreen;
    /**
     * The full loaded list in load order. The adapter may show a filtered subset, but currentIndex
     * and selectedIndex always refer to positions in this list.
     */
    ArrayList<ChannelItem> channels ;

    /**
     * Latest HH:mm string written by clockTicker.
     */
    String currentTimeText = "";
    TextView fullscreenTimeText;
    LinearLayout epgFullscreenLayout;
    /**
     * Holds the url, not the id, of the last started channel. The list click handler compares it
     * with the tapped row's url to choose between starting playback and entering fullscreen.
     */
    String currentChannelId = "";
    SearchView searchView ;
    Global appContext;
    @TargetApi(20)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Fullscreen without title bar, screen kept on
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Comes after requestWindowFeature, because Android rejects window feature requests once
        // content has been set.
        setContentView(R.layout.player_more);

        // Gesture
        gestureDetector = new GestureDetector(getBaseContext(), new GestureListener());

        // Clicks on the root view go to onClick, which in list mode switches to fullscreen.
        findViewById(R.id.root).setOnClickListener(this);

        controlsRoot = findViewById(R.id.controls_root);
        playerView = findViewById(R.id.player_view);
        // Lets onVisibilityChange keep controlsRoot in step with the built-in controller.
        playerView.setControllerVisibilityListener(this);

        trackParameters=new DefaultTrackSelector.ParametersBuilder().build();

        // Botom  Text
        bufferingInfoText = (TextView) findViewById(R.id.textView_buffering_info_fullscreen);
        TextView num_channel = (TextView) findViewById(R.id.num_channel);



        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Launch time in whole seconds since the epoch.
        startTime = System.currentTimeMillis() / 1000;
        // sp
        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String show_curent_time = sp.getString("security_list", "1");
        // When show_time equals "1", which is also the default, the list click handler shows the
        // fullscreen clock bar on entering fullscreen. Any other value hides that bar.
        show_time = sp.getString("curent_time_list", "1");
        appPrefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        String s = appPrefs.getString("A", "");
        // The endpoint ChannelLoadTask queries, read from the private MyPrefsNew file. With no
        // stored value it is empty, and the request url then begins with the query string.
        baseUrl = appPrefs.getString("AL", "");
        // Data source factory
        dataSourceFactory=
                new DefaultDataSourceFactory(
                        getBaseContext(),
                        Util.getUserAgent(
                                /* context= */ getBaseContext(),
                                /* userAgent= */ "exoplayer_video"),
                        null);

        channelListEpgPlayerContainer = (LinearLayout) findViewById(R.id.container_list_epg_player);

        channelListContainer = (LinearLayout) findViewById(R.id.container_list);

        LinearLayout epgPlayerContainer = (LinearLayout) findViewById(R.id.container_epg_player);

        playerContainer = (LinearLayout) findViewById(R.id.container_player);

        epgContainer = (LinearLayout) findViewById(R.id.container_epg);

        imageThumbnailContainer = (LinearLayout) findViewById(R.id.container_image_thumbnail);

        timeFullscreenLayout = (LinearLayout) findViewById(R.id.time_fullscreen_linearlayout);

        // ListViews
        channelListView = (ListView) findViewById(R.id.listview_channels);

        channelNameEpg = (TextView) findViewById(R.id.channel_name_epg);
        TextView curent_time_txt=(TextView) findViewById(R.id.textView_current_info);
        TextView next_time_txt=(TextView) findViewById(R.id.textView_next_info);


        channelLogo = (ImageView) findViewById(R.id.image_logo);
        fullscreenLogo = (ImageView) findViewById(R.id.image_logo_fullscreen);

        TextView epg_activity = (TextView) findViewById(R.id.groupe_epg);
        TextView curent_time_start=(TextView) findViewById(R.id.textView_current_time_start);
        TextView curent_time_end=(TextView) findViewById(R.id.textView_current_time_end);
        TextView next_time_start=(TextView) findViewById(R.id.textView_next_time_start);
        TextView next_time_end=(TextView) findViewById(R.id.textView_next_time_end);
        ProgressBar porcent=(ProgressBar) findViewById(R.id.progressBar_epg_00);
        TextView porcent_text=(TextView) findViewById(R.id.progressBar_epg_00_txt);

        errorMessageView = (TextView) findViewById(R.id.progressBar_error_message);




        epgFullscreenLayout = (LinearLayout) findViewById(R.id.epg_fullscreen);
        LinearLayout epgFullscreen0 = (LinearLayout) findViewById(R.id.sous_epg_0_fullscreen);
        LinearLayout epgFullscreen1 = (LinearLayout) findViewById(R.id.sous_epg_fullscreen);
        LinearLayout epgFullscreen2 = (LinearLayout) findViewById(R.id.sous_epg_2_fullscreen);

        channelNameEpgFullscreen = (TextView) findViewById(R.id.channel_name_epg_fullscreen);
        TextView curent_time_txt_fullscreen=(TextView) findViewById(R.id.textView_current_info_fullscreen);
        TextView dure1_fullscreen=(TextView) findViewById(R.id.textView_current_time_start_fullscreen);
        TextView dure2_fullscreen=(TextView) findViewById(R.id.textView_current_time_end_fullscreen);

        TextView next_time_txt_fullscreen=(TextView) findViewById(R.id.textView_next_info_fullscreen);
        TextView dure3_fullscreen=(TextView) findViewById(R.id.textView_next_time_start_fullscreen);
        TextView dure4_fullscreen=(TextView) findViewById(R.id.textView_next_time_end_fullscreen);
        ProgressBar porcent_fullscreen=(ProgressBar) findViewById(R.id.progressBar_epg_00_fullscreen);

        bufferingLayout = (RelativeLayout) findViewById(R.id.relative_layout_buffering);



        // TIME TEXT VIEW FULL SCREEN
        fullscreenTimeText = (TextView) findViewById(R.id.time_fullscreen_txt);
        epgTimeFullscreen = (TextView) findViewById(R.id.epg_time_fullscreen);

        channelListContainerRelative = (RelativeLayout) findViewById(R.id.relative_layout_container_list);




        // PACK DESIGN
        LinearLayout pack_description1=(LinearLayout) findViewById(R.id.listview_pack_linearLayuot);

        // Search
        searchView = (SearchView) findViewById(R.id.iptv_search);


        // The application object cast to Global. ChannelLoadTask uses its readStream and
        // base64DecodeUtf8.
        appContext=(Global) getApplicationContext();
        try {
            appContext.base64DecodeUtf8(appContext.getSecondaryUrlEncoded());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }




        // Time Zone
        timeZoneId = getGmtOffset();

        //Snippet for getting time in specefied timezone
        handler = new Handler();
        // The zone comes from timeZoneId, a fixed GMT offset taken once before this runnable was
        // built. A zone or daylight-saving change while the activity runs does not move the clock.
        // A new SimpleDateFormat is made on every tick.
        clockTicker = new Runnable() {
            @Override
            public void run() {
                timeFormat = new SimpleDateFormat("HH:mm");
                timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                currentTimeText = timeFormat.format(new Date());
                fullscreenTimeText.setText(currentTimeText);
                epgTimeFullscreen.setText(currentTimeText);
                // Reposting from inside run keeps the clock going about once per second until
                // onDestroy removes the callback.
                handler.postDelayed(clockTicker, 1000);
            }
        };
        // The first run is synchronous, so both labels show the time before the first second has
        // passed.
        clockTicker.run();


        final Intent intent = getIntent();

        // All extras are read without a null check. This activity must be started with an Intent
        // that carries extras. The values are kept in static fields so the back key can pass them
        // on to Menu.
        ACTIVE_CODE_v = intent.getExtras().getString("ACTIVECODE");
        UID_v = intent.getExtras().getString("UID");
        SERIAL_v = intent.getExtras().getString("SERIAL");
        Model = intent.getExtras().getString("MODEL");
        intent.getExtras().getString("PACK_ID");
        msg=intent.getExtras().getString("MSG");




        // Channel list
        channels = new ArrayList<ChannelItem>();

        // Create the adapter to convert the array to views
        channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv_a, channels);

        // Attach the adapter to a ListView
        channelListView.setAdapter(channelAdapter);

        // Tapping a channel other than the one last started plays it and keeps list mode with the
        // controller off. Tapping the channel already started switches to fullscreen instead.
        channelListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // After a search the row is a filtered copy: find its entry in channels by its numbered name.
                for (int k = 0; k < channels.size(); k++) {
                    // The match relies on names being unique, which loadChannels gives by
                    // prefixing each name with its 1-based position. If no name matches, i stays
                    // the adapter position.
                    if (channels.get(k).getName().equals(channelAdapter.getItem(i).getName())) {
                        i = k;
                        break;
                    }
                }
                selectedIndex = i;
                // This is a reference comparison. It treats the row as the playing one only when
                // currentChannelId holds the same String object read from this row at its last
                // start.
                if (currentChannelId!=channels.get(i).getUrl()){
                    // The controller stays off in list mode and is turned on only when fullscreen
                    // is entered.
                    playerView.setUseController(false);
                    playChannel(channels.get(i).getId(),channels.get(i).getName(),channels.get(i).getUrl(),channels.get(i).getParent(),channels.get(i).getLogo());
                    currentChannelId =channels.get(i).getUrl();
                    currentIndex=i;
                }
                else{
                    if (show_time.equals("1")) {
                        timeFullscreenLayout.setVisibility(View.VISIBLE);
                    } else {
                        timeFullscreenLayout.setVisibility(View.GONE);
                    }
                    // Entering fullscreen shows the controls and the EPG overlay for 5 seconds,
                    // after which the delayed task hides both.
                    controlsRoot.setVisibility(View.VISIBLE);
                    epgFullscreenLayout.setVisibility(View.VISIBLE);
                    epgFullscreenLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            epgFullscreenLayout.setVisibility(View.GONE);
                            controlsRoot.setVisibility(View.GONE);
                        }
                    }, 5000);
                    playerView.setUseController(true);
                    currentIndex=i;
                    // Cacher List et EPG
                    channelListContainer.setVisibility(View.GONE);
                    epgContainer.setVisibility(View.GONE);
                    // Fullscreen clears the padding and margins that list mode sets to 10, so the
                    // player fills the screen.
                    channelListEpgPlayerContainer.setPadding(00,0,0,0);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)playerContainer.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);

                    playerContainer.setLayoutParams(params);
                    hasSelection=true;
                }

            }
        });

        // Action Search
        searchView.setIconifiedByDefault(false);
        // Each time the query field gains focus, the soft keyboard is requested for the view that
        // holds focus.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View focusedView = v.findFocus();
                    showKeyboard(focusedView);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit handling to the SearchView default.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only queries longer than one character filter the list, and an empty one shows
                // it whole again. A new adapter over the full list is built each time, so filters
                // never stack on an earlier result. A one-character query leaves the last filter.
                if (newText.length()>1 || newText.isEmpty()){
                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv_a, channels);
                    channelListView.setAdapter(channelAdapter);
                    searchQuery = newText;
                    channelAdapter.getFilter().filter(searchQuery);
                }

                return false;
            }
        });

        // Gestures reach gestureDetector only in fullscreen. In list mode the listener returns
        // false, so the player view gets the touch itself.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
                {
                    return gestureDetector.onTouchEvent(event);
                }
                else{
                    return false;
                }
            }
        });
        //Loading chennels
        new ChannelLoadTask().execute(baseUrl+"?login="+ACTIVE_CODE_v+"&uid="+UID_v);



    }

    /**
     * Each branch first tests for fullscreen mode. Handled keys end by returning false, and keys
     * not listed go to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back works in layers. In fullscreen it first hides the controls, then the EPG overlay,
        // then brings back the list scrolled to the current channel. In list mode it releases the
        // player and goes to Menu with the same extras.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE){
                if (controlsRoot.getVisibility()==View.VISIBLE){
                    controlsRoot.setVisibility(View.GONE);
                }
                else{
                    if (epgFullscreenLayout.getVisibility()==View.VISIBLE){
                        epgFullscreenLayout.setVisibility(View.GONE);
                    }
                    else{
                        // Posted so the scroll runs after this handler has made the list visible
                        // again, landing on the row of the channel last started.
                        channelListView.post(new Runnable() {
                            @Override
                            public void run() {
                                channelListView.smoothScrollToPosition(selectedIndex);
                                channelListView.setSelection(selectedIndex);
                            }
                        });

                        playerView.setUseController(false);
                        channelListContainer.setVisibility(View.VISIBLE);
                        epgContainer.setVisibility(View.VISIBLE);
                        // Restores the list-mode padding of 10 and the player margins of 10, 0,
                        // 10, 10 that fullscreen removed.
                        channelListEpgPlayerContainer.setPadding(10,10,10,10);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)playerContainer.getLayoutParams();
                        params.setMargins(10, 0, 10, 10);
                        playerContainer.setLayoutParams(params);

                    }
                }
            }
            else {
                // Stops playback at once, before Menu starts. onDestroy calls releasePlayer again,
                // which then finds no player and does nothing.
                releasePlayer();
                Intent activitychangeIntent = new Intent(Player_more.this,
                        Menu.class);
                activitychangeIntent.putExtra("ACTIVECODE", ACTIVE_CODE_v);
                activitychangeIntent.putExtra("UID", UID_v);
                activitychangeIntent.putExtra("SERIAL", SERIAL_v);
                activitychangeIntent.putExtra("MODEL", Model);
                activitychangeIntent.putExtra("MSG", msg);
                Player_more.this.startActivity(activitychangeIntent);
                finish();
            }
        }
        else if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
            // In fullscreen with the controls hidden, Down steps to the previous channel. With the
            // controls shown or in list mode, it jumps the list to its last row instead.
            if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE && controlsRoot.getVisibility()==View.GONE){
                playerView.setUseController(false);
                // Wrap example with 5 channels: index 0 becomes 5 and then 4, the last channel.
                // This needs a loaded list, because with channelCount 0 the index would become -1.
                if (currentIndex==0){
                    // Wrap to last channel
                    currentIndex=channelCount;
                }
                currentIndex=currentIndex-1;
                selectedIndex =currentIndex;

                playChannel(
                        channels.get(selectedIndex).getId(),
                        channels.get(currentIndex).getName(),
                        channels.get(currentIndex).getUrl(),
                        channels.get(currentIndex).getParent(),
                        channels.get(currentIndex).getLogo()
                );

                channelNameEpgFullscreen.setText(channels.get(currentIndex).getName());

                // Keeps the list click handler's comparison pointing at the newly started channel.
                currentChannelId = channels.get(currentIndex).getUrl();


            }
            else{
                ///  Scrolling Down List
                channelListView.smoothScrollToPosition(channelCount-1);
                channelListView.setSelection(channelCount-1);

            }


        }
        else if (keyCode==KeyEvent.KEYCODE_DPAD_UP){
            // Up mirrors Down. In fullscreen with the controls hidden it advances to the next
            // channel; otherwise it jumps the list to the top.
            if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE && controlsRoot.getVisibility()==View.GONE){
                playerView.setUseController(false);

                // With 5 channels, index 4 wraps to 0, and any other index just adds 1.
                if (currentIndex==channelCount-1){

                    // Loop to First channel
                    currentIndex=0;
                }
                else{
                    currentIndex=currentIndex+1;
                }
                selectedIndex =currentIndex;

                playChannel(
                        channels.get(selectedIndex).getId(),
                        channels.get(currentIndex).getName(),
                        channels.get(currentIndex).getUrl(),
                        channels.get(currentIndex).getParent(),
                        channels.get(currentIndex).getLogo()
                );

                channelNameEpgFullscreen.setText(channels.get(currentIndex).getName());

                currentChannelId = channels.get(currentIndex).getUrl();

            }
            else{
                ///  Scrolling Up List
                channelListView.smoothScrollToPosition(0);
                channelListView.setSelection(0);

            }

        }

        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||keyCode == KeyEvent.KEYCODE_ENTER) {
                // Center or Enter in fullscreen shows the controls and the EPG overlay. Only the
                // overlay is hidden after 5 seconds; the controls stay until something else hides
                // them.
                if(channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE){
                    controlsRoot.setVisibility(View.VISIBLE);
                    epgFullscreenLayout.setVisibility(View.VISIBLE);

                epgFullscreenLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        epgFullscreenLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
            return false;
        }

        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE){
                if (controlsRoot.getVisibility()==View.GONE &&
                        (channelListContainer.getVisibility()!=View.GONE || epgContainer.getVisibility()!=View.GONE)){
                    ///  Scrolling Up List
                    channelListView.smoothScrollToPosition(0);
                    channelListView.setSelection(0);
                }
            }
            else{
                // In list mode Right pages down six rows from the selected one, clamped to the
                // last row. With 12 channels and row 10 selected, 16 becomes 11.
                int value=channelListView.getSelectedItemPosition()+6;
                if (value>=channelCount){
                    value=channelCount-1;
                    ///  Scrolling Down List
                    channelListView.smoothScrollToPosition(value);
                    channelListView.setSelection(value);
                }
                else{
                    ///  Scrolling Down List
                    channelListView.smoothScrollToPosition(value);
                    channelListView.setSelection(value);
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE){
                if (controlsRoot.getVisibility()==View.GONE &&
                        (channelListContainer.getVisibility()!=View.GONE || epgContainer.getVisibility()!=View.GONE)){
                //  Scrolling Down List
                channelListView.smoothScrollToPosition(channelCount-1);
                channelListView.setSelection(channelCount-1);}
            }
            else{
                // Left pages up six rows, clamped to row 0, so row 4 gives -2, which becomes 0.
                // With no selection getSelectedItemPosition returns -1, and that result is clamped
                // to 0 as well.
                int value=channelListView.getSelectedItemPosition()-6;
                if (value<=0){
                    value=0;
                    channelListView.smoothScrollToPosition(value);
                    channelListView.setSelection(value);
                }
                else{
                    channelListView.smoothScrollToPosition(value);
                    channelListView.setSelection(value);
                }
            }

        }

        else if (keyCode == KeyEvent.KEYCODE_MENU ||keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu forces fullscreen from either mode and shows the controls and overlay, hiding
            // the overlay again after 5 seconds. The controller itself is not enabled in this
            // branch.
            channelListContainer.setVisibility(View.GONE);
            epgContainer.setVisibility(View.GONE);
            channelListEpgPlayerContainer.setPadding(00,0,0,0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)playerContainer.getLayoutParams();
            params.setMargins(00,0, 0, 0);
            playerContainer.setLayoutParams(params);

            controlsRoot.setVisibility(View.VISIBLE);
            epgFullscreenLayout.setVisibility(View.VISIBLE);

            epgFullscreenLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    epgFullscreenLayout.setVisibility(View.GONE);
                }
            }, 5000);
            return false;
        }
        else if (keyCode==KeyEvent.KEYCODE_MENU){
            if (playerReady){
                playerView.setUseController(true);
                channelListContainer.setVisibility(View.GONE);
                epgContainer.setVisibility(View.GONE);
                channelListEpgPlayerContainer.setPadding(00,0,0,0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)playerContainer.getLayoutParams();
                params.setMargins(00,0, 0, 0);
                playerContainer.setLayoutParams(params);
            }

            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }



        return false;

    }
    /**
     * Starts a channel. It releases the old player, replaces every "xxxx" in the stream url with
     * the active code, swaps the thumbnail area for the player, then sets the logos and name
     * labels.
     */
    private void playChannel(String chanel_id,String txt_chanel_name,String url,String parent_id,String img_path){
        // parent_id must be a decimal integer. Otherwise NumberFormatException leaves this method
        // before the current player is released.
        Integer.parseInt(parent_id);
        // Releasing first sets player to null, so preparePlayer always builds a fresh player and
        // track selector for the new url.
        releasePlayer();
        String ipUrl = url.replace("xxxx",ACTIVE_CODE_v);
        imageThumbnailContainer.setVisibility(View.GONE);
        playerContainer.setVisibility(View.VISIBLE);
        Context context=getBaseContext();
        try{
            // Any exception from building or preparing the player is dropped. playerReady then
            // stays false, and the logos and labels below are still updated.
            preparePlayer(ipUrl);

        } catch(Exception ignored){

        }

        try {
            // Both logos load the same image, with R.drawable.logo shown until it arrives.
            // Exceptions are caught so the name labels still get set.
            Picasso.with(getBaseContext()).load(img_path).placeholder(R.drawable.logo).fit().into(channelLogo);
            Picasso.with(getBaseContext()).load(img_path).placeholder(R.drawable.logo).fit().into(fullscreenLogo);

        } catch (Exception e) {

        }

        channelNameEpg.setText(txt_chanel_name);
        channelNameEpgFullscreen.setText(txt_chanel_name);


    }


    /**
     * Does nothing when there is no player, so playChannel, the back key and onDestroy can all
     * call it. Setting player to null here is what makes the next preparePlayer build a new
     * instance.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource=null;
            trackSelector=null;
            playerReady=false;

        }
    }


    SharedPreferences sp, appPrefs;

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float difY = event2.getY() - event1.getY();
                float difX = event2.getX() - event1.getX();
                if (Math.abs(difX) > Math.abs(difY)) {
                    if (Math.abs(difX) > 100 && Math.abs(velocityX) > 100) {
                        if (difX > 0) {
                            nextChannel();
                        } else {
                            previousChannel();
                        }
                        result = true;
                    }
                } else if (Math.abs(difY) > 100 && Math.abs(velocityY) > 100) {
                    if (difY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                // Any exception, such as an index error when no channels are loaded, is printed
                // and the fling is reported as not handled.
                exception.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Same stepping as the Down key: it decrements the index, wrapping from 0 to channelCount - 1,
     * then plays that channel and records its url.
     */
    public void previousChannel(){
        if (currentIndex==0){
            currentIndex=channelCount;
        }
        currentIndex=currentIndex-1;
        selectedIndex =currentIndex;

        playChannel(
                channels.get(selectedIndex).getId(),
                channels.get(currentIndex).getName(),
                channels.get(currentIndex).getUrl(),
                channels.get(currentIndex).getParent(),
                channels.get(currentIndex).getLogo()
        );
        channelNameEpgFullscreen.setText(channels.get(currentIndex).getName());
        currentChannelId = channels.get(currentIndex).getUrl();

    }
    /**
     * Same stepping as the Up key: it increments the index, wrapping from channelCount - 1 to 0,
     * then plays that channel and records its url.
     */
    public void nextChannel(){
        if (currentIndex==channelCount-1){
            // Loop to First channel
            currentIndex=0;
        }
        else{
            currentIndex=currentIndex+1;
        }
        selectedIndex =currentIndex;
        playChannel(
                channels.get(selectedIndex).getId(),
                channels.get(currentIndex).getName(),
                channels.get(currentIndex).getUrl(),
                channels.get(currentIndex).getParent(),
                channels.get(currentIndex).getLogo()
        );
        channelNameEpgFullscreen.setText(channels.get(currentIndex).getName());
        currentChannelId = channels.get(currentIndex).getUrl();

    }
    public void onSwipeUp(){

    }
    public void onSwipeDown(){

    }
    /**
     * Playback is paused, not released, so onResume can continue with the same player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player!=null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * The clock stops and the player is released when the activity goes, whichever way it goes.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(clockTicker);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * When a player exists, playback resumes with the controller and EPG overlay hidden.
     * Exceptions here are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{

            if(player!=null){

                player.setPlayWhenReady(true);
                playerView.hideController();
                epgFullscreenLayout.setVisibility(View.GONE);
            }
        }catch(Exception ignored){
        }

    }
    /**
     * A new player is built only when none exists or mediaPath is null. Otherwise the existing
     * player is prepared again with its stored mediaSource, and mediaPath is not read.
     */
    private void preparePlayer(String mediaPath) {

        if(player==null || mediaPath ==null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory() ;

            renderersFactory = new DefaultRenderersFactory(this);
            renderersFactory.setExtensionRendererMode(1);



            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // Each new selector starts from trackParameters, so choices made in the track dialog
            // for an earlier player are not carried over.
            trackSelector.setParameters(trackParameters);
            lastTrackGroups = null;
            player = ExoPlayerFactory.newSimpleInstance(/* context= */ this, renderersFactory, trackSelector);
                player.addVideoListener(new VideoListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                    }
                });
            // PlayerEventListener drives the buffering, ready, ended and error UI and keeps the
            // track buttons current.
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(true);

            playerView.setPlayer(player);

            // ExtractorMediaSource reads the url as a progressive stream through
            // dataSourceFactory, which sends the exoplayer_video user agent.
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mediaPath));

            player.addAnalyticsListener(new AnalyticsListener() {

                    @Override
                    public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int value, long first, long second) {

                    }
                });

        }

        // With both reset flags false, the player keeps its position and state when prepared. The
        // first track buttons are built right after.
        player.prepare(mediaSource, false, false);

        updateTrackButtons();
        playerReady =true;

    }

    String show_time;
    private class PlayerEventListener implements Player.EventListener, MetadataOutput,MediaSourceEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // 4: ended
            if (playbackState == Player.STATE_ENDED &&  channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE) {
                // When the stream ends in fullscreen, the controls and overlay are shown with no
                // timer to hide them.
                controlsRoot.setVisibility(View.VISIBLE);
                epgFullscreenLayout.setVisibility(View.VISIBLE);
            }

            // 2: buffering
            if (playbackState == Player.STATE_BUFFERING) {
                // Buffering shows the loading overlay and yellow loading text. In fullscreen it
                // also shows the EPG overlay without a timer, and STATE_READY later starts the
                // timer that hides it.
                bufferingLayout.setVisibility(View.VISIBLE);
                errorMessageView.setText(getResources()
                        .getString(R.string.DB_List_epg_player_exo_java_play_loading));

                bufferingInfoText.setText(getResources()
                        .getString(R.string.DB_List_epg_player_exo_java_play_loading));
                bufferingInfoText.setTextColor(getResources().getColor(R.color.yellow));

                if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE){
                    epgFullscreenLayout.setVisibility(View.VISIBLE);
                }
            }
            // 3: ready
            if (playbackState == Player.STATE_READY) {
                // Ready hides the loading overlay and shows green playing text. In fullscreen it
                // shows the overlay for 5 seconds, then hides the overlay and the controls.
                bufferingLayout.setVisibility(View.GONE);
                bufferingInfoText.setText(getResources()
                        .getString(R.string.DB_List_epg_player_exo_java_play_playing));
                bufferingInfoText.setTextColor(getResources().getColor(R.color.green));

                if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE) {
                    epgFullscreenLayout.setVisibility(View.VISIBLE);
                    epgFullscreenLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            epgFullscreenLayout.setVisibility(View.GONE);
                            controlsRoot.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
            }

            // Buttons are rebuilt on every state change, because mapped track info may only now be
            // available.
            updateTrackButtons();

        }

        @Override
        public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        }

        @Override
        public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

        }

        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateTrackButtons();

            // trackGroups is compared by reference with the last array seen. lastTrackGroups is
            // null for each new player, so the first call always records the array.
            if (trackGroups != lastTrackGroups) {

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // video (2) and audio (1)
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // On an error, fullscreen shows the controls and overlay, and the status text turns
            // red. bufferingLayout visibility is not changed here.
            if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE){
                controlsRoot.setVisibility(View.VISIBLE);
                epgFullscreenLayout.setVisibility(View.VISIBLE);
            }

            bufferingInfoText.setText(getResources()
                    .getString(R.string.DB_List_epg_player_exo_java_play_failed));
            bufferingInfoText.setTextColor(getResources().getColor(R.color.rouge));



        }

        @Override
        public void onPositionDiscontinuity(int reason) {

            player.getPlaybackError();

        }

        @Override
        public void onMetadata(Metadata metadata) {

            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof TextInformationFrame) {
                    TextInformationFrame textFrame = (TextInformationFrame) entry;

                }
            }
        }
    }

    private void showKeyboard(View focusedView) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, which is checked before asking for the keyboard.
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(focusedView, 0);
        }
    }


    private void updateTrackButtons() {

        // Buttons are removed first, so an early return because there is no player or no mapped
        // track info leaves controlsRoot empty.
        controlsRoot.removeAllViews();
        if (player==null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {

            return;
        }


        // Makes one button per renderer that has track groups and is audio, video or text. The
        // renderer index stored as the tag lets onClick open the dialog for that renderer.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            if(trackGroups.length==0){
                continue;
            }
            final Button trackButton = new Button(this);

            // Renderer type 1 audio, 2 video, 3 text; other renderers get no button
            int trackType =player.getRendererType(i);
            int label;
            if (trackType == C.TRACK_TYPE_AUDIO) {
                label = R.string.DB_List_epg_player_exo_java_btn_audio;
            } else if (trackType == C.TRACK_TYPE_VIDEO) {
                label = R.string.DB_List_epg_player_exo_java_btn_video;
            } else if (trackType == C.TRACK_TYPE_TEXT) {
                label = R.string.DB_List_epg_player_exo_java_btn_s_titre;
            } else {
                continue;
            }
            trackButton.setText(label);

            trackButton.setTag(i);

            // The activity's onClick receives these clicks and recognises them because their
            // parent is controlsRoot.
            trackButton.setOnClickListener(this);

            controlsRoot.addView(trackButton);


        }

    }

    @Override
    public void onClick(View view) {
        // In fullscreen only track buttons react. In list mode any click routed here, such as one
        // on the root view, enters fullscreen with the controller enabled.
        if (channelListContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE){
            if (view.getParent() == controlsRoot) {
                MappingTrackSelector.MappedTrackInfo trackSelectionInfo = trackSelector.getCurrentMappedTrackInfo();
                if (trackSelectionInfo != null) {
                    CharSequence title = ((Button) view).getText();
                    // The tag set in updateTrackButtons is the renderer index within the same
                    // mapped track info.
                    int rendererIndex = (Integer) view.getTag();
                    // For an audio-only stream the video type reports no tracks, so the audio
                    // dialog allows adaptive selection. When video is present, only the video
                    // dialog does.
                    int rendererType = trackSelectionInfo.getRendererType(rendererIndex);


                    // Adaptive selection for video, or for audio when there are no video tracks
                    boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO ||(rendererType == C.TRACK_TYPE_AUDIO && trackSelectionInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                    Pair<AlertDialog, TrackSelectionView> dialogPair = TrackSelectionView.getDialog( this, title, trackSelector,rendererIndex);
                    // The dialog from TrackSelectionView.getDialog writes its choice into
                    // trackSelector for this renderer and offers an option to disable the
                    // renderer.
                    dialogPair.second.setShowDisableOption(true);
                    dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                    dialogPair.first.show();
                }
            }
        }
        else{
            playerView.setUseController(true);
            channelListContainer.setVisibility(View.GONE);
            epgContainer.setVisibility(View.GONE);
            // Same fullscreen layout as the list tap, with zero padding and zero margins.
            channelListEpgPlayerContainer.setPadding(00,0,0,0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)playerContainer.getLayoutParams();
            params.setMargins(00, 0,00, 00);
            playerContainer.setLayoutParams(params);

        }



    }



    // Time


    SimpleDateFormat timeFormat;
    TextView errorMessageView;

    @Override
    public void onVisibilityChange(int visibility) {
        // Track buttons show and hide together with the PlayerView controller.
        controlsRoot.setVisibility(visibility);
    }
    /**
     * Builds a GMT offset id, which TimeZone.getTimeZone accepts, from the device zone's offset at
     * the current moment.
     */
    public String getGmtOffset() {

        TimeZone phoneTimeZone = TimeZone.getDefault();
        Calendar mCalendar = GregorianCalendar.getInstance(phoneTimeZone);
        int mGMTOffset = phoneTimeZone.getOffset(mCalendar.getTimeInMillis());
        // Integer division happens before Math.abs. An offset of 19800000 ms gives 5 hours and 330
        // % 60 = 30 minutes, so "05:30". An offset of -12600000 ms gives -3 and -210 % 60 = -30,
        // which become "03:30" with the sign added below.
        String timeString = String.format("%02d:%02d", Math.abs(mGMTOffset / 3600000), Math.abs((mGMTOffset / 60000) % 60));
        timeString = (mGMTOffset >= 0 ? "+" : "-") + timeString;
        timeString = "GMT" + timeString;

        return timeString;

    }

    Long startTime;

    static String msg,ACTIVE_CODE_v, Model, UID_v,SERIAL_v;


    Handler handler;
    /**
     * The last query that actually filtered the list.
     */
    String searchQuery;
    /**
     * Replaced by a new adapter over channels for each query that filters. The item click handler
     * reads rows from whichever adapter is current.
     */
    ChannelAdapter channelAdapter;
    private GestureDetector gestureDetector;
    /**
     * Fetches and decodes the channel list off the main thread. onPostExecute, back on the main
     * thread, adds the channels and tells the adapter. Any exception is swallowed and
     * doInBackground returns null. The list then stays empty and the loading overlay is still
     * hidden.
     */
    public class ChannelLoadTask extends AsyncTask<String, String, String> {

        /**
         * Runs a GET on param[0], reads the body through appContext.readStream and decodes it. The
         * decoded text is what onPostExecute receives.
         */
        @Override
        protected String doInBackground(String... param) {
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(param[0]);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                String body = "";
                // A null content stream leaves body empty, and the empty string is still passed to
                // the decoder.
                if (is != null) {
                    body = appContext.readStream(is);
                }
                // The response body is passed through appContext.base64DecodeUtf8 before JSON parsing. The
                // raw stream is not expected to be JSON as received.
                String json = appContext.base64DecodeUtf8(body);
                publishProgress(body);
                return json;
            } catch (Exception exception) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            channelListContainerRelative.setVisibility(View.GONE);
            loadChannels(str);
            // channelCount is refreshed only here, after channels has been filled, so the key and
            // fling wrap logic sees the loaded size.
            channelCount = channels.size();
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(str);
        }

        @Override
        protected void onPreExecute() {
            // The adapter is emptied before the request, and the list is refilled in
            // onPostExecute.
            channelAdapter.clear();
            channelListContainerRelative.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
    /**
     * Expects an object whose "data" array holds, at index 0, an object with a "c_iptv" array.
     * Each element needs string fields id, name, parent, ch and logo, and ch becomes the channel
     * url.
     */
    private void loadChannels(String jsonString) {

        try {

            // A null string from a failed load adds no channels.
            if (jsonString != null) {
                // A missing key or a wrong type throws JSONException, which is swallowed here. Any
                // entries added before it stay in channels.
                JSONArray array = new JSONObject(jsonString).getJSONArray("data");
                JSONArray channelsArray = array.getJSONObject(0).getJSONArray("c_iptv");
                // If a later entry fails to parse, the JSONException stops the loop. The caller
                // then sets channelCount from channels.size(), which the wrap logic in the key
                // handlers trusts.
                for (int i=0; i<channelsArray.length();i++) {
                    JSONObject channel = channelsArray.getJSONObject(i);

                    ChannelItem item = new ChannelItem();
                    item.setId(channel.getString("id"));
                    // Names are numbered from 1, so a third entry named News becomes "3. News".
                    // This keeps names unique for the click handler's lookup.
                    item.setName((i+1)+". "+channel.getString("name"));
                    item.setParent(channel.getString("parent"));
                    item.setUrl(channel.getString("ch"));
                    item.setLogo(channel.getString("logo"));

                    channels.add(item);
                }
            }
        } catch (JSONException e) {
        }
    }
}
