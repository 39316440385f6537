/*
 * Runs a full-screen radio player screen that first asks a server whether its cached station list
 * is current, then shows station groups and plays a chosen stream. onCreate decrypts stored
 * settings, sends an encrypted request built from the activation code, user id and cached file
 * length, and chains AsyncTasks: FetchConfigTask, then optionally DownloadFileTask and
 * ExtractFileTask, then ParseRadioDataTask and LoadPacksTask. The parsed JSON arrays stay in
 * fields that the pack list, the country filter and the search read from, and each of these
 * rebuilds the shared channels list that the channel adapter shows. A single SimpleExoPlayer built
 * in onCreate is prepared for each clicked channel, and its listener drives the status text, the
 * animation and the elapsed-time timer.
 */
package com.dratatix.smartx2.ui;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.adapters.LogoListAdapter;
import app.adapters.ProviderAdapter;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import models.ItemCache;
import models.Pack;
import models.Provider;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class Radio extends Activity {
    SharedPreferences preferences;
    Global appGlobal;
    /**
     * prefsKey and prefsIv decrypt the stored preference values. requestKey and requestIv are
     * hashed from the decrypted K1 and K2 values and encrypt the outgoing request.
     */
    String prefsKey, prefsIv, requestKey, requestIv;
    /**
     * filesDir is the app's files directory. downloadedFile is the archive path inside it, set
     * only once a config response has parsed. Both are read by the download and extract tasks.
     */
    File downloadedFile, filesDir;
    private Animatable loadingAnimation;
    RelativeLayout loadingLayout;
    CircleImageView logoImage;
    ListView packList, channelList;
    TextView channelNameText, countryText, loadingText, statusText, timerText;
    /**
     * Filled by parseUpdateInfo. Its update flag and link decide whether a download happens.
     */
    ItemCache updateInfo;
    ArrayList<Pack> packs;
    ArrayList<Provider> channels;
    LogoListAdapter packAdapter;
    ProviderAdapter channelAdapter;
    /**
     * These are static, so every instance shares them. onCreate sets them from the intent extras
     * and the decrypted preferences, and onKeyDown hands the intent values back to Menu.
     */
    static String message, model, serial, activeCode, uid, checkUrl, key1, key2;
    // viewMode: 1 = pack list shown, 2 = channel list shown
    int itemCounter, viewMode;
    /**
     * channelArray holds the "c_rad" entries and packArray holds the "b_rad" entries of the first
     * "data" element. Both stay null until ParseRadioDataTask succeeds.
     */
    JsonArray channelArray, packArray, dataArray;
    JsonParser jsonParser;
    JsonObject dataObject, rootObject;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private BandwidthMeter bandwidthMeter;
    private Handler playerHandler;
    private TrackSelector trackSelector;
    private LoadControl loadControl;
    private TrackSelection.Factory trackSelectionFactory;
    private ExtractorsFactory extractorsFactory;
    /**
     * Seconds since the stream last reached the ready state. It is reset to 0 on ready and on
     * error, and goes up by one on each timer tick.
     */
    private int elapsedSeconds= 0;
    Handler uiHandler;
    Runnable timerTask;
    LinearLayout searchContainer;
    SearchView searchView;
    /**
     * selectedPackId is passed to the country filter when a pack is clicked. searchQuery keeps the
     * last search text that was longer than two characters.
     */
    String searchQuery= null, selectedPackId= "";
    /**
     * Position in channels of the row now playing. -1 means none, so the first click on any row
     * prepares a stream.
     */
    int selectedChannelIndex= -1;
    /**
     * Performs a GET with a 5 second connect timeout. It returns the decrypted response text when
     * that text parses as update info, and null on a timeout, an I/O error, or a decryption or
     * parse failure. The body is read whole by readStream, base64-decoded and AES-decrypted with
     * keys hashed from key1 and key2, the same derivation used for requestKey and requestIv.
     */
    private String fetchContent(String urlString) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            InputStream in;
            // Set custom headers
            conn.setRequestProperty("User-Agent", appGlobal.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);

            // Connect to the server
            conn.connect();


            // Read the response
            in = conn.getInputStream();

            if (in == null) {
                Log.v("UrlConnection", "inputStream is empty");

            } else {
                reader = new BufferedReader(new InputStreamReader(in));
                // The body is read from in directly. Closing reader in the finally block also
                // closes that stream.
                String data_encrypted = appGlobal.readStream(in);
                try {
                    // Any failure in decoding, decrypting or parsing is caught here and the method
                    // falls through to return null, which makes FetchConfigTask go on with the
                    // cached file.
                    return parseUpdateInfo(Global.aesDecrypt(appGlobal.base64DecodeNoWrap(data_encrypted),appGlobal.hashLower32(key1),appGlobal.hashLower16(key2)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                }
            }

        } catch (SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");

        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);

        } finally {
            // Close connections and streams
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }

        return null;
    }

    /**
     * Expects a JSON object whose "data" array has, as its first element, the six string keys
     * update, link, hash, sk, si and sh. On success it returns its input unchanged, so callers use
     * the result only as a non-null success flag. A missing key throws JSONException after the
     * earlier setters have run, which leaves updateInfo partly filled, and the method returns
     * null.
     */
    private String parseUpdateInfo(String file) {
        try {
            if (file != null) {

                JSONObject jo = new JSONObject(file);
                jo = jo.getJSONArray("data").getJSONObject(0);

                updateInfo.setUpdate(jo.getString("update"));
                updateInfo.setLink(jo.getString("link"));
                updateInfo.setHash(jo.getString("hash"));

                updateInfo.setSk(jo.getString("sk"));
                updateInfo.setSi(jo.getString("si"));
                updateInfo.setSh(jo.getString("sh"));

                return file;

            } else {
                Log.v("decryption", "null");

            }

        } catch (JSONException exp) {
            Log.v("decryption", exp.getLocalizedMessage());

        }

        return null;
    }
    /**
     * Creates a fresh handler and a runnable that shows elapsedSeconds as HH:MM:SS and reposts
     * itself every 1000 ms, then runs the first tick at once. For 3725 seconds, hours is 1,
     * minutes is 125 / 60 = 2 and seconds is 5, which gives "01:02:05". Callers remove the
     * previous runnable first; otherwise the old chain would keep ticking next to the new one.
     */
    private void startTimer(){
        uiHandler= new Handler();
        timerTask= new Runnable() {
            @Override
            public void run() {
                int hours = elapsedSeconds / 3600;
                int minutes = (elapsedSeconds % 3600) / 60;
                int seconds = elapsedSeconds % 60;
                String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                timerText.setText(timeString);
                elapsedSeconds++;
                // Reposting keeps the clock running until removeCallbacks is called with this
                // handler and runnable.
                uiHandler.postDelayed(this, 1000);
            }
        };
        timerTask.run();
    }
    /**
     * Reads the cached "radio" JSON file in the background and keeps its channel and pack arrays
     * in the activity fields. It returns 1 on success and 0 when the file is absent or fails to
     * parse. A result of 0 shows a toast and closes the activity; otherwise pack loading starts.
     * Every branch of the fetch, download and extract chain ends here.
     */
    public class ParseRadioDataTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            if (appGlobal.jsonFileExists("radio")) {
                try {
                    jsonParser = new JsonParser();
                    rootObject = jsonParser.parse(appGlobal.readJsonFile("radio")).getAsJsonObject();
                    dataArray= rootObject.getAsJsonArray("data");
                    // Only the first element of "data" is read, so the file must hold at least
                    // one.
                    dataObject= dataArray.get(0).getAsJsonObject();
                    channelArray = dataObject.getAsJsonArray("c_rad");
                    packArray= dataObject.getAsJsonArray("b_rad");

                    return 1;

                } catch (JsonParseException exp) {
                    exp.getLocalizedMessage();
                    finish();
                }
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            // The number of dots marks the stage: one for download, two for extraction, three for
            // parsing.
            loadingText.setText(getString(R.string.loading) + "...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != 0) {
                new LoadPacksTask().execute();
            } else {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Empties packs on the UI thread and fills it from packArray in the background. It then hides
     * the loading overlay and refreshes the pack adapter so the new rows appear.
     */
    public class LoadPacksTask extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            // Clearing before the fill keeps entries from an earlier load from being listed twice.
            packs.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            loadPacks();
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            loadingLayout.setVisibility(View.GONE);
            packAdapter.notifyDataSetChanged();
            super.onPostExecute(str);
        }
    }

    /**
     * Unpacks the downloaded tar.gz archive into filesDir and only logs an I/O error. It then
     * deletes the archive and moves on to parsing in every case.
     */
    public class ExtractFileTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... path) {
            try {
                appGlobal.untarGz(downloadedFile, filesDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            downloadedFile.delete();
            new ParseRadioDataTask().execute();
            super.onPostExecute(unused);
        }
    }

    /**
     * Downloads the URL given as the first argument into downloadedFile. A return of 0 from
     * downloadToFile counts as failure and leaves the cached radio.json in place. On success,
     * filesDir/radio.json is deleted before extraction starts.
     */
    public class DownloadFileTask extends AsyncTask<String,String,Integer>{

        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... f_url) {
            if(appGlobal.downloadToFile(f_url[0],downloadedFile) == 0)
                return 0;
            File jsonFile = new File(filesDir + "/radio.json");
            if(jsonFile.exists())
                jsonFile.delete();
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Parsing follows either way. After a failed download it reads whatever cached file is
            // present.
            if (result != 0) {
                new ExtractFileTask().execute();
            } else {
                Toast.makeText(getBaseContext(),"Download Failed", Toast.LENGTH_SHORT).show();
                new ParseRadioDataTask().execute();
            }
        }
    }

    /**
     * Shows the loading overlay, runs fetchContent off the UI thread on the first URL argument,
     * and picks the next step from the parsed update info.
     */
    public class FetchConfigTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            return fetchContent(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result !=null)
            {
                // The archive path is the files directory plus the last path segment of the update
                // link. For example, a link ending in /pack.tgz gives filesDir + "/pack.tgz".
                downloadedFile= new File(getApplicationContext().getFilesDir().getPath()+"/"+appGlobal.lastPathSegment(updateInfo.getLink()));
                try {
                    // An update value of exactly "no" keeps the cached file, and any other value
                    // downloads the link. A null value throws inside the try and also falls back
                    // to parsing.
                    if (updateInfo.getUpdate().equals("no"))
                        new ParseRadioDataTask().execute();
                    else
                        new DownloadFileTask().execute(updateInfo.getLink());
                } catch (Exception e) {
                    new ParseRadioDataTask().execute();
                }

            }
            else
                new ParseRadioDataTask().execute();
        }
    }

    /**
     * Turns each packArray entry into a Pack from its id, name and logo strings and appends it to
     * packs. Each entry needs all three keys, and itemCounter ends as the number of packs added.
     */
    private void loadPacks() {
        try {
            itemCounter= 0 ;
            for (JsonElement element : packArray) {
                JsonObject obj = element.getAsJsonObject();
                Pack p_c = new Pack();
                p_c.setId(obj.get("id").getAsString());
                p_c.setName(obj.get("name").getAsString());
                p_c.setLogo(obj.get("logo").getAsString());
                packs.add(p_c);
                itemCounter++;
            }
        } catch (JsonParseException exp) {

        }
    }
    /**
     * Appends a Provider for each channelArray entry whose "country" string exactly equals the
     * argument. The pack click passes the pack id, so a channel belongs to a pack when its country
     * field equals that id.
     */
    private void loadChannelsByCountry(String country) {
        try {
            itemCounter= 0 ;
            for (JsonElement element : channelArray) {
                JsonObject obj = element.getAsJsonObject();
                if(obj.get("country").getAsString().equals(country)){
                    Provider p_c = new Provider();
                    p_c.setId(obj.get("id").getAsString());
                    // itemCounter counts matches only, so the numbering stays gapless. If the
                    // second and fifth entries match, they are listed as "1. name" and "2. name".
                    p_c.setName((itemCounter + 1) + ". " + obj.get("name").getAsString());
                    p_c.setLink(obj.get("link").getAsString());
                    p_c.setLogo(obj.get("logo").getAsString());
                    p_c.setCountry(obj.get("country").getAsString());
                    p_c.setLanguage(obj.get("language").getAsString());
                    channels.add(p_c);
                    itemCounter++;
                }
            }

        } catch (JsonParseException exp) {

        }
    }
    /**
     * Builds Providers the same way as loadChannelsByCountry, but keeps entries whose JSON name
     * contains the query, ignoring case. For "jazz", a station named "Smooth JAZZ" matches.
     */
    private void searchChannels(String str) {
        try {
            itemCounter= 0 ;
            for (JsonElement element : channelArray) {
                JsonObject obj = element.getAsJsonObject();
                if(obj.get("name").getAsString().toLowerCase().contains(str.toLowerCase())){
                    Provider p_c = new Provider();
                    p_c.setId(obj.get("id").getAsString());
                    p_c.setName((itemCounter + 1) + ". " + obj.get("name").getAsString());
                    p_c.setLink(obj.get("link").getAsString());
                    p_c.setLogo(obj.get("logo").getAsString());
                    p_c.setCountry(obj.get("country").getAsString());
                    p_c.setLanguage(obj.get("language").getAsString());
                    channels.add(p_c);
                    itemCounter++;
                }
            }

        } catch (JsonParseException exp) {

        }
    }

    /**
     * Back from the channel list only swaps back to the pack list. Back from the pack list stops
     * the timer, releases the player, restarts Menu with the same intent values and finishes.
     * Other keys go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //Back key pressed



            if (viewMode == 2) {
                channelList.setVisibility(View.GONE);
                packList.setVisibility(View.VISIBLE);
                viewMode = 1;
            } else {

                try{
                    // uiHandler is null until the first ready state starts the timer, so
                    // removeCallbacks can throw a NullPointerException here. The catch absorbs
                    // that case; the same pattern is used in onStop and in the listener.
                    uiHandler.removeCallbacks(timerTask);
                } catch (Exception e){

                }

                releasePlayer();
                Intent mainIntent = new Intent(Radio.this, Menu.class);
                mainIntent.putExtra("ACTIVECODE", activeCode);
                mainIntent.putExtra("UID", uid);
                mainIntent.putExtra("SERIAL", serial);
                mainIntent.putExtra("MODEL", model);
                mainIntent.putExtra("MSG", message);

                startActivity(mainIntent);
                finish();
            }
            return false;
        }
        else
            return super.onKeyDown(keyCode, event);

    }
    /**
     * Frees the player once and nulls it, so later calls, such as onDestroy after onKeyDown, do
     * nothing.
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
     * Stops playback and the timer when the activity leaves the foreground. The player itself is
     * kept, so a later channel click can prepare it again.
     */
    @Override
    protected void onStop() {
        if (player != null) {
            player.stop();
            try{
                uiHandler.removeCallbacks(timerTask);
            } catch (Exception e){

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
     * Only state changes and errors have an effect. Buffering shows the yellow status and stops
     * the animation. Ready shows the green status, starts the animation and restarts the timer
     * from zero. An error shows the failed status and stops the timer.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // 2 = buffering
            if (playbackState == Player.STATE_BUFFERING) {
                if (loadingAnimation != null) loadingAnimation.stop();
                statusText.setText(getResources().getString(R.string.Radio_java_status_buffering));
                statusText.setTextColor(getResources().getColor(R.color.yellow));
            }
            // 3 = ready/playing
            if (playbackState == Player.STATE_READY) {
                statusText.setText(getResources().getString(R.string.Radio_java_status_playing));
                statusText.setTextColor(getResources().getColor(R.color.green));
                // loadingAnimation stays null until Fresco has decoded the GIF, so an early ready
                // state can leave the image still.
                if (loadingAnimation != null) loadingAnimation.start();
                elapsedSeconds= 0;

                try{
                    uiHandler.removeCallbacks(timerTask);
                } catch (Exception e){

                }
                // Removing the old runnable before startTimer keeps a single tick chain, so the
                // clock counts from the latest ready state at one step per second.
                startTimer();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (loadingAnimation != null) loadingAnimation.stop();
            elapsedSeconds= 0;
            try{
                uiHandler.removeCallbacks(timerTask);
            } catch (Exception e){

            }
            statusText.setText(getResources().getString(R.string.Radio_java_status_failed));
            statusText.setTextColor(getResources().getColor(R.color.rouge));

        }

        @Override public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }

        @Override public void onRepeatModeChanged(int repeatMode) {
        }

        @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override public void onSeekProcessed() {
        }

        @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }


    }
    /**
     * Asks for the soft keyboard for the given view. The null check covers a missing input
     * service.
     */
    private void showKeyboard(View view){
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(view ,0);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars. Sticky immersive mode lets a swipe show them
        // briefly without leaving fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fresco must be initialized before setContentView inflates the layout that contains the
        // SimpleDraweeView.
        Fresco.initialize(this);
        setContentView(R.layout.radio);
        filesDir= new File(getApplicationContext().getFilesDir().getPath());
        appGlobal= (Global)getApplicationContext();
        // updateInfo must exist before FetchConfigTask's background parse writes into it.
        updateInfo= new ItemCache();
        loadingLayout= (RelativeLayout)findViewById(R.id.relative_layout_loading);
        loadingText= (TextView)findViewById(R.id.loading_text);

        logoImage = (CircleImageView) findViewById(R.id.image_logo_center);
        channelNameText = (TextView) findViewById(R.id.image_text_center);
        countryText = (TextView) findViewById(R.id.country_name);
        statusText = (TextView) findViewById(R.id.image_text_center_status);
        timerText= (TextView) findViewById(R.id.image_text_center_timer);

        packList= (ListView)findViewById(R.id.listview_pack_radio);
        channelList= (ListView)findViewById(R.id.listview_channels_radio);
        searchContainer= (LinearLayout)findViewById(R.id.linearLayout_search);


        // We need to create the array list instance before passing it to the adapter
        packs= new ArrayList<>();
        channels= new ArrayList<>();
        packAdapter= new LogoListAdapter(this,R.layout.row_radio_pack,packs);


        packList.setAdapter(packAdapter);

        viewMode= 1;

        SimpleDraweeView mGifImageView = (SimpleDraweeView) findViewById(R.id.drawee);
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.anim_gif)).build();
        mGifImageView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(String.valueOf(uri)))
                .setAutoPlayAnimations(false)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        if (anim != null) {
                            loadingAnimation= anim;
                        }
                    }
                })
                .build());

        Intent i = getIntent();
        // The caller must pass these extras, because each getExtras() result is used without a
        // null check.
        activeCode = i.getExtras().getString("ACTIVECODE");
        uid= i.getExtras().getString("UID");
        serial= i.getExtras().getString("SERIAL");
        model= i.getExtras().getString("MODEL");
        i.getExtras().getString("PACK_ID");
        message= i.getExtras().getString("MSG");

        prefsKey = appGlobal.deriveKeyFromTokenG();
        prefsIv = appGlobal.deriveIvFromTokenH();

        preferences = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        try {
            // Each stored value is base64 text, AES-decrypted with the key and IV derived by
            // appGlobal.
            checkUrl = Global.aesDecrypt(appGlobal.base64DecodeNoWrap(preferences.getString("CHECK", "")), prefsKey, prefsIv);
            Global.aesDecrypt(appGlobal.base64DecodeNoWrap(preferences.getString("AUTH", "")), prefsKey, prefsIv);
            key1 = Global.aesDecrypt(appGlobal.base64DecodeNoWrap(preferences.getString("K1", "")), prefsKey, prefsIv);
            key2 = Global.aesDecrypt(appGlobal.base64DecodeNoWrap(preferences.getString("K2", "")), prefsKey, prefsIv);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // This must follow the decryption of key1 and key2, because requestKey and requestIv
            // are hashed from them.
            requestKey= appGlobal.hashLower32(key1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            requestIv= appGlobal.hashLower16(key2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchView= findViewById(R.id.search_movie);

        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus)
                    showKeyboard(v.findFocus());
            }
        });
        // Focus anywhere in the search view darkens its container with a half-transparent
        // background and swaps to the channel list. Losing focus only clears the background, so
        // the channel list stays visible.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View vF, boolean descendantHasFocus) {
                if(descendantHasFocus){
                    searchContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    channelList.setVisibility(View.VISIBLE);
                    packList.setVisibility(View.GONE);
                }
                else
                {
                    searchContainer.setBackgroundColor(Color.parseColor("#00000000"));


                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Queries shorter than three characters are ignored: "ab" does nothing, while
                // "abc" starts a SearchTask. Returning false leaves the SearchView's default
                // handling in place.
                if (query.length() > 2) {
                    searchQuery= query;
                    new Radio.SearchTask().execute(searchQuery);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // A search starts once the text reaches three characters, and each further
                // keystroke launches another SearchTask.
                if (newText.length() > 2) {
                    channelList.setVisibility(View.VISIBLE);
                    packList.setVisibility(View.GONE);

                    searchQuery= newText;
                    new Radio.SearchTask().execute(searchQuery);
                }
                return false;
            }
        });

        new DefaultRenderersFactory(getApplicationContext());
        bandwidthMeter = new DefaultBandwidthMeter();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        loadControl= new DefaultLoadControl();
        // This one player lasts for the whole activity. Play-when-ready makes each prepared source
        // start as soon as it has buffered.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector,loadControl);

        player.addListener(new Radio.PlayerEventListener());
        player.setPlayWhenReady(true);

        // Connect and read timeouts are 8000 ms each, and the final true allows redirects between
        // http and https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(getApplicationContext(), "ExoplayerDemo"), null, 8000, 8000, true);
        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), null, httpDataSourceFactory);

        extractorsFactory = new DefaultExtractorsFactory();
        playerHandler = new Handler();

        // file_length stays 0 when no cached radio file exists or reading its length throws.
        int file_length= 0;
        try {
            if (appGlobal.jsonFileExists("radio")) {
                file_length= appGlobal.fileLength("radio");
            }

        } catch (Exception npe) {
            file_length= 0;
            npe.getLocalizedMessage();
        }

        try {

            // The plain request joins the activation code, the user id, the literal "rad" and the
            // cached length with "*", for example "CODE*42*rad*0" when nothing is cached. It is
            // AES-encrypted, base64-encoded and appended to checkUrl after "?".
            String data_encrypted = appGlobal.base64EncodeUtf8(Global.aesEncrypt(activeCode + "*" + uid + "*rad*" + file_length, requestKey, requestIv));
            new FetchConfigTask().execute(checkUrl + "?" + data_encrypted);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The channel adapter is bound to the shared channels list, which the search and country
        // tasks clear and refill in place.
        channelAdapter= new ProviderAdapter(getBaseContext(),R.layout.row_radio_channel,channels);
        channelList.setAdapter(channelAdapter);
        packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                selectedPackId= packs.get(position).getId();
                // A new adapter over the same list is bound before the fill. The pack list is then
                // hidden and viewMode becomes 2, so Back returns to the packs.
                channelAdapter= new ProviderAdapter(getBaseContext() ,R.layout.row_radio_channel,channels);
                channelList.setAdapter(channelAdapter);
                new Radio.ChannelSearchTask().execute(selectedPackId);

                packList.setVisibility(View.GONE);
                channelList.setVisibility(View.VISIBLE);
                viewMode= 2;

            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Clicking the row that is already playing does nothing. Another row loads its
                // logo with Glide, shows its name and country, and prepares a new
                // ExtractorMediaSource on the shared player, which replaces the current stream.
                if (selectedChannelIndex != position) {
                    selectedChannelIndex= position;
                    Glide.
                            with(getBaseContext()).
                            load(channels.get(position).getLogo()).
                            placeholder(R.drawable.logo).
                            diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(logoImage);
                    channelNameText.setText(channels.get(position).getName());
                    countryText.setText(channels.get(position).getCountry());

                    mediaSource = new ExtractorMediaSource(Uri.parse(channels.get(position).getLink()),
                            dataSourceFactory, extractorsFactory, playerHandler, null);
                    player.prepare(mediaSource);

                }


            }
        });

    }

    /**
     * Clears channels and the selection on the UI thread. The background step then posts
     * searchChannels back to the UI thread, so the list is only changed there, and onPostExecute
     * refreshes the adapter.
     */
    public class SearchTask extends AsyncTask<String,String,String> {


        @Override
        protected void onPreExecute() {
            channels.clear();
            // Resetting the selection makes the first click on the rebuilt list play, since row
            // positions no longer match the old list.
            selectedChannelIndex= -1;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            runOnUiThread(new Runnable() {
                public void run() {
                    searchChannels(args[0]);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String str) {


            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(str);
        }
    }


    /**
     * Follows the same steps as SearchTask, but fills channels with loadChannelsByCountry for the
     * pack id passed in.
     */
    public class ChannelSearchTask extends AsyncTask<String,String,String> {


        @Override
        protected void onPreExecute() {
            channels.clear();
            selectedChannelIndex= -1;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            runOnUiThread(new Runnable() {
                public void run() {
                    loadChannelsByCountry(param[0]);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(str);
        }
    }

}
