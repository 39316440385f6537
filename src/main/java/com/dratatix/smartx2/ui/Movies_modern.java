/*
 * Shows a horizontal carousel of movie categories and packs for a TV remote, backed by a catalogue
 * JSON file kept in the app's files directory. onCreate decrypts the stored endpoint and key
 * material. FetchTask then asks the server, with an AES-encrypted query, whether the catalogue
 * changed, and the decrypted reply fills keyInfo. Each branch of the task chain that follows ends
 * in ParseMoviesTask, which loads the cached file, and DownloadTask and ExtractTask refresh the
 * archive first when an update is reported. PopulateTask filters the parsed array by the parent id
 * in packId into parallel lists, turns them into arrays and rebuilds the adapter; choosing an item
 * either descends into it or opens the movie list activity.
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
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import app.db.IptvDatabaseHelper;
import models.ItemCache;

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

/**
 * Activity state is shared between the UI thread and AsyncTask background methods: loadItems fills
 * the lists and itemCount off the UI thread, and PopulateTask.onPostExecute turns them into the
 * arrays that the adapter, holder and key listeners read.
 */
public class Movies_modern extends Activity{
    /**
     * Parallel arrays with one entry per carousel item, rebuilt by each PopulateTask; the same
     * index addresses the name, id, type and other fields of one item.
     */
    String[] logos, packNames, packIds, thumbs, types, parents, mains, kidsFlags;
    /**
     * Per-item counter array that starts as 0..n-1 and is advanced by the center-selection
     * listener; binding uses the adapter position, not these values.
     */
    Integer[] positions;
    Global app;
    /**
     * itemCount is the number of entries matching the current parent, set by loadItems and used to
     * clamp D-pad scrolling; focusedPosition records the last centered adapter position.
     */
    int  itemCount, focusedPosition;
    /**
     * Index the D-pad handlers scroll to; it is tracked here rather than read from the layout
     * manager and is reset by setupCarousel.
     */
    int carouselPosition = 0;
    public static int selectedIndex =-1;
    /**
     * Parent id whose children are shown; 102 is the top level, the only level from which the back
     * key leaves the activity.
     */
    int packId = 102;
    /**
     * Static, so values from the launching intent and preferences outlive this instance; they are
     * forwarded unchanged to the next activities.
     */
    static String activeCode, uid, serial, model, msg, key1, key2, checkUrl;
    /**
     * downloadedFile is the archive path named after the last segment of the update link; cacheDir
     * is the files directory where the archive is unpacked and movie.json is expected.
     */
    File downloadedFile, cacheDir;

    SharedPreferences prefs;
    SharedPreferences defaultPrefs;
    JsonParser jsonParser ;
    JsonObject rootObject;
    JsonArray dataArray, cMovieArray, bMovArray;
    JsonObject firstItem;
    LinearLayout progressLayout, contentLayout;
    TextView progressText;
    IptvDatabaseHelper cacheHelper;
    RecyclerView listView;
    /**
     * Value of the "mode_list" preference, default "1"; "3" restricts loadItems to entries whose
     * "kids" field is "1".
     */
    String modeList;
    /**
     * Filled by parseKeys from the server reply; its update flag and link steer the task chain,
     * and its sh, sk, si and ip values are passed on to Movies_classic.
     */
    ItemCache keyInfo;
    /**
     * Parallel lists appended by loadItems, one element per matching entry, and cleared by
     * PopulateTask before each run.
     */
    ArrayList<Integer> indexList;
    ArrayList<String> idList, nameList, thumbList, logoList, typeList, parentList, mainList, kidsList;

    /**
     * secret1 and secret2 are hashes of the stored keys used as AES key and IV for both the
     * request and the reply; prefsKey and prefsIv come from the application object and decrypt the
     * stored preference values.
     */
    String secret1, secret2, prefsKey, prefsIv;

    /**
     * Runs on the FetchTask worker thread. Issues a GET, reads the whole body through the
     * application helper, Base64-decodes it, AES-decrypts it with secret1 and secret2 and hands
     * the JSON to parseKeys. Returns the decrypted JSON on success, and null on a timeout, an I/O
     * error, a decryption failure or a reply that parseKeys rejects, which FetchTask treats as a
     * signal to use the cached catalogue.
     */
    private String fetchUrl(String urlLink) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String result="";
        try {
            URL url = new URL(urlLink);
            conn = (HttpURLConnection) url.openConnection();

                // random prefix followed by a checksum of the activation code
                conn.setRequestProperty("User-Agent", app.randomInRange(10000, 99999)+Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));

