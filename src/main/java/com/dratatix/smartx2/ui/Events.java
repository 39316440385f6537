/*
 * Shows a list of events with their TV channels, loaded through a chain of AsyncTasks started from
 * onCreate. onCreate decrypts the server URLs and request keys from shared preferences, then runs
 * CheckAuthTask, which fetches encrypted settings into serverInfo through fetchAndDecrypt and
 * parseAndStoreSettings. If that succeeds, SaveEventsTask downloads the encrypted event list and
 * writes it to a file. Either way LoadEventsTask reads the stored events into eventsArray, and
 * EventParseTask turns them into EventItem objects for the RecyclerView adapter. Tapping an event
 * opens a channel dialog, and picking a channel starts PlayerEvent with the event, channel and
 * server IP as extras.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import app.adapters.ChannelAdapter2;
import app.adapters.EventListAdapter;

import models.ItemCache;
import models.EventItem;
import models.ChannelItem2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Events extends Activity implements EventListAdapter.EventClickListener {

    /**
     * Static, so these values are shared by every Events instance and stay set after the activity
     * is destroyed; onCreate overwrites them each time.
     */
    static String activeCode, key1, key2,uid, checkUrl, eventsUrl;

    Global app;
    File filesDir;
    /**
     * Filled only by parseAndStoreSettings; if the settings request fails, none of its fields are
     * set here, including the IP later passed to PlayerEvent.
     */
    ItemCache serverInfo;
    /**
     * Written by EventParseTask only after every event has parsed.
     */
    int eventCount;
    /**
     * Set by LoadEventsTask and read by EventParseTask, so LoadEventsTask must finish before the
     * parse task starts; onPostExecute enforces that order.
     */
    JSONArray eventsArray;
    JSONObject eventsJson;
    RelativeLayout contentLayout;
    LinearLayout loadingLayout;
    RecyclerView eventsView;
    EventListAdapter eventAdapter;
    /**
     * The same list instance is handed to EventListAdapter in onCreate, so it is changed in place
     * and never replaced.
     */
    ArrayList<EventItem> eventList;
    SharedPreferences prefs;
    /**
     * requestKey and requestIv encrypt outgoing query data and decrypt server replies; prefsKey
     * and prefsIv decrypt values kept in shared preferences.
     */
    String requestKey, requestIv,prefsKey,prefsIv;

    // Reads the locally stored events file and hands it over to the parser.
    public class LoadEventsTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... urls) {
            // Stays 0 when the file is missing or its JSON cannot be read; 1 only after the "data"
            // array was found.
            int result = 0;

            if (app.jsonFileExists("events")) {
                try {

                    eventsJson = new JSONObject(app.readJsonFile("events"));
                    eventsArray = eventsJson.getJSONArray("data");
                    result = 1;
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                    finish();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // 1 hands off to parsing; 0 shows a toast and closes the activity.
            if (result != 0) {
                new EventParseTask().execute();
            } else {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Turns each entry of eventsArray into an EventItem with its channel list, then replaces the
     * adapter's contents on the UI thread.
     */
    public class EventParseTask extends AsyncTask<String, String, String> {
        // Filled off the UI thread; onPostExecute moves it into the adapter's list.
        ArrayList<EventItem> parsedEvents = new ArrayList<>();
        @Override
        protected String doInBackground(String... arg0) {

            try {
                int eventsCount = 0;
                JSONObject jsonobject;
                EventItem eventItem;
                // A JSONException from a required event field (eventName, competitionName, start,
                // logo) ends this loop early; events already added stay in parsedEvents and are
                // still shown.
                for (int i = 0; i < eventsArray.length(); i++) {

                    jsonobject = eventsArray.getJSONObject(i);

                    eventItem = new EventItem();

                    eventItem.setEventName(jsonobject.getString("eventName"));
                    eventItem.setCompetitionName(jsonobject.getString("competitionName"));
                    // getInt throws if "start" is missing or not numeric, which also ends the
                    // loop.
                    eventItem.setStart(jsonobject.getInt("start"));
                    eventItem.setLogo(jsonobject.getString("logo"));
                    try {
                        // A missing "logol" makes getString throw, so the resource id of
                        // R.drawable.logo is stored as a decimal string instead; "logor" below
                        // works the same way.
                        eventItem.setLogoLeft(jsonobject.getString("logol"));
                    }catch (Exception ee){
                        eventItem.setLogoLeft(String.valueOf(R.drawable.logo));
                        ee.getLocalizedMessage();
                    }
                    try {
                        eventItem.setLogoRight(jsonobject.getString("logor"));
                    }catch (Exception ee){
                        eventItem.setLogoRight(String.valueOf(R.drawable.logo));
                        ee.getLocalizedMessage();
                    }
                    try {
                        // Missing "channels", or any channel without one of its five fields, skips
                        // setChannels for this event, even if earlier channels parsed; the event
                        // is still added.
                        JSONArray channels = jsonobject.getJSONArray("channels");

                        ArrayList<ChannelItem2> inEventChannelList = new ArrayList<ChannelItem2>();
                        ChannelItem2 ci;
                        JSONObject C;
                        for (int c = 0; c < channels.length(); c++) {
                            C = channels.getJSONObject(c);
                            ci = new ChannelItem2();
                            ci.setIdChannel(C.getString("idchannel"));
                            ci.setChannelName(C.getString("channelname"));
                            ci.setOrder(C.getString("order"));
                            ci.setLogo(C.getString("logo"));
                            ci.setLink(C.getString("link"));
                            inEventChannelList.add(ci);
                        }
                        eventItem.setChannels(inEventChannelList);
                    } catch (Exception ignored) {

                    }

                    // Reached for every event whose required fields parsed, whatever happened to
                    // its logos or channels.
                    parsedEvents.add(eventItem);
                    eventsCount++;
                }

                // If the loop stopped early, this line is skipped and eventCount keeps its
                // previous value.
                eventCount = eventsCount;


            } catch (JSONException ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // Runs on the UI thread, the only place the adapter's list may be changed safely.
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // Clearing first, so a repeated load does not duplicate events.
            eventList.clear();
            eventList.addAll(parsedEvents);
            eventAdapter.notifyDataSetChanged();
            // The 500 ms delay gives the RecyclerView time to lay out the new rows before focus
            // and scrolling are requested.
            eventsView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    eventsView.requestFocus();
                    eventsView.smoothScrollToPosition(0);
                }
            }, 500);
            super.onPostExecute(strFromDoInBg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    // Downloads the events list and stores it, then loads it from the file either way.
    public class SaveEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {

            // Returns "1" after the file is written, or null on any network, decryption or write
            // error; onPostExecute ignores this value.
            return fetchAndSave(urls[0]);


        }

        @Override
        protected void onPostExecute(String result) {
            new LoadEventsTask().execute();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    // Fetches the server settings; on success the events are downloaded, else the stored file is used.
    public class CheckAuthTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            return fetchAndDecrypt(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result means the settings decrypted and all seven fields were stored in
            // serverInfo.
            if (result != null) {
                try {

                    // requestKey and requestIv are set in onCreate. If they could not be
                    // derived, the exception is caught here and the stored file is loaded instead.
                    String data = app.base64EncodeUtf8(Global.aesEncrypt(activeCode + "*" + uid, requestKey, requestIv));
                    // The query is the Base64 of the AES-encrypted string activeCode + "*" + uid;
                    // for code "A1" and uid "U7" the plain text is "A1*U7".
                    new SaveEventsTask().execute(eventsUrl + "?" + data);

                } catch (Exception e) {
                    new LoadEventsTask().execute();
                }

            } else {
                new LoadEventsTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }
    /**
     * Runs on the background thread of CheckAuthTask. It downloads the body, Base64-decodes and
     * AES-decrypts it with the request keys, then stores the settings via parseAndStoreSettings;
     * any failure returns null so the caller falls back to the local file.
     */
    private String fetchAndDecrypt(String urlString) {
        HttpURLConnection httpConn = null;
        BufferedReader reader = null;
        String parsed = null;

        try {
            URL url = new URL(urlString);
            httpConn = (HttpURLConnection) url.openConnection();
            // The User-Agent is a random number from 10000 to 99999 followed by the CRC32 hex of
            // the activation code, so it differs on each request while the suffix stays fixed per
            // code.
            httpConn.setRequestProperty("User-Agent", app.randomInRange(10000,99999)+ Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(5000); //set timeout to 5 seconds
            httpConn.connect();

            InputStream inputStream = httpConn.getInputStream();
            // Every failure path returns null instead of throwing, because the tasks treat null as
            // "use the stored file".
            if (inputStream == null) {
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            // The body is Base64 text of AES ciphertext, and it is decrypted with the
            // request keys derived in onCreate.
            String data = app.readStream(inputStream);
            try {
                String secret = Global.aesDecrypt(app.base64DecodeNoWrap(data), requestKey, requestIv);
                parsed = parseAndStoreSettings(secret);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                // Decoding, decryption and JSON errors all end here, so the caller cannot tell
                // them apart.
                return null;

            }
            return parsed;


        } catch (SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
            return null;
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
            return null;
        } finally {
            // The finally block runs on every return above and releases the connection.
            if (httpConn != null) {
                httpConn.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }
    }
    /**
     * Same request and decryption steps as fetchAndDecrypt, but the decrypted text is written to
     * disk by saveEventsFile instead of being parsed.
     */
    private String fetchAndSave(String urlString) {
        HttpURLConnection httpConn = null;
        BufferedReader reader = null;
        String parsed = null;

        try {
            URL url = new URL(urlString);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestProperty("User-Agent", app.randomInRange(10000,99999)+ Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(5000); //set timeout to 5 seconds
            httpConn.connect();

            InputStream inputStream = httpConn.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String data = app.readStream(inputStream);
            try {
                String secret = Global.aesDecrypt(app.base64DecodeNoWrap(data), requestKey, requestIv);
                // An IOException from saveEventsFile is caught by the inner catch and also gives
                // null.
                parsed = saveEventsFile(secret);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;

            }
            return parsed;


        } catch (SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
            return null;
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
            return null;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }
    }
    /**
     * Reads only the first object of the "data" array; all seven keys are required, and a missing
     * one throws and returns null even if earlier setters already changed serverInfo.
     */
    private String parseAndStoreSettings(String data) {
        String code = "null";
        String result=null;
        try {
            if (data != null) {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty "data" array throws a JSONException here, which gives null.
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                serverInfo.setUpdate(jsonObject1.getString("update"));
                serverInfo.setLink(jsonObject1.getString("link"));
                serverInfo.setHash(jsonObject1.getString("hash"));
                serverInfo.setSk(jsonObject1.getString("sk"));
                serverInfo.setSi(jsonObject1.getString("si"));
                serverInfo.setSh(jsonObject1.getString("sh"));
                serverInfo.setIp(jsonObject1.getString("ip"));

                // The whole decrypted text is returned, not a field of it; callers only test it
                // for null.
                result= data;
            }
            else{
                Log.v("decryption", code);
                return null;
            }

        } catch (JSONException e) {
            Log.v("decryption", e.getLocalizedMessage());
            return null;
        }

        return result;

    }
    @Override
    public void onEventClicked(ArrayList<ChannelItem2> channels, String eventId, String eventLogo, String eventName, String competitionName, int eventStart, String logoLeft, String logoRight) {
        showChannelDialog(channels, eventId, eventLogo, eventName, competitionName, eventStart, logoLeft, logoRight);
    }
    /**
     * Replaces events.json in the app's files directory with the decrypted event list. An
     * IOException propagates to fetchAndSave.
     */
    public String saveEventsFile(String in) throws IOException {
        File file = new File(filesDir + "/events.json");
        if (file.exists()) {
            // Deleting first means a failed write leaves no old file behind.
            file.delete();
        }
        FileWriter writer = new FileWriter(file);
        writer.write(in);
        writer.close();

        // "1" is just a non-null success marker for fetchAndSave.
        return "1";
    }
    /**
     * Builds a dialog that lists the event's channels; the tapped row index which selects the
     * channel whose fields are copied into the PlayerEvent intent.
     */
    public void showChannelDialog(ArrayList<ChannelItem2> channels, String eventId, String eventLogo, String eventName, String competitionName, int eventStart, String logoLeft, String logoRight) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Events.this);

        builder.setTitle(eventName);
        builder.setAdapter(new ChannelAdapter2(getBaseContext(), R.layout.event_channel_list, channels), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent innerIntent = new Intent(Events.this, PlayerEvent.class);

                innerIntent.putExtra("ACTIVECODE", activeCode);
                innerIntent.putExtra("eventId", eventId);
                innerIntent.putExtra("eventLogo", eventLogo);
                innerIntent.putExtra("eventName", eventName);
                innerIntent.putExtra("eventCompetitionName", competitionName);
                innerIntent.putExtra("eventStart", eventStart);
                innerIntent.putExtra("logol", logoLeft);
                innerIntent.putExtra("logor", logoRight);
                // channels is the list stored on the EventItem; which is a position within that
                // list.
                innerIntent.putExtra("idchannel", channels.get(which).getIdChannel());
                innerIntent.putExtra("channelname", channels.get(which).getChannelName());
                innerIntent.putExtra("order", channels.get(which).getOrder());
                innerIntent.putExtra("logo", channels.get(which).getLogo());
                innerIntent.putExtra("link", channels.get(which).getLink());
                // The IP comes from the settings response, so it is only set when CheckAuthTask
                // succeeded in this session.
                innerIntent.putExtra("ip", serverInfo.getIp());
                Events.this.startActivity(innerIntent);
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.events);
        Intent intent = getIntent();
        // The launching intent must carry extras with ACTIVECODE and UID; without an extras bundle
        // getExtras() returns null and this line throws.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");

        loadingLayout = findViewById(R.id.lin_events);
        contentLayout = findViewById(R.id.relative_layout_events);
        TextView loadingText = findViewById(R.id.loading_text);
        eventsView = findViewById(R.id.rv_events);
        app = (Global) getApplicationContext();
        serverInfo = new ItemCache();
        // The files directory where saveEventsFile writes events.json.
        filesDir = new File(getApplicationContext().getFilesDir().getPath());
        // These two values decrypt the stored preferences, so they
        // must be derived before the prefs are read.
        prefsKey = app.deriveKeyFromTokenG();
        prefsIv = app.deriveIvFromTokenH();

        prefs = getSharedPreferences(
                "MyPrefsNew", Context.MODE_PRIVATE);

        try {
            // The preference values are Base64 of AES ciphertext under prefsKey and prefsIv, and
            // each is decoded the same way.
            eventsUrl =Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("EVE", "")), prefsKey, prefsIv);
            checkUrl =Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("CHECK", "")), prefsKey, prefsIv);
            Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("AUTH", "")), prefsKey, prefsIv);
            key1 =Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("K1", "")), prefsKey, prefsIv);
            key2 =Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("K2", "")), prefsKey, prefsIv);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // requestKey and requestIv encrypt the outgoing request data. If derivation fails
            // they remain null.
            requestKey =app.hashLower32(key1);

        } catch (UnsupportedEncodingException e) {
          Log.v("x_k", e.getLocalizedMessage());
        }
        try {
            // Each key is derived in its own try block, so one failure does not stop the other
            // from being set.
            requestIv = app.hashLower16(key2);
        } catch (UnsupportedEncodingException e) {
            Log.v("x_i", e.getLocalizedMessage());
        }
        // Created before the adapter so the adapter and EventParseTask share this list.
        eventList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        eventsView.setLayoutManager(layoutManager);
        // this is passed as the EventClickListener, so row taps arrive in onEventClicked.
        eventAdapter = new EventListAdapter(eventList, getBaseContext(), this);
        eventsView.setAdapter(eventAdapter);
        try {

            // The check query adds "*ip*0" after activeCode*uid; for code "A1" and uid "U7" the
            // plain text is "A1*U7*ip*0", which is then encrypted and Base64-encoded.
            String data = app.base64EncodeUtf8(Global.aesEncrypt(activeCode + "*" + uid + "*ip*" + 0, requestKey, requestIv));
            new CheckAuthTask().execute(checkUrl + "?" + data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


}
