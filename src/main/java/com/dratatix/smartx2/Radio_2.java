/*
 * Shows radio packs and their channels, and plays the stream of a chosen channel. On create it
 * sends an encrypted request to a server whose address is decrypted from preferences. The reply
 * decides whether the cached "radio" JSON is used or a new archive is downloaded and extracted,
 * through a chain of AsyncTasks that ends in LoadPacksTask. The parsed arrays packsArray and
 * channelsArray are shared state: loadPacks, loadChannelsByCountry and searchChannels read them to
 * fill the lists behind the two adapters. Tapping a channel builds a media source for the player,
 * whose listener drives the status text, the loading animation and an elapsed-time counter;
 * viewState and Back move between the two lists or leave the screen.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import adapter.RadioChannelAdapter;
import adapter.RadioPackAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import g3.j0_2;
import g3.r_2;
import g3.x_2;
import g3.z_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.squareup.picasso.Picasso;

import model.ChannelConfig;
import model.RadioChannel;
import model.RadioPack;

import n4.d_2;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import transform.LogoTransformation;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Shows one of two lists at a time: packListView holds packs and channelListView holds channels.
 * Back and the item clicks switch between them.
 */
public class Radio_2 extends Activity {

    TextView loadingText;
    TextView timerText;
    TextView channelNameText;
    TextView countryNameText;
    TextView statusText;
    ImageView logoImage;
    RelativeLayout loadingLayout;
    ListView packListView;
    ListView channelListView;
    LinearLayout searchLayout;
    RadioPackAdapter packAdapter;
    RadioChannelAdapter channelAdapter;
    /**
     * Backing list for channelAdapter, which is bound to this same list. The channel loaders
     * append to it, and each name gets a running number as a prefix.
     */
    ArrayList<RadioChannel> channels;
    /**
     * Backing list for packAdapter, filled by loadPacks from packsArray.
     */
    ArrayList<RadioPack> packs;

    /**
     * 1 while the pack list is showing and 2 after a pack was chosen. onKeyDown reads it to decide
     * what Back does; a search does not change it.
     */
    int viewState;
    JsonParser jsonParser;
    /**
     * Parsed radio JSON: rootJson is the whole document, dataArray its "data" array, and radioJson
     * the first element of that array.
     */
    JsonObject rootJson;
    JsonObject radioJson;
    JsonArray dataArray;
    /**
     * The "c_rad" array of radioJson. Both the country filter and the search scan it.
     */
    JsonArray channelsArray;
    /**
     * The "b_rad" array of radioJson, one entry per pack.
     */
    JsonArray packsArray;
    /**
     * Reset to 0 at the start of each loader and raised once per item added. The channel loaders
     * use it to number the names they build.
     */
    int counter;
    /**
     * Timer
     */
    Handler timerHandler;
    /**
     * Posts itself again every second. Callers remove the old instance before startTimer makes a
     * new one.
     */
    Runnable timerRunnable;
    /**
     * Seconds since the player last reached the ready state; the listener resets it to 0.
     */
    private int timerSeconds = 0;

    Global app;
    SharedPreferences prefs;
    /**
     * The enc keys encrypt the outgoing request and the dec keys decrypt the reply. The check keys
     * decrypt the stored "CHECK" preference into apiBaseUrl.
     */
    String encKey1;
    String encKey2;
    String decKey1;
    String decKey2;
    String checkKey1;
    String checkKey2;
    /**
     * The static values come from the launching intent and are passed on to Choose_slider when the
     * screen is left.
     */
    static String activeCode;
    static String uid;
    static String serial;
    static String model;
    static String message;
    static String apiBaseUrl;
    /**
     * Filled by parseUpdate from the server reply. FetchUpdateTask.onPostExecute reads its update
     * flag and link.
     */
    ChannelConfig updateInfo;
    /**
     * Target path for the downloaded archive, named from the update link. It is deleted after
     * extraction, whether or not extraction worked.
     */
    File updateFile;
    File filesDir;
    private Animatable loadingAnimation;
    /**
     * search
     */
    SearchView searchView;
    /**
     * Last query longer than two characters that started a search.
     */
    String searchQuery = null;
    /**
     * Exoplayer
     */
    String selectedPackId = "";
    /**
     * Position of the channel now playing, or -1 when none is. A tap on the same position is
     * ignored, and both channel loaders reset it because positions change when the list is
     * rebuilt.
     */
    int lastChannelIndex = -1;
    /**
     * Handler passed to every ExtractorMediaSource that is built.
     */
    private Handler playerHandler;
    private d_2 bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    private l3.j_2 extractorsFactory;
    private k4.f_2.a_2 trackSelectionFactory;
    private k4.h_2 trackSelector;
    private r_2 loadControl;
    /**
     * Created once in onCreate; releasePlayer sets it to null.
     */
    private SimpleExoPlayer player;
    private MediaSource mediaSource;