            conn.setRequestMethod("GET");

            // Bounds only the time to establish the connection, at five seconds; expiry surfaces
            // as the SocketTimeoutException caught below.
            conn.setConnectTimeout(5000);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // The body is read from inputStream directly; the reader exists here only to be closed
            // in finally.
            String line = app.readStream(inputStream);

            try {
                // The reply is Base64 text of AES ciphertext holding JSON, so both steps must
                // succeed before parseKeys sees it.
                result = Global.aesDecrypt(app.base64DecodeNoWrap(line), secret1, secret2);
                result = parseKeys(result);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : "+e.getLocalizedMessage());
                return null;
            }

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is caught before IOException because it is a subclass; both
            // paths yield null.
            Log.v("UrlConnection", "TimeOut");
            return null;
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
            return null;
        } finally {
            // Runs on every exit, including the early null returns.
            if (conn != null) conn.disconnect();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }
        return result;
    }
    /**
     * Copies the fields of data[0] into keyInfo and returns the input unchanged, or null when the
     * input is null or not of that shape. Every field except "ip" is required: a missing one
     * throws JSONException, which is logged, and fields set before it stay in keyInfo. "ip"
     * defaults to null.
     */
    private String parseKeys(String jsonStr) {

        String statusStr;

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray dataArray = jsonObj.getJSONArray("data");
                JSONObject jsonObject = dataArray.getJSONObject(0);
                keyInfo.setUpdate(jsonObject.getString("update"));
                keyInfo.setLink(jsonObject.getString("link"));
                keyInfo.setHash(jsonObject.getString("hash"));
                keyInfo.setSk(jsonObject.getString("sk"));
                keyInfo.setSi(jsonObject.getString("si"));
                keyInfo.setSh(jsonObject.getString("sh"));
                keyInfo.setIp(jsonObject.optString("ip", null));
                return jsonStr;
            } catch (JSONException e) {
                statusStr = e.getLocalizedMessage();
            }
        } else {
            statusStr = "null";
        }
        Log.v("decryption", statusStr);
        return null;
    }
    /**
     * Order matters: the key material must be decrypted and hashed before the request is
     * encrypted, and the lists and cacheHelper must exist before any task runs. Reading the extras
     * throws if the launching intent carries none, since getExtras() then returns null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_main_2);
        // The cast requires the application class to be Global.
        app = (Global)getApplicationContext();
        cacheDir = new File(getApplicationContext().getFilesDir().getPath());
        keyInfo = new ItemCache();
        Intent intent = getIntent();
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");
        serial = intent.getExtras().getString("SERIAL");
        model = intent.getExtras().getString("MODEL");
        intent.getExtras().getString("PACK_ID");
        msg = intent.getExtras().getString("MSG");
        // Key and IV for the stored preference values, derived by the application object.
        prefsKey = app.deriveKeyFromTokenG();
        prefsIv = app.deriveIvFromTokenH();
        prefs = getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
        try {
            // CHECK holds the endpoint queried below; K1 and K2 hold the keys hashed into secret1
            // and secret2.
            checkUrl = Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("CHECK", "")), prefsKey, prefsIv);
            Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("AUTH", "")), prefsKey, prefsIv);
            key1 = Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("K1", "")), prefsKey, prefsIv);
            key2 = Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("K2", "")), prefsKey, prefsIv);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Used as AES key and IV in both directions, by onCreate for the request and by
            // fetchUrl for the reply.
            secret1  = app.hashLower32(key1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            secret2  = app.hashLower16(key2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        progressText = (TextView) findViewById(R.id.progress_text);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        modeList = defaultPrefs.getString("mode_list", "1");
        contentLayout = (LinearLayout) findViewById(R.id.movies_layout);
        progressLayout = (LinearLayout) findViewById(R.id.movies_progress);

        indexList = new ArrayList<>();
        nameList = new ArrayList<>();
        logoList = new ArrayList<>();
        idList = new ArrayList<>();
        thumbList = new ArrayList<>();
        typeList = new ArrayList<>();
        parentList = new ArrayList<>();
        mainList = new ArrayList<>();
        kidsList = new ArrayList<>();
        cacheHelper = new IptvDatabaseHelper(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // Clears the selected-movies table on each entry; any failure is swallowed so the
            // screen still loads.
            cacheHelper.clearSelectedMovies();
        }catch (Exception ignored){}

        // Size of the cached catalogue sent with the query; it stays 0 when the file is absent or
        // its size cannot be read.
        int movieFileLength = 0;
        try {
            if (app.jsonFileExists("movie")) {
                movieFileLength = app.fileLength("movie");
            }
        }catch (Exception ex){
            ex.getLocalizedMessage();
        }
        try {
            // Plain query before encryption; for example, code "A1", uid "U7" and a 2048-byte
            // cache give "A1*U7*mov*2048".
            String messageString  = activeCode + "*" + uid + "*mov*" + movieFileLength;
            String encryptedString = Global.aesEncrypt(messageString, secret1, secret2);
            // The ciphertext is Base64-encoded so it can follow "?" in the URL.
            encryptedString = app.base64EncodeUtf8(encryptedString);
            String urlString = checkUrl + "?" + encryptedString;
            // If encryption throws, no task starts and the screen stays as laid out.
            new FetchTask().execute(urlString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * At the top level (packId 102) back returns to Vod with the same extras. Below it, back jumps
     * straight to the top level rather than one level up. Left and right move carouselPosition
     * within 0..itemCount-1 and scroll to it. Returns false for every key, reporting it as not
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (packId == 102) {
                    Intent intent = new Intent(Movies_modern.this, Vod.class);
                    intent.putExtra("ACTIVECODE", activeCode);
                    intent.putExtra("UID", uid);
                    intent.putExtra("SERIAL", serial);
                    intent.putExtra("MODEL", model);
                    intent.putExtra("MSG", msg);
                    startActivity(intent);
                    finish();
                }else{
                    packId = 102;
                    new PopulateTask().execute(String.valueOf(packId));
                }
                break;
        }
        // The switch has no D-pad cases, so these checks run for every key after it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (carouselPosition > 0) {
                listView.smoothScrollToPosition(--carouselPosition);
            }

        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (carouselPosition < itemCount - 1) {
                listView.smoothScrollToPosition(++carouselPosition);
            }
        }
        return false;
    }
    /**
     * Installs the zoom effect, layout manager and adapter, starts on the second item when there
     * is more than one, and adds a centering scroll listener and a center-item listener. The
     * center-item listener replaces the RecyclerView key listener each time the center changes, so
     * Enter or D-pad center acts on the item currently in the middle.
     */
    private void setupCarousel(final RecyclerView recyclerView, CarouselLayoutManager carouselLayoutManager, final MovieAdapter adapter) {
        carouselLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        recyclerView.setLayoutManager(carouselLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // With a single item there is no index 1, so the start falls back to 0.
        if (itemCount == 1){
            carouselPosition = 0;
        }else{
            carouselPosition = 1;
        }
        recyclerView.smoothScrollToPosition(carouselPosition);
        // Snaps the nearest item to the center when scrolling stops.
        recyclerView.addOnScrollListener(new CenterScrollListener());
        carouselLayoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int adapterPosition) {
                // selectedIndex starts at -1, which no adapter position equals.
                if (selectedIndex != adapterPosition) {
                    // move the stored position one full cycle forward, keeping its remainder
                    final int position = adapter.positions[adapterPosition];
                    // itemCount here is the activity's field. Example with itemCount 5 and a
                    // stored 3: 3 % 5 = 3 and (3 / 5 + 1) * 5 = 5, giving 8; the next centering
                    // gives 3 + 10 = 13, so the value grows by itemCount each time.
                    adapter.positions[adapterPosition] = position % itemCount + (position / itemCount + 1) * itemCount;
                    // Triggers a rebind of the centered item.
                    adapter.notifyItemChanged(adapterPosition);
                    focusedPosition = adapterPosition;
                }
                // The listener captures adapterPosition, so replacing it on each change keeps
                // Enter tied to the centered item.
                recyclerView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                // Acting only on ACTION_DOWN keeps one press from being handled
                                // again on key up.
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    packId = Integer.parseInt(packIds[adapterPosition]);
                                    // Type "2" marks a container: its id becomes the new parent
                                    // and the carousel is rebuilt with its children; any other
                                    // type opens Movies_classic for that pack.
                                    if (types[adapterPosition].equals("2")) {
                                        new PopulateTask().execute(String.valueOf(packId));
                                    } else {
                                        // Besides the identity extras, SH, SK, SI and IP carry
                                        // whatever parseKeys stored in keyInfo during the last
                                        // fetch.
                                        Intent intent = new Intent(Movies_modern.this, Movies_classic.class);
                                        intent.putExtra("ACTIVECODE", activeCode);
                                        intent.putExtra("UID", uid);
                                        intent.putExtra("SERIAL", serial);
                                        intent.putExtra("MODEL", model);
                                        intent.putExtra("MSG", msg);
                                        intent.putExtra("S_TRAILER", "S_TRAILER");
                                        intent.putExtra("PACK_ID", String.valueOf(packId));
                                        intent.putExtra("PACK_NAME", packNames[adapterPosition]);
                                        intent.putExtra("SH", keyInfo.getSh());
                                        intent.putExtra("SK", keyInfo.getSk());
                                        intent.putExtra("SI", keyInfo.getSi());
                                        intent.putExtra("IP", keyInfo.getIp());
                                        Movies_modern.this.startActivity(intent);
                                    }
                                }
                        }
                        // Returning false lets other handlers still see the key.
                        return false;
                    }
                });
            }
        });
    }
    /**
     * Runs on the PopulateTask worker. Scans every b_mov entry and keeps those whose "parent"
     * equals parentId, also requiring "kids" to be "1" in mode "3", appending their fields to the
     * parallel lists. itemCount counts kept entries and is also the value stored in indexList, so
     * indexList runs 0..n-1. Example: parents 102, 5 and 102 with parentId "102" keep the first
     * and third as indices 0 and 1, and itemCount ends at 2. The lists must be empty on entry;
     * PopulateTask.onPreExecute clears them.
     */
    private void loadItems(final String parentId){

        try {
            itemCount = 0;
            // bMovArray is set by ParseMoviesTask before the first PopulateTask starts.
            for (JsonElement element: bMovArray) {
                JsonObject object = element.getAsJsonObject();
                if (modeList.equals("3")) {
                    boolean verify = object.get("parent").getAsString().equals(parentId) && object.get("kids").getAsString().equals("1");
                    if (verify) {
                        indexList.add(itemCount);
                        nameList.add(object.get("name").getAsString());
                        logoList.add(object.get("logo").getAsString());
                        idList.add(object.get("id").getAsString());
                        thumbList.add(object.get("thumb").getAsString());
                        typeList.add(object.get("type").getAsString());
                        parentList.add(object.get("parent").getAsString());
                        mainList.add(object.get("main").getAsString());
                        kidsList.add(object.get("kids").getAsString());
                    }else{
                        // continue also skips the itemCount increment, so only kept entries are
                        // counted.
                        continue;
                    }

                }else{
                    boolean verify = object.get("parent").getAsString().equals(parentId);
                    if (verify) {
                        indexList.add(itemCount);
                        nameList.add(object.get("name").getAsString());
                        logoList.add(object.get("logo").getAsString());
                        idList.add(object.get("id").getAsString());
                        thumbList.add(object.get("thumb").getAsString());
                        typeList.add(object.get("type").getAsString());
                        parentList.add(object.get("parent").getAsString());
                        mainList.add(object.get("main").getAsString());
                        kidsList.add(object.get("kids").getAsString());
                    }else{
                        continue;
                    }
                }
                itemCount++;
            }
        }catch (JsonParseException e){
        }

    }

    /**
     * Holds references to the activity arrays current at construction; PopulateTask builds a new
     * adapter each time, so an older adapter keeps its own arrays. The item count is the length of
     * positions.
     */
    private  final class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private String[] logos;
        private String[] packNames;
        private String[] packIds;
        private String[] thumbs;
        private String[] types;
        private String[] parents;
        private String[] mains;
        private String[] kidsFlags;
        public int itemCount;
        Integer[] positions;
        LayoutInflater inflater;
        MovieAdapter(Context context) {
            positions = Movies_modern.this.positions;
            logos = Movies_modern.this.logos;
            packNames = Movies_modern.this.packNames;
            packIds = Movies_modern.this.packIds;
            thumbs = Movies_modern.this.thumbs;
            types = Movies_modern.this.types;
            parents = Movies_modern.this.parents;
            mains = Movies_modern.this.mains;
            kidsFlags = Movies_modern.this.kidsFlags;
            itemCount = positions.length;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // positions is the activity's own array, so this resets it to 0..n-1 there too; the
            // bound is the activity's itemCount from the same loadItems run.
            for (int i=0;Movies_modern.this.itemCount> i;i++) {
                positions[i] = i;
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MovieViewHolder vh = ((MovieViewHolder) holder);
            vh.nameView.setText(packNames[position]);
            vh.idView.setText(packIds[position]);
            vh.thumbView.setText(thumbs[position]);
            vh.typeView.setText(types[position]);
            vh.parentView.setText(parents[position]);
            vh.mainView.setText(mains[position]);
            vh.kidsView.setText(kidsFlags[position]);
            Glide.with(context)
                    .load(logos[position])
                    .placeholder(R.drawable.logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(vh.logoView);
            vh.logoView.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root gets no layout parameters from the
            // RecyclerView.
            View view = inflater.inflate(R.layout.item_view_modern, null);
            return new MovieViewHolder(view);
        }
    }

    /**
     * Holds the views of one item; the text views receive the raw item fields and the logo is the
     * touch target.
     */
    public class MovieViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, idView, thumbView, typeView, parentView, mainView, kidsView;
        CircleImageView logoView;
        public MovieViewHolder(View convertView) {
            super(convertView);
            nameView = (TextView) convertView.findViewById(R.id.name);
            logoView = (CircleImageView) convertView.findViewById(R.id.logo);
            idView = (TextView) convertView.findViewById(R.id.id);
            thumbView = (TextView) convertView.findViewById(R.id.thumb);
            typeView = (TextView) convertView.findViewById(R.id.type);
            parentView = (TextView) convertView.findViewById(R.id.parent);
            mainView = (TextView) convertView.findViewById(R.id.main);
            kidsView = (TextView) convertView.findViewById(R.id.kids);
            // A tap on the logo does the same as Enter on the centered item: it descends into a
            // type "2" entry or opens Movies_classic. It reads the activity's current arrays at
            // getAdapterPosition().
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packId = Integer.parseInt(packIds[getAdapterPosition()]);
                    if (types[getAdapterPosition()].equals("2")) {
                        new PopulateTask().execute(String.valueOf(packId));
                    } else {
                        Intent intent = new Intent(Movies_modern.this, Movies_classic.class);
                        intent.putExtra("ACTIVECODE", activeCode);
                        intent.putExtra("UID", uid);
                        intent.putExtra("SERIAL", serial);
                        intent.putExtra("MODEL", model);
                        intent.putExtra("MSG", msg);
                        intent.putExtra("S_TRAILER", "S_TRAILER");
                        intent.putExtra("PACK_ID", String.valueOf(packId));
                        intent.putExtra("PACK_NAME", packNames[getAdapterPosition()]);
                        intent.putExtra("SH", keyInfo.getSh());
                        intent.putExtra("SK", keyInfo.getSk());
                        intent.putExtra("SI", keyInfo.getSi());
                        intent.putExtra("IP", keyInfo.getIp());
                        Movies_modern.this.startActivity(intent);
                    }
                }
            });
        }
    }
    /**
     * Hides the content and shows progress, runs fetchUrl off the UI thread, then picks the next
     * step. A null result from a network, decryption or format failure falls back to the cached
     * catalogue through ParseMoviesTask.
     */
    public class FetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... url) {
            return fetchUrl(url[0]);
        }

        @Override
        protected void onPreExecute() {
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null)
            {
                // Archive target in the files directory, named after the last path segment of the
                // update link.
                downloadedFile = new File(getApplicationContext().getFilesDir().getPath() + "/" + app.lastPathSegment(keyInfo.getLink()));
                try {
                    // Only the exact value "no" skips the download; any other value downloads. Any
                    // exception here also falls back to parsing the cache.
                    if (keyInfo.getUpdate().equals("no")) {
                        new ParseMoviesTask().execute();
                    } else {
                        new DownloadTask().execute(keyInfo.getLink());
                    }
                }catch (Exception ex){
                    new ParseMoviesTask().execute();
                }
            }else {
                new ParseMoviesTask().execute();
            }
        }
    }
    /**
     * Fetches the link into downloadedFile. A nonzero status from downloadToFile is treated as
     * success: the old movie.json is deleted and ExtractTask follows. Zero shows a toast and
     * parses the existing cache.
     */
    public class DownloadTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(String... address) {
            int downloadStatus =  app.downloadToFile(address[0], downloadedFile);
            if (downloadStatus != 0) {
                // Deleting here means that if unpacking then produces no movie.json,
                // ParseMoviesTask finds no file and the activity finishes.
                File cachedFile = new File( cacheDir+ "/movie.json");
                if (cachedFile.exists()) {
                    cachedFile.delete();
                }
                return 1;
            }else{
                return 0;
            }
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(result != 0){
                new ExtractTask().execute();
            }else{
                Toast.makeText(getBaseContext(), "Download Failed", Toast.LENGTH_SHORT).show();
                new ParseMoviesTask().execute();
            }
        }
    }
    /**
     * Unpacks the gzip tar archive into cacheDir on the worker thread; an IOException is only
     * printed. The archive is deleted afterwards whether or not unpacking succeeded, and parsing
     * runs next.
     */
    public class ExtractTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... file) {
            try {
                app.untarGz(downloadedFile, cacheDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            downloadedFile.delete();
            new ParseMoviesTask().execute();
            super.onPostExecute(result);
        }
    }

    /**
     * Reads movie.json through the application helpers and keeps data[0].c_movie and
     * data[0].b_mov, the array loadItems filters. Returns 1 on success and 0 when the file is
     * absent or malformed; on 0 the activity shows a toast and finishes. On success it reveals the
     * content and populates the carousel for the current packId.
     */
    public class ParseMoviesTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading) + "...");
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(String... op) {
            if (app.jsonFileExists("movie")) {
                try {
                    jsonParser = new JsonParser();
                    rootObject = jsonParser.parse(app.readJsonFile("movie")).getAsJsonObject();
                    dataArray = rootObject.getAsJsonArray("data");
                    firstItem = dataArray.get(0).getAsJsonObject();
                    cMovieArray = firstItem.getAsJsonArray("c_movie");
                    bMovArray = firstItem.getAsJsonArray("b_mov");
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
        protected void onPostExecute(Integer  success) {
            super.onPostExecute(success);
            if (success != 0) {
                contentLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                new PopulateTask().execute(String.valueOf(packId));
            }else{
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    /**
     * Rebuilds the carousel for the parent id given as its argument. The lists are cleared on the
     * UI thread before loadItems fills them in the background. onPostExecute converts them into
     * the activity arrays, builds a fresh adapter and layout manager, and focuses the list so
     * D-pad keys reach it.
     */
    public  class PopulateTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            indexList.clear();
            nameList.clear();
            logoList.clear();
            idList.clear();
            thumbList.clear();
            typeList.clear();
            parentList.clear();
            mainList.clear();
            kidsList.clear();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... op) {
            loadItems(op[0]);
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
                // The arrays must be replaced before the adapter is created, because its
                // constructor takes references to the activity's current arrays.
                positions = indexList.toArray(new Integer[indexList.size()]);
                logos = logoList.toArray(new String[logoList.size()]);
                packNames = nameList.toArray(new String[nameList.size()]);
                packIds = idList.toArray(new String[idList.size()]);
                thumbs = thumbList.toArray(new String[thumbList.size()]);
                types = typeList.toArray(new String[typeList.size()]);
                parents = parentList.toArray(new String[parentList.size()]);
                mains = mainList.toArray(new String[mainList.size()]);
                kidsFlags = kidsList.toArray(new String[kidsList.size()]);
                MovieAdapter adapter = new MovieAdapter(getBaseContext());
                listView = (RecyclerView) findViewById(R.id.list_horizontal);
                setupCarousel(listView, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), adapter);
                listView.requestFocus();

            super.onPostExecute(result);
        }
    }
}
