/*
 * Shows a horizontal carousel of series packs read from a locally stored JSON catalogue, and first
 * asks a server whether that catalogue must be refreshed. onCreate decrypts settings from shared
 * preferences, builds an encrypted check query carrying the local file size, and starts
 * FetchUrlTask, whose reply fills serverInfo and decides whether DownloadSeriesTask and
 * ExtractArchiveTask run before ParseSeriesTask; fetch and download failures fall back to parsing
 * the file already on disk. ParseSeriesTask loads the "b_ser" array, then LoadSeriesListTask keeps
 * the entries whose parent equals packId and hands them to SeriesAdapter and the carousel.
 * Choosing an item either reloads the carousel with that item as parent or opens Series_classic,
 * and Back returns to pack 101 or to Vod. The lists, arrays, packId and seriesCount are activity
 * fields written by the tasks and read by the adapter and the listeners.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dratatix.smartx2.util.Global;

import models.ItemCache;
import app.db.IptvDatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class Series_modern extends Activity {

    TextView progressText;
    LinearLayout progressLayout;
    LinearLayout moviesLayout;
    RecyclerView horizontalList;
    SharedPreferences prefs;
    File filesDir;
    File downloadFile;
    Global app;
    JsonParser parser;
    JsonObject rootObject;
    JsonArray seriesArray;
    /**
     * Holds 0, 1, 2… for each matching entry, that is, positions within the filtered list rather
     * than positions in seriesArray.
     */
    ArrayList<Integer> seriesIndexes;
    /**
     * These eight lists run in parallel: element i of each describes the same matching entry, so
     * they must be cleared and filled together.
     */
    ArrayList<String> names;
    ArrayList<String> logos;
    ArrayList<String> ids;
    ArrayList<String> thumbList;
    ArrayList<String> typeList;
    ArrayList<String> parentList;
    ArrayList<String> mainList;
    ArrayList<String> affichList;
    /**
     * Array snapshots of the lists, rebuilt after each load and indexed by carousel position in
     * the adapter and the click and key handlers.
     */
    Integer[] indexes;
    String[] logoUrls;
    String[] packNames;
    String[] packIds;
    String[] thumbs;
    String[] types;
    String[] parents;
    String[] mains;
    String[] affichFlags;
    /**
     * Number of entries matched by the last loadSeriesList call; also the modulus used when the
     * centered item changes.
     */
    int seriesCount;
    /**
     * Carousel target moved one step at a time by the left and right D-pad keys, and kept within 0
     * to seriesCount - 1.
     */
    int scrollPosition = 0;
    /**
     * Key and IV derived by Global, used only to decrypt the values stored in shared preferences.
     */
    String prefsKey;
    String prefsIv;
    static String checkUrl;
    static String activeCode;
    static String uid;
    static String serial;
    static String model;
    static String message;
    /**
     * Parent id used to filter the catalogue; 101 is the starting value, and onKeyDown treats it
     * as the level from which Back leaves for Vod.
     */
    int packId = 101;
    static String key1;
    static String key2;
    /**
     * Hashed forms of key1 and key2, passed in the same key and IV argument slots that prefsKey
     * and prefsIv fill, to encrypt the check request and decrypt its reply.
     */
    String decodedKey1;
    String decodedKey2;

    /**
     * Filled by parseServerInfo; its update flag and link steer FetchUrlTask, and sh, sk, si and
     * ip are forwarded to Series_classic.
     */
    ItemCache serverInfo;
    public static int focusedPosition = -1;
    /**
     * Records the position that last became the carousel center.
     */
    int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws, so the window
        // flags are set first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(com.dratatix.smartx2.R.layout.vod_main_2);
        new IptvDatabaseHelper(this);

        // Size of the local series file, sent to the server so it can judge whether an update is
        // needed.
        int count = 0;

        //prepare folders and files
        app = (Global) getApplicationContext();

        filesDir = new File(getApplicationContext().getFilesDir().getPath());

        serverInfo = new ItemCache();

        // Grab the Intent Extras
        Intent intent = getIntent();
        // The launching intent must carry extras, since getExtras() is dereferenced without a
        // check.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");
        serial = intent.getExtras().getString("SERIAL");
        model = intent.getExtras().getString("MODEL");
        intent.getExtras().getString("PACK_ID");
        message = intent.getExtras().getString("MSG");
        prefsKey = app.deriveKeyFromTokenG();
        prefsIv = app.deriveIvFromTokenH();
        // Restore preferences
        prefs = getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
        try {
            // Each stored value is base64-decoded and then AES-decrypted; checkUrl, key1 and key2
            // feed the check request built below.
            checkUrl = Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("CHECK", "")), prefsKey, prefsIv);
            Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("AUTH", "")), prefsKey, prefsIv);
            key1 = Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("K1", "")), prefsKey, prefsIv);
            key2 = Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("K2", "")), prefsKey, prefsIv);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            decodedKey1 = app.hashLower32(key1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            decodedKey2 = app.hashLower16(key2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Size of the locally stored series file, sent to the server
        try {
            // Any exception from the file helpers gives the same count as a missing file, so the
            // server then receives 0.
            if (app.jsonFileExists("serie")) {
                count = app.fileLength("serie");
            } else {
                count = 0;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            count = 0;
        }
        progressText = (TextView) this.findViewById(com.dratatix.smartx2.R.id.progress_text);
        moviesLayout = (LinearLayout) this.findViewById(com.dratatix.smartx2.R.id.movies_layout);
        progressLayout = (LinearLayout) this.findViewById(com.dratatix.smartx2.R.id.movies_progress);
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Allocate arrays
        seriesIndexes = new ArrayList<Integer>();
        names = new ArrayList<String>();
        logos = new ArrayList<String>();
        ids = new ArrayList<String>();
        thumbList = new ArrayList<String>();
        typeList = new ArrayList<String>();
        parentList = new ArrayList<String>();
        mainList = new ArrayList<String>();
        affichList = new ArrayList<String>();
        try {
            // The plaintext joins the activation code, uid, the literal "ser" and the file size
            // with asterisks, e.g. code "A1", uid "U9" and 2048 bytes give "A1*U9*ser*2048".
            String toCheck = activeCode + "*" + uid + "*ser*" + count;
            // The encrypted request is base64-encoded and becomes the whole query string after
            // "?"; the network call then runs inside FetchUrlTask, off the main thread.
            String encoded = app.base64EncodeUtf8(Global.aesEncrypt(toCheck, decodedKey1, decodedKey2));
            new FetchUrlTask().execute(checkUrl + "?" + encoded);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread and appends to the lists, so the caller must clear them first,
     * as LoadSeriesListTask.onPreExecute does; every matching entry is expected to carry all eight
     * string fields read below.
     */
    private void loadSeriesList(String pack_id) {
        // Parse Series
        try {
            seriesCount = 0;
            for (JsonElement item : seriesArray) {
                JsonObject seriesJson = item.getAsJsonObject();
                // The parent is compared as a string, so an entry with parent "101" matches packId
                // 101 passed in through String.valueOf.
                String parent = seriesJson.get("parent").getAsString();
                if (parent.equals(pack_id)) {
                    // Pushing each matching object into seriesIndexes list
                    seriesIndexes.add(seriesCount);
                    names.add(seriesJson.get("name").getAsString());
                    logos.add(seriesJson.get("logo").getAsString());
                    ids.add(seriesJson.get("id").getAsString());
                    thumbList.add(seriesJson.get("thumb").getAsString());
                    typeList.add(seriesJson.get("type").getAsString());
                    parentList.add(seriesJson.get("parent").getAsString());
                    mainList.add(seriesJson.get("main").getAsString());
                    affichList.add(seriesJson.get("affich").getAsString());
                    seriesCount++;
                    continue;
                }
            }
        } catch (JsonParseException e) {
        }
    }

    /**
     * Runs each time a level is shown: at start, when a "c" item is chosen and when Back returns
     * to 101. onPreExecute clears the lists on the UI thread, the filter runs in the background,
     * and onPostExecute builds a new adapter.
     */
    public class LoadSeriesListTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Clear ArrayLists
            seriesIndexes.clear();
            names.clear();
            logos.clear();
            ids.clear();
            thumbList.clear();
            typeList.clear();
            parentList.clear();
            mainList.clear();
            affichList.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... parentIds) {
            loadSeriesList(parentIds[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Convert ArrayList to string array
            indexes = seriesIndexes.toArray(new Integer[seriesIndexes.size()]);
            logoUrls = logos.toArray(new String[logos.size()]);
            packNames = names.toArray(new String[names.size()]);
            packIds = ids.toArray(new String[ids.size()]);
            thumbs = thumbList.toArray(new String[thumbList.size()]);
            types = typeList.toArray(new String[typeList.size()]);
            parents = parentList.toArray(new String[parentList.size()]);
            mains = mainList.toArray(new String[mainList.size()]);
            affichFlags = affichList.toArray(new String[affichList.size()]);
            // Binding resources Array to ListAdapter
            SeriesAdapter adapter = new SeriesAdapter(getBaseContext());
            horizontalList = findViewById(com.dratatix.smartx2.R.id.list_horizontal);
            CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
            setupCarousel(horizontalList, layoutManager, adapter);
            // Focus goes to the list so that D-pad and Enter keys reach the carousel and its key
            // listener.
            horizontalList.requestFocus();
            super.onPostExecute(response);
        }
    }


    /**
     * Setup View Holder
     */
    public class SeriesViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CircleImageView logoView;
        TextView idView;
        TextView thumbView;
        TextView typeView;
        TextView parentView;
        TextView mainView;
        TextView affichView;

        /**
         * Looks up the item views and registers a click listener on the logo; the listener reads
         * getAdapterPosition() at click time, so it acts on the item the holder shows now, even
         * after recycling.
         */
        public SeriesViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.dratatix.smartx2.R.id.name);
            logoView = itemView.findViewById(com.dratatix.smartx2.R.id.logo);
            idView = itemView.findViewById(com.dratatix.smartx2.R.id.id);
            thumbView = itemView.findViewById(com.dratatix.smartx2.R.id.thumb);
            typeView = itemView.findViewById(com.dratatix.smartx2.R.id.type);
            parentView = itemView.findViewById(com.dratatix.smartx2.R.id.parent);
            mainView = itemView.findViewById(com.dratatix.smartx2.R.id.main);
            affichView = itemView.findViewById(com.dratatix.smartx2.R.id.affich);
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //SERIES
                    packId = Integer.parseInt(packIds[getAdapterPosition()]);
                    // Flag "c" reloads the carousel with this item's id as the parent filter,
                    // going one level deeper; any other flag opens Series_classic with the pack id
                    // and name, the device extras and the server values.
                    if (affichFlags[getAdapterPosition()].equals("c")) {
                        new LoadSeriesListTask().execute(String.valueOf(packId));
                    } else {
                        Intent mainIntent = new Intent(Series_modern.this, Series_classic.class);
                        mainIntent.putExtra("ACTIVECODE", activeCode);
                        mainIntent.putExtra("UID", uid);
                        mainIntent.putExtra("SERIAL", serial);
                        mainIntent.putExtra("MODEL", model);
                        mainIntent.putExtra("MSG", message);
                        mainIntent.putExtra("PACK_ID", String.valueOf(packId));
                        mainIntent.putExtra("PACK_NAME", packNames[getAdapterPosition()]);
                        mainIntent.putExtra("SH", serverInfo.getSh());
                        mainIntent.putExtra("SK", serverInfo.getSk());
                        mainIntent.putExtra("SI", serverInfo.getSi());
                        mainIntent.putExtra("IP", serverInfo.getIp());
                        startActivity(mainIntent);
                    }
                }
            });
        }
    }

    /**
     * Setup the Adapter
     */
    private final class SeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * References to the activity arrays taken at construction; a later load makes new arrays,
         * so an older adapter keeps the old ones.
         */
        private String[] logoUrls;
        private String[] names;
        private String[] ids;
        private String[] thumbs;
        private String[] types;
        private String[] parents;
        private String[] mains;
        private String[] affichFlags;
        Integer[] indexes;
        LayoutInflater inflater;
        public int itemCount;

        SeriesAdapter(Context context) {
            logoUrls = Series_modern.this.logoUrls;
            names = Series_modern.this.packNames;
            ids = Series_modern.this.packIds;
            thumbs = Series_modern.this.thumbs;
            types = Series_modern.this.types;
            parents = Series_modern.this.parents;
            mains = Series_modern.this.mains;
            affichFlags = Series_modern.this.affichFlags;
            indexes = Series_modern.this.indexes;
            // The item count is fixed when the adapter is built, equal to the number of matches in
            // that load.
            itemCount = indexes.length;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Shifting indexes values from 0 to the last element
            for (int i = 0; seriesCount > i; i++) {
                indexes[i] = i;
            }
        }

        @Override
        public int getItemCount() {
            return this.itemCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // The cast holds because onCreateViewHolder always returns a SeriesViewHolder.
            final SeriesViewHolder holderImpl = (SeriesViewHolder) holder;

            // Binding reads the arrays directly by adapter position, so position i shows the i-th
            // matching entry.
            holderImpl.nameView.setText(names[position]);
            holderImpl.idView.setText(ids[position]);
            holderImpl.thumbView.setText(thumbs[position]);
            holderImpl.typeView.setText(types[position]);
            holderImpl.parentView.setText(parents[position]);
            holderImpl.mainView.setText(mains[position]);
            holderImpl.affichView.setText(affichFlags[position]);
            // Using Glide library to display downloaded logos
            Glide.with(Series_modern.this.getBaseContext()).load(logoUrls[position])
                    .placeholder(com.dratatix.smartx2.R.drawable.logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holderImpl.logoView);

            // SET TAG
            holderImpl.logoView.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout_ attributes on the item layout's root
            // are not applied.
            final View view = this.inflater.inflate(com.dratatix.smartx2.R.layout.item_view_modern_serie, null);
            return new SeriesViewHolder(view);
        }
    }

    public class FetchUrlTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Returns the decrypted reply text, or null when the network, the decryption or the
            // parse fails.
            return fetchUrl(urls[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // A non-null response means parseServerInfo has already filled serverInfo.
            if (response != null) {
                // Path to the permanent local file
                downloadFile = new File(getApplicationContext().getFilesDir().getPath() + "/" + app.lastPathSegment(serverInfo.getLink()));
                try {
                    // "no" means the local catalogue is used as is; any other value downloads the
                    // archive, and any exception while choosing falls back to parsing the local
                    // copy.
                    if (serverInfo.getUpdate().equals("no")) {
                        new ParseSeriesTask().execute();
                    } else {
                        new DownloadSeriesTask().execute(serverInfo.getLink());
                    }

                } catch (Exception e) {
                    //server is silently offline try to read from local
                    new ParseSeriesTask().execute();
                }

            } else {
                //Unable to read from the server
                new ParseSeriesTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            // The list stays hidden behind the progress view until ParseSeriesTask succeeds.
            moviesLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    //Check if update is available by parsing the url
    private String fetchUrl(String urlLink) {
        // Runs on a background thread. It returns the decrypted JSON string only when
        // parseServerInfo accepts it, and null on a timeout, an I/O error, or a decryption or
        // parse error.
        String result = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        BufferedReader bufferedStream = null;
        try {
            URL url = new URL(urlLink);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Set User-Agent Request Property
            urlConnection.setRequestProperty("User-Agent", app.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            // Read the file contents using url connection
            urlConnection.setRequestMethod("GET");
            // Only the connect phase is limited here, to 5000 ms.
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                // The reader wraps the same stream that readStream consumes, and closing it in
                // finally also closes the underlying input stream.
                bufferedStream = new BufferedReader(new InputStreamReader(inputStream));
                String json = app.readStream(inputStream);
                //Parse the url contents into final result
                try {
                    // The body is base64 text, decrypted with decodedKey1 and decodedKey2 and then
                    // parsed; any exception here turns into a null result.
                    result = parseServerInfo(Global.aesDecrypt(app.base64DecodeNoWrap(json), this.decodedKey1, this.decodedKey2));
                } catch (Exception e) {
                    Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                    e.printStackTrace();
                    result = null;
                }
            } else {
                Log.v("UrlConnection", "inputStream is empty");
                result = null;
            }
        } catch (SocketTimeoutException e1) {
            Log.v("UrlConnection", "TimeOut");
            result = null;
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
            result = null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (final IOException e) {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }
        return result;
    }

    /**
     * Copies the first element of the "data" array into serverInfo and returns the input
     * unchanged, e.g. {"data":[{"update":"no","link":…}]}. It returns null on null input or on a
     * JSON error; "ip" is optional and defaults to null, the other six are required, and fields
     * set before a failing one remain in serverInfo.
     */
    private String parseServerInfo(String jsonResponse) {
        try {
            // Parse JSON response
            if (jsonResponse != null) {
                JSONObject jObj = new JSONObject(jsonResponse);
                JSONArray jObjArray = jObj.getJSONArray("data");
                // An empty "data" array makes getJSONObject(0) throw, which also yields null.
                JSONObject entry = jObjArray.getJSONObject(0);
                serverInfo.setUpdate(entry.getString("update"));
                serverInfo.setLink(entry.getString("link"));
                serverInfo.setHash(entry.getString("hash"));
                serverInfo.setSk(entry.getString("sk"));
                serverInfo.setSi(entry.getString("si"));
                serverInfo.setSh(entry.getString("sh"));
                serverInfo.setIp(entry.optString("ip", null));
            } else {
                Log.v("decryption", "null");
                jsonResponse = null;
            }
        } catch (JSONException e) {
            Log.v("decryption", e.getLocalizedMessage());
            jsonResponse = null;
        }
        return jsonResponse;
    }

    public class DownloadSeriesTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            // The progress text gains one dot per stage: download ".", extraction ".." and parse
            // "...".
            progressText.setText(getString(com.dratatix.smartx2.R.string.loading) + ".");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... urls) {
            // A non-zero status from downloadToFile counts as success here, and zero as failure,
            // which leaves the old catalogue in place and parses it.
            int downloadStatus = app.downloadToFile(urls[0], downloadFile);
            if (downloadStatus != 0) {
                // The old catalogue file is removed before extraction, so the parse step reads
                // only what the archive provides.
                File file = new File(filesDir + "/serie.json");
                if (file.exists()) {
                    file.delete();
                }
                return 1;
            } else
                return 0;
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            if (response != 0) {
                new ExtractArchiveTask().execute();
            } else {
                Toast.makeText(getBaseContext(), "Download Failed", Toast.LENGTH_SHORT).show();
                new ParseSeriesTask().execute();
            }
        }
    }

    public class ExtractArchiveTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressText.setText(getString(com.dratatix.smartx2.R.string.loading) + "..");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // An IOException is only logged; onPostExecute still deletes the archive and
                // starts the parse.
                app.untarGz(downloadFile, filesDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            //File remove after extracting
            downloadFile.delete();
            new ParseSeriesTask().execute();
            super.onPostExecute(response);
        }
    }

    public class ParseSeriesTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            progressText.setText(getString(com.dratatix.smartx2.R.string.loading) + "...");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // Without a "serie" file it returns 0, and onPostExecute shows a toast and finishes
            // the activity.
            if (app.jsonFileExists("serie")) {
                try {
                    // Parse serie list
                    parser = new JsonParser();
                    // Reads the whole file, takes the root object and keeps its "b_ser" array in
                    // seriesArray for loadSeriesList.
                    rootObject = parser.parse(app.readJsonFile("serie")).getAsJsonObject();
                    seriesArray = rootObject.getAsJsonArray("b_ser");
                    return 1;
                } catch (JsonParseException e) {
                    e.getLocalizedMessage();
                    finish();
                    return 0;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            // On success it shows the list and loads the level for the current packId, which is
            // 101 on first start.
            if (response != 0) {
                moviesLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                new LoadSeriesListTask().execute(String.valueOf(packId));
            } else {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Attaches the zoom post-layout effect, the layout manager and the adapter, then scrolls to
     * the second item, or to the first when there is exactly one item, e.g. 5 items start centered
     * on position 1.
     */
    private void setupCarousel(final RecyclerView recycler, CarouselLayoutManager layoutManager, SeriesAdapter adapter) {

        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);
        // scrollPosition is reset on every load, so D-pad stepping in onKeyDown starts from the
        // new starting item.
        scrollPosition = 1;
        if (seriesCount == 1) {
            scrollPosition = 0;
        }
        recycler.smoothScrollToPosition(scrollPosition);
        // CenterScrollListener settles the nearest item in the center after a scroll, which fires
        // onCenterItemChanged.
        recycler.addOnScrollListener(new CenterScrollListener());
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(int position) {
                if (focusedPosition != position) {
                    int index = adapter.indexes[position];
                    // Raises the stored index by seriesCount while keeping its remainder, e.g.
                    // with 5 items an index of 3 becomes (0 + 1) * 5 + 3 = 8 and then 13;
                    // notifyItemChanged rebinds that item.
                    adapter.indexes[position] = (index / seriesCount + 1) * seriesCount + (index % seriesCount);
                    adapter.notifyItemChanged(position);
                    selectedPosition = position;
                }
                // A new key listener replaces the previous one on each center change and captures
                // the current position, so Enter acts on the item centered last; returning false
                // lets the event continue to other handlers.
                recycler.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Only ACTION_DOWN acts, so one press fires once and not again on
                            // release.
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                // Uses the activity arrays rather than the adapter's copies; both
                                // refer to the same arrays until the next load.
                                packId = Integer.parseInt(packIds[position]);
                                if (affichFlags[position].equals("c")) {
                                    new LoadSeriesListTask().execute(String.valueOf(packId));
                                } else {
                                    Intent mainIntent = new Intent(Series_modern.this, Series_classic.class);
                                    mainIntent.putExtra("ACTIVECODE", activeCode);
                                    mainIntent.putExtra("UID", uid);
                                    mainIntent.putExtra("SERIAL", serial);
                                    mainIntent.putExtra("MODEL", model);
                                    mainIntent.putExtra("MSG", message);
                                    mainIntent.putExtra("PACK_ID", String.valueOf(packId));
                                    mainIntent.putExtra("PACK_NAME", packNames[position]);
                                    mainIntent.putExtra("SH", serverInfo.getSh());
                                    mainIntent.putExtra("SK", serverInfo.getSk());
                                    mainIntent.putExtra("SI", serverInfo.getSi());
                                    mainIntent.putExtra("IP", serverInfo.getIp());
                                    startActivity(mainIntent);
                                }
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (packId == 101) {
                Intent mainIntent = new Intent(Series_modern.this, Vod.class);
                mainIntent.putExtra("ACTIVECODE", activeCode);
                mainIntent.putExtra("UID", uid);
                mainIntent.putExtra("SERIAL", serial);
                mainIntent.putExtra("MODEL", model);
                mainIntent.putExtra("MSG", message);
                startActivity(mainIntent);
                finish();
            } else {
                packId = 101;
                new LoadSeriesListTask().execute(String.valueOf(packId));
            }
        }
        // Left and right move the carousel one item at a time, and the bounds keep scrollPosition
        // between 0 and seriesCount - 1.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && scrollPosition > 0) {
            scrollPosition--;
            horizontalList.smoothScrollToPosition(scrollPosition);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && scrollPosition < seriesCount - 1) {
            scrollPosition++;
            horizontalList.smoothScrollToPosition(scrollPosition);
        }
        return false;
    }
}