    /**
     * Reads the first object of the "data" array in the decrypted reply and copies six string
     * fields into updateInfo. A null reply leaves updateInfo untouched. A JSONException stops at
     * the failing key: setters that already ran keep their values and the rest are left as they
     * were. It runs on the worker thread of FetchUpdateTask.
     */
    private void parseUpdate(String result)
    {
        if (result != null)
        {
            try {
                // creating new JSONObject
                JSONArray data = new JSONObject(result).getJSONArray("data");
                JSONObject c = data.getJSONObject(0);
                updateInfo.setUpdate(c.getString("update"));
                updateInfo.setLink(c.getString("link"));
                updateInfo.setHash(c.getString("hash"));
                updateInfo.setSk(c.getString("sk"));
                updateInfo.setSi(c.getString("si"));
                updateInfo.setSh(c.getString("sh"));

            } catch (JSONException e) {
                String errMsg = e.getLocalizedMessage();
            }
        }
    }
    /**
     * Builds a new Handler on the calling thread, runs the first tick at once and then every 1000
     * ms. The old runnable must be removed from the old handler before this call, or both keep
     * ticking and writing timerText.
     */
    private void startTimer() {
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: timerSeconds = 3725 gives hour 1, 3725 % 3600 = 125, so minutes 2 and
                // seconds 5, shown as "01:02:05". Hours have no upper limit; %02d only pads to two
                // digits.
                int hour = timerSeconds / 3600;
                int minutes = (timerSeconds % 3600) / 60;
                int seconds = timerSeconds % 60;

                String time = String.format("%02d:%02d:%02d", hour, minutes, seconds);
                timerText.setText(time);
                // The counter is raised after it is displayed, so the first tick shows 00:00:00.
                timerSeconds++;

                timerHandler.postDelayed(this, 1000);
            }
        };
        timerRunnable.run();
    }
    /**
     * Appends one RadioPack per element of packsArray, holding its id, name and logo. It does not
     * empty packs first; LoadPacksTask clears the adapter before this runs. A JsonParseException
     * ends the loop and keeps the packs added so far.
     */
    private void loadPacks() {

        try {


            counter = 0;

            // looping through all packs
            for(JsonElement pa: packsArray)
            {
                JsonObject p = pa.getAsJsonObject();
                // Storing each json item values in variable
                String packId = p.get("id").getAsString();
                String packName = p.get("name").getAsString();
                String packLogo = p.get("logo").getAsString();

                RadioPack pack = new RadioPack();

                pack.setId(packId);
                pack.setName(packName);
                pack.setLogo(packLogo);

                packs.add(pack);
                counter++;
            }
        } catch (JsonParseException e) {
        }
    }
    /**
     * Keeps only the channels whose "country" field equals the given pack id and numbers them from
     * 1. Example: if the 3rd and 7th entries match, they become "1. <name>" and "2. <name>".
     * Results are appended to channels, which CountryChannelsTask clears beforehand.
     */
    private void loadChannelsByCountry(String packId) {

        try {


            counter = 0;

            // looping through all channels
            for(JsonElement ca: channelsArray)
            {
                JsonObject c = ca.getAsJsonObject();
                String countryId = c.get("country").getAsString();
                if (countryId.equals(packId))
                {
                    String channelId = c.get("id").getAsString();
                    // counter + 1 gives numbering that starts at 1 and counts matches only, not
                    // positions in channelsArray.
                    String channelNum = String.valueOf(counter+1) + ". ";
                    String channelName = c.get("name").getAsString();
                    String channelUrl = c.get("link").getAsString();
                    String channelImageUrl = c.get("logo").getAsString();
                    String channelCountry = c.get("country").getAsString();
                    String channelLanguage = c.get("language").getAsString();




                    RadioChannel channel = new RadioChannel();

                    channel.setId(channelId);
                    channel.setName(channelNum + channelName);
                    channel.setLink(channelUrl);
                    channel.setLogo(channelImageUrl);
                    channel.setCountry(channelCountry);
                    channel.setLanguage(channelLanguage);

                    channels.add(channel);
                    counter++;
                }
            }
        } catch (JsonParseException e) {
        }
    }
    /**
     * Case-insensitive substring match on the channel name across all packs. Example: the query
     * "fm" matches "Jazz FM". Numbering starts again at 1 for the results.
     */
    private void searchChannels(String searchQuery) {

        try {


            counter = 0;

            // looping through all channels
            for(JsonElement ca: channelsArray)
            {
                JsonObject c = ca.getAsJsonObject();
                String channelStr = c.get("name").getAsString();
                if (channelStr.toLowerCase().contains(searchQuery.toLowerCase()))
                {
                    String channelId = c.get("id").getAsString();
                    String channelNum = String.valueOf(counter+1) + ". ";
                    String channelName = c.get("name").getAsString();
                    String channelUrl = c.get("link").getAsString();
                    String channelImageUrl = c.get("logo").getAsString();
                    String channelCountry = c.get("country").getAsString();
                    String channelLanguage = c.get("language").getAsString();




                    RadioChannel channel = new RadioChannel();

                    channel.setId(channelId);
                    channel.setName(channelNum + channelName);
                    channel.setLink(channelUrl);
                    channel.setLogo(channelImageUrl);
                    channel.setCountry(channelCountry);
                    channel.setLanguage(channelLanguage);

                    channels.add(channel);
                    counter++;
                }
            }
        } catch (JsonParseException e) {
        }
    }
    /**
     * The null check makes repeated calls do nothing. Both onDestroy and the Back path call it.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }
    /**
     * The manager may be null, in which case nothing is shown.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive full-screen flags hide the status and navigation bars. The screen is also kept
        // on while this activity is in front.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        t1.b_2.a(this);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.radio_2);
        filesDir = new File(getApplicationContext().getFilesDir().getPath());
        app=(Global) getApplicationContext();
        try {
            // An encoding error is only printed, and setup continues.
            app.applyConfig(app.loadConfig());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        updateInfo = new ChannelConfig();
        loadingLayout = findViewById(R.id.relative_layout_loading);
        loadingText = findViewById(R.id.loading_text);
        logoImage = findViewById(R.id.image_logo_center);
        channelNameText = findViewById(R.id.image_text_center);
        countryNameText = findViewById(R.id.country_name);
        statusText = findViewById(R.id.image_text_center_status);
        timerText = findViewById(R.id.image_text_center_timer);
        packListView = findViewById(R.id.listview_pack_radio);
        channelListView = findViewById(R.id.listview_channels_radio);
        searchLayout = findViewById(R.id.linearLayout_search);
        packs = new ArrayList<RadioPack>();
        channels = new ArrayList<RadioChannel>();
        packAdapter = new RadioPackAdapter(this, R.layout.row_radio_pack, packs);
        packListView.setAdapter(packAdapter);
        // Starts at 1 because the pack list is the one visible at first.
        viewState = 1;
        // Loads an animated resource image into the drawee. The callback hands back an Animatable,
        // which is kept in loadingAnimation when not null so the player listener can start and
        // stop it.
        SimpleDraweeView draweeView = findViewById(R.id.drawee);
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.anim_gif)).build();
        draweeView.setController(((t1.d_2) t1.b_2.d()
                .b(Uri.parse(String.valueOf(uri)))
                .x(false))
                .z(new w1.c_2<x2.f_2>() {
                    @Override
                    public void d(String id, x2.f_2 imageInfo, Animatable animatable) {
                        if (animatable != null) {
                            loadingAnimation = animatable;
                        }
                    }
                })
                .a());
        Intent intent=getIntent();
        // Assumes the intent carries extras; the key strings must match the ones Choose_slider is
        // sent on exit.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");
        serial = intent.getExtras().getString("SERIAL");
        model = intent.getExtras().getString("MODEL");
        String packId = intent.getExtras().getString("PACK_ID");
        message = intent.getExtras().getString("MSG");
        try {
            encKey1 = app.getEncKey1();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            encKey2 = app.getEncKey2();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // These keys are derived from activeCode and uid, so those extras must be read first.
        decKey1 = app.getDecKey1(activeCode);
        decKey2 = app.getDecKey2(uid);
        checkKey1 = app.getCheckKey1();
        checkKey2 = app.getCheckKey2();
        prefs= getSharedPreferences( "MyPrefs", MODE_PRIVATE );
        try {
            // The stored "CHECK" value is URL-decoded and then decrypted with the check keys to
            // give the server base URL. When the preference is missing, an empty string is passed
            // on.
            apiBaseUrl = app.decrypt(java.net.URLDecoder.decode(prefs.getString("CHECK", ""), "UTF-8"), checkKey1, checkKey2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchView = findViewById(R.id.search_movie);
        searchView.setIconifiedByDefault(false);
        // Not focusable at first, so the search box does not take focus as soon as the screen
        // opens.
        searchView.setFocusable(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(v.findFocus());
                }
            }
        });
        // Gaining focus darkens the search bar with half-transparent black (alpha 0x80) and
        // switches to the channel list. Losing focus only clears the background and leaves the
        // lists as they are.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    searchLayout.setBackgroundColor(Color.parseColor("#80000000"));

                    channelListView.setVisibility(View.VISIBLE);
                    packListView.setVisibility(View.GONE);
                }
                else
                {
                    searchLayout.setBackgroundColor(Color.parseColor("#00000000"));

                }
            }
        });

        // Both submit and typing start a search only above two characters. Example: "ja" does
        // nothing and "jaz" runs SearchChannelsTask. Returning false leaves the SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.length()>2) {
                    searchQuery = query;
                    new SearchChannelsTask().execute(searchQuery);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                if (query.length()>2)
                {
                    channelListView.setVisibility(View.VISIBLE);
                    packListView.setVisibility(View.GONE);
                    searchQuery = query;
                    new SearchChannelsTask().execute(searchQuery);
                }
                return false;
            }
        });
        new DefaultRenderersFactory(getApplicationContext());
            /**
             * exoplayer
             */
        bandwidthMeter = new n4.n_2();

        // Adaptive track selection reads the bandwidth meter created just above, so that meter
        // must exist first.
        trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        loadControl = new g3.f_2();
        player = ExoPlayerFactory.i(this, trackSelector, loadControl);
        player.addListener(new PlayerListener());
        // With play-when-ready set, each new media source starts playing as soon as it is ready,
        // with no separate play call.
        player.setPlayWhenReady(true);
        // Produces DataSource instances through which media data is loaded.
        String userAgent = Util.getUserAgent(getApplicationContext(), "ExoplayerDemo");
        // Shared by every channel's media source; it carries the user agent built above.
        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), null,
                new n4.r_2(userAgent, null,
                        8000,
                        8000, true));

        // Produces Extractor instances for parsing the media data.
        extractorsFactory = new l3.e_2();
        /**
         * LOADING...
         */
        playerHandler = new Handler();
        try {
            // Stays 0 when no cached "radio" JSON exists.
            int sizeOfHomeJson = 0;
            if (app.hasJson("radio")) {
                sizeOfHomeJson = app.getJsonSize("radio");
            }
            // Plain request before encryption. Example: code "A1", uid "U9" and no cache give
            // "A1*U9*rad*0". It is encrypted, URL-encoded and appended after "?" to apiBaseUrl.
            String toSend = activeCode + "*" + uid + "*rad*" + sizeOfHomeJson;
            try {
                String enctxt = app.encrypt(toSend, encKey1, encKey2);
                String hash = URLEncoder.encode(enctxt, "UTF-8");
                new FetchUpdateTask().execute(apiBaseUrl + "?" + hash);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            String x = e.getLocalizedMessage();
        }



        // Bound to the shared channels list, so the loaders' additions appear after
        // notifyDataSetChanged.
        channelAdapter = new RadioChannelAdapter(getBaseContext(), R.layout.row_radio_channel, channels);
        channelListView.setAdapter(channelAdapter);

        packListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The pack id is matched against each channel's "country" field in
                // loadChannelsByCountry.
                selectedPackId = packs.get(position).getId();
                // A fresh adapter over the same channels list, which CountryChannelsTask then
                // clears and refills.
                channelAdapter = new RadioChannelAdapter(getBaseContext(), R.layout.row_radio_channel, channels);
                channelListView.setAdapter(channelAdapter);
                new CountryChannelsTask().execute(selectedPackId);
                packListView.setVisibility(View.GONE);
                channelListView.setVisibility(View.VISIBLE);
                viewState = 2;
            }
        });

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row already playing is ignored, so playback does not restart. The
                // loaders set the index back to -1, so a new list can be tapped at any position.
                if (lastChannelIndex != position)
                {
                    lastChannelIndex = position;
                    // A logo that fails to load is ignored, so the name, country and stream are
                    // still set.
                    try {
                        Picasso.with(getBaseContext())
                                .load(channels.get(position).getLogo())
                                .h(new LogoTransformation())
                                .placeholder(R.drawable.logo)
                                .into(logoImage);
                    }
                    catch (Exception e)
                    {
                    }
                    channelNameText.setText(channels.get(position).getName());
                    countryNameText.setText(channels.get(position).getCountry());
                    // Each tap builds a new extractor source from the channel link and hands it to
                    // the player, replacing the source in use.
                    mediaSource = new ExtractorMediaSource(Uri.parse(channels.get(position).getLink()),
                            dataSourceFactory, extractorsFactory, playerHandler, null);
                    // Prepares media to play.
                    player.u0(mediaSource);
                }
            }
        });

    }
    /**
     * Only onPlayerStateChanged and onPlayerError change the screen. onPositionDiscontinuity calls
     * getPlaybackError and drops the result; every other callback forwards its arguments to z_2.
     */
    private class PlayerListener implements Player.EventListener {

        @Override
        public void n() {
            z_2.e(this);
        }

        @Override
        public void d(x_2 error) {
            z_2.b(this, error);
        }

        @Override
        public void o(j0_2 timeline, Object manifest, int reason) {
            z_2.g(this, timeline, manifest, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            z_2.h(this, trackGroups, trackSelections);
        }

        @Override
        public void B(boolean isLoading) {
            z_2.f(this, isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buffering stops the animation and shows the buffering text in yellow.
            if(playbackState == Player.STATE_BUFFERING) {
                loadingAnimation.stop();
                statusText.setText(getResources().getString(R.string.Radio_java_status_buffering));
                statusText.setTextColor( getResources().getColor( R.color.yellow ) );

            }
            // Ready turns the status green, starts the animation and restarts the elapsed count at
            // 00:00:00. Reaching ready again, for example after buffering, resets the count again.
            if(playbackState == Player.STATE_READY) {
                // Media ready
                statusText.setText(getResources().getString(R.string.Radio_java_status_playing));
                statusText.setTextColor( getResources().getColor( R.color.green ) );

                loadingAnimation.start();
                timerSeconds = 0;
                try {
                    // On the first ready state timerHandler is still null. The catch absorbs that,
                    // and removal of the previous runnable stops the old ticking before startTimer
                    // makes a new one.
                    timerHandler.removeCallbacks(timerRunnable);
                } catch (Exception e) {

                }
                startTimer();



            }
        }

        @Override
        public void c(int state) {
            z_2.d(this, state);
        }

        /**
         * Stops the animation and the ticking, and shows the failed text in red. timerText keeps
         * the last time it displayed.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {

            loadingAnimation.stop();


            timerSeconds = 0;
            try {
                timerHandler.removeCallbacks(timerRunnable);
            } catch (Exception e) {

            }

            statusText.setText(getResources().getString(R.string.Radio_java_status_failed));
            statusText.setTextColor( getResources().getColor( R.color.rouge ) );
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }

        @Override
        public void f(boolean shuffleModeEnabled) {
            z_2.a(this, shuffleModeEnabled);
        }
    }
    /**
     * Back from the channel list only returns to the packs (viewState 1) and leaves playback
     * running. Back from the packs stops the timer, releases the player, opens Choose_slider with
     * the same extras and finishes. Both Back branches return false without calling super; any
     * other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode==KeyEvent.KEYCODE_BACK) {

            if (viewState==2)
            {
                channelListView.setVisibility(View.GONE);
                packListView.setVisibility(View.VISIBLE);
                viewState = 1;
            }
            else {

                try {
                    timerHandler.removeCallbacks(timerRunnable);
                } catch (Exception e) {

                }
                releasePlayer();
                Intent p = new Intent(this, Choose_slider.class);
                p.putExtra("ACTIVECODE", activeCode);
                p.putExtra("UID", uid);
                p.putExtra("SERIAL", serial);
                p.putExtra("MODEL", model);
                p.putExtra("MSG", message);
                startActivity(p);
                finish();
            }


            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStop() {
        // The timer is stopped only inside this null check, so after releasePlayer it is not
        // touched here.
        if (player!= null)
        {
            player.X();
            try {
                timerHandler.removeCallbacks(timerRunnable);
            } catch (Exception e) {

            }
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
    /**
     * Sends the encrypted request on a worker thread with a user agent built from activeCode. It
     * URL-decodes the body, decrypts it with the dec keys and fills updateInfo through
     * parseUpdate. Every exception is caught and the result is always null; onPostExecute relies
     * only on updateInfo.
     */
    public class FetchUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            HttpEntity httpEntity = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();
                HttpProtocolParams.setUserAgent(params, app.encodeUserAgent(activeCode.getBytes(StandardCharsets.UTF_8)));
                String urlApp = urls[0];
                HttpGet httpGet = new HttpGet(urlApp);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();



                String jsonString = "";
                String resultJson = "";
                if (is != null)
                {
                    // A null stream leaves an empty string, which is still decoded and decrypted.
                    jsonString = app.readStream(is);
                }
                resultJson = app.decrypt(java.net.URLDecoder.decode(jsonString, "UTF-8"), decKey1, decKey2);
                parseUpdate(resultJson);
                publishProgress(jsonString);


            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // The loading overlay stays up until LoadPacksTask finishes, or the activity finishes
            // on failure.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Any update value other than "no" downloads the archive at the link. "no" parses the
         * cached "radio" JSON and loads the packs. An exception in the outer block, such as a null
         * update value when the request failed, takes the same cache path in the catch; if the
         * cache cannot be parsed, the activity finishes.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // Built before the update check so the download and extract tasks can use it. An
                // exception here also sends control to the cache fallback.
                updateFile = new File(getApplicationContext().getFilesDir().getPath() + "/" + app.getFileName(updateInfo.getLink()));
                if (updateInfo.getUpdate().equals("no"))
                {
                    try {



                        // Creating JSON Parser instance
                        jsonParser  = new JsonParser();
                        String appConfigJsonStr = app.readJson("radio");
                        // Expected shape: {"data":[{"c_rad":[...],"b_rad":[...]}]}; any other
                        // shape throws and finishes the activity.
                        rootJson = jsonParser.parse(appConfigJsonStr).getAsJsonObject();
                        dataArray = rootJson.getAsJsonArray("data");
                        radioJson = dataArray.get(0).getAsJsonObject();
                        channelsArray      = radioJson.getAsJsonArray("c_rad");
                        packsArray      = radioJson.getAsJsonArray("b_rad");



                    } catch (Exception e) {

                        String errorMsg = e.getLocalizedMessage();
                        finish();
                        return;
                    }
                    new LoadPacksTask().execute();


                } else {
                    new DownloadRadioJsonTask().execute(updateInfo.getLink());
                }
            } catch (Exception e) {
                try {
                    // Creating JSON Parser instance
                    jsonParser  = new JsonParser();
                    String appConfigJsonStr = app.readJson("radio");
                    rootJson = jsonParser.parse(appConfigJsonStr).getAsJsonObject();
                    dataArray = rootJson.getAsJsonArray("data");
                    radioJson = dataArray.get(0).getAsJsonObject();
                    channelsArray      = radioJson.getAsJsonArray("c_rad");
                    packsArray      = radioJson.getAsJsonArray("b_rad");
                } catch (Exception ex) {

                    String errorMsg = ex.getLocalizedMessage();
                    finish();
                    return;
                }
                new LoadPacksTask().execute();
            }
        }
    }
    /**
     * A download result of 0 counts as failure: the task returns null and LoadRadioConfigTask
     * reads the existing cache. Otherwise radio.json in the files directory is deleted before the
     * archive goes to DownloadRadioFileTask for extraction.
     */
    public class DownloadRadioJsonTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {

            if (app.downloadFile(urls[0], updateFile) == 0)
                return null;
            File radioJsonFile = new File(filesDir + "/radio.json");
            if (radioJsonFile.exists())
            {
                radioJsonFile.delete();
            }
            return "1";
        }

        @Override
        protected void onPreExecute() {
            // One, two and three dots mark the download, extract and parse stages in turn.
            loadingText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            if (result == null)
                new LoadRadioConfigTask().execute();
            else
                new DownloadRadioFileTask().execute();
            super.onPostExecute(result);
        }
    }
    /**
     * Extracts the archive into the files directory and returns null on IOException.
     */
    public class DownloadRadioFileTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {

            try {
                app.extractArchive(updateFile, filesDir);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return "1";
        }

        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // The archive is deleted whether or not extraction worked. A failure then finishes the
            // activity.
            updateFile.delete();
            if (result == null) {
                finish();
                return;
            }
            new LoadRadioConfigTask().execute();
            super.onPostExecute(result);
        }
    }
    /**
     * Parses the "radio" JSON on the worker thread into the shared JSON fields, which loadPacks
     * later reads on the UI thread. On failure it returns null, and onPostExecute finishes the
     * activity.
     */
    public class LoadRadioConfigTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {

            try {



                // Creating JSON Parser instance
                jsonParser  = new JsonParser();
                String appConfigJsonStr = app.readJson("radio");
                rootJson = jsonParser.parse(appConfigJsonStr).getAsJsonObject();
                dataArray = rootJson.getAsJsonArray("data");
                radioJson = dataArray.get(0).getAsJsonObject();
                channelsArray      = radioJson.getAsJsonArray("c_rad");
                packsArray      = radioJson.getAsJsonArray("b_rad");



            } catch (Exception e) {

                String errorMsg = e.getLocalizedMessage();
                return null;
            }
            return "1";
        }

        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            if (result == null) {
                finish();
                return;
            }
            new LoadPacksTask().execute();
            super.onPostExecute(result);
        }
    }
    /**
     * Clears the pack adapter, then posts loadPacks to the UI thread and returns at once.
     * onPostExecute hides the loading overlay and refreshes the pack list.
     */
    public class LoadPacksTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {

            runOnUiThread(new Runnable() {
                public void run() {
                    loadPacks();
                }
            });
            return null;
        }

        @Override
        protected void onPreExecute() {
            packAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            loadingLayout.setVisibility(View.GONE);
            packAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
/**
 * Clears the channel list and resets lastChannelIndex, then posts loadChannelsByCountry for the
 * chosen pack id to the UI thread. onPostExecute refreshes the list.
 */
public class CountryChannelsTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... packIds) {

        runOnUiThread(new Runnable() {
            public void run() {
                loadChannelsByCountry(packIds[0]);
            }
        });
        return null;
    }

    @Override
    protected void onPreExecute() {
        channelAdapter.clear();
        lastChannelIndex = -1;
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        channelAdapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }
}
/**
 * Same flow as CountryChannelsTask, but it fills the channel list with the name matches from
 * searchChannels for the query.
 */
public class SearchChannelsTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... queries) {

        runOnUiThread(new Runnable() {
            public void run() {
                searchChannels(queries[0]);
            }
        });
        return null;
    }

    @Override
    protected void onPreExecute() {
        channelAdapter.clear();
        lastChannelIndex = -1;
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        channelAdapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }
}
}
