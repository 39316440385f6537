/*
 * Shows a horizontal carousel of series packs, driven by a JSON catalogue cached on the device
 * under the name serie. On start it sends an encrypted check request carrying the activation code,
 * the uid and the cached catalogue size, and the decrypted reply fills a ChannelConfig that says
 * whether a new archive must be fetched. The steps are chained: FetchTask reads the cache directly
 * or runs FileDownloadTask, then DownloadTask, then DataLoadTask, each started from the previous
 * onPostExecute, and a catalogue that cannot be read closes the activity. PackLoadTask then
 * filters b_ser entries by parent id into parallel arrays, which the adapter and the click and key
 * handlers index by the same position. Pack id 101 is the root level; an entry whose affich is c
 * reloads the carousel with its children, other entries open Series_classic_3, and Back returns to
 * root and then leaves.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.hdodenhof.circleimageview.CircleImageView;

import h5.DatabaseHelper;

import j5.ChannelConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.squareup.picasso.Picasso;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose inner AsyncTasks share its fields; every callback except doInBackground runs on
 * the UI thread, and each task starts the next one from onPostExecute.
 */
public class Series_modern extends Activity {

    /**
     * Parallel arrays rebuilt by PackLoadTask: index i in each one describes the same pack, the
     * i-th child of the current packId in b_ser order.
     */
    String[] types;
    String[] packNames;
    String[] logos;
    String[] packIds;
    String[] affiches;
    String[] parents;
    String[] mains;
    String[] thumbs;
    /**
     * packId is the parent whose children are shown, starting at root 101; itemCount is the number
     * of those children, set by loadPacks and used for carousel bounds and position arithmetic.
     */
    int packId = 101, itemCount, selectedPosition;

    public static int lastPosition = -1;
    LinearLayout moviesLayout, moviesProgress;
    JsonParser jsonParser;
    JsonArray dataArray, cSerArray, bSerArray;
    /**
     * Copied from the launching intent and forwarded unchanged to the next screen; checkUrl is the
     * endpoint decrypted from shared preferences.
     */
    static String model, activeCode, uid, serial, msg, checkUrl;
    TextView progressText;
    RecyclerView horizontalList;
    Global global;
    File filesDir, cacheFile;
    /**
     * Filled by loadPacks on a background thread, then copied into the arrays above by
     * PackLoadTask.onPostExecute.
     */
    ArrayList<Integer> positionList;
    ArrayList<String> names, logoList, idList, thumbList, typeList, parentList, mainList, affichList;
    Integer[] positions;
    ChannelConfig settings;
    /**
     * Carousel index moved by the left and right keys, kept between 0 and itemCount - 1.
     */
    int currentIndex = 0;
    JsonObject rootObject;
    JsonObject firstItem;
    /**
     * Key and IV used to encrypt the outgoing check request.
     */
    String encKey, encIv;
    /**
     * Key and IV used to decrypt the check reply; they derive from the activation code and the
     * uid, not from fixed values.
     */
    String sigActive, sigUid;
    /**
     * Key and IV used to decrypt the stored CHECK preference.
     */
    String checkKey, checkIv;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_main_2);
        new DatabaseHelper(this);


        global = (Global) getApplicationContext();
        try {
            global.base64Decode(global.getSecondaryUrlEncoded());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        filesDir = new File(getApplicationContext().getFilesDir().getPath());
        settings = new ChannelConfig();


        final Intent intent = getIntent();
        // getExtras() is read without a null check, so the launching intent must carry extras.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");
        serial = intent.getExtras().getString("SERIAL");
        model = intent.getExtras().getString("MODEL");
        intent.getExtras().getString("PACK_ID");
        msg = intent.getExtras().getString("MSG");

        try {
            encKey = global.hashSecondaryPath32();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            encIv = global.hashSecondaryHost16();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        sigActive = global.hash32(activeCode);
        sigUid = global.hash16(uid);
        checkKey = global.hashKeyPart1_32();
        checkIv = global.hashKeyPart2_16();

        final SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs",
                MODE_PRIVATE);
        try {
            // CHECK is stored URL-encoded and encrypted; it is URL-decoded first, then
            // AES-decrypted with checkKey and checkIv.
            checkUrl = Global.aesDecrypt(java.net.URLDecoder.decode(sharedPreferences.getString("CHECK", ""), "UTF-8"), checkKey, checkIv);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        progressText = (TextView) findViewById(R.id.progress_text);
        moviesLayout = (LinearLayout) findViewById(R.id.movies_layout);
        moviesProgress = (LinearLayout) findViewById(R.id.movies_progress);


        PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());

        // Created once here; each PackLoadTask clears and reuses them for every level.
        positionList = new ArrayList<>();
        names = new ArrayList<>();
        logoList = new ArrayList<>();
        idList = new ArrayList<>();
        thumbList = new ArrayList<>();
        typeList = new ArrayList<>();
        parentList = new ArrayList<>();
        mainList = new ArrayList<>();
        affichList = new ArrayList<>();

        try {
            // The cached catalogue's size is sent as its version, 0 when no file exists yet.
            int version = 0;
            if (global.jsonFileExists("serie")){
                version = global.jsonFileSize("serie");
            }

            // Example: code A1, uid U9 and no cache give A1*U9*ser*0.
            String plain = activeCode + "*" + uid + "*ser*" + version;

            try {
                String encVar = Global.aesEncrypt(plain, encKey, encIv);
                // URL-encoded because the ciphertext becomes the whole query string of the GET.
                encVar = URLEncoder.encode(encVar, "UTF-8"); // versiune URL-safe

                // Starts the chain; all later loading happens in the tasks' callbacks.
                new FetchTask().execute(checkUrl + "?" + encVar);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        } catch (Exception ex) {
        }
    }
    /**
     * Sends the check request and chooses between the cached catalogue and a fresh download.
     */
    public class FetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            try {
                // Archive path in the files directory, named through fileNameFromPath from the
                // link the reply supplied.
                cacheFile = new File(getApplicationContext().getFilesDir()
                        .getPath()
                        + "/"
                        + global.fileNameFromPath(settings.getLink()));
                // Any exception in this block, including one from reading settings, lands in the
                // outer catch, which loads the cached catalogue the same way the no branch does.
                if (settings.getUpdate().equals("no")) {
                    try {
                        jsonParser = new JsonParser();

                        String jsonContent = global.readJsonFile("serie");

                        // Parse the JSON string
                        rootObject = jsonParser.parse(jsonContent).getAsJsonObject();

                        // Get data array from root object
                        dataArray = rootObject.getAsJsonArray("data");
                        // Only the first element of data is read; c_ser and b_ser both come from
                        // it.
                        firstItem = dataArray.get(0).getAsJsonObject();
                        cSerArray = firstItem.getAsJsonArray("c_ser");
                        bSerArray = firstItem.getAsJsonArray("b_ser");

                    } catch (Exception e) {
                        // Without a readable cache there is nothing to show, so the screen closes.
                        finish();
                        return;
                    }
                    // Shows the root level, since packId is still 101 at this point.
                    new PackLoadTask().execute(String.valueOf(packId));
                    moviesLayout.setVisibility(View.VISIBLE);
                    moviesProgress.setVisibility(View.GONE);
                } else {

                    // Any update value other than no downloads the reported link into cacheFile.
                    new FileDownloadTask().execute(settings.getLink());
                }
            } catch (Exception e) {
                // Fallback path, identical to the no branch above.
                try {
                    jsonParser = new JsonParser();

                    String jsonContent = global.readJsonFile("serie");

                    // Parse the JSON string
                    rootObject = jsonParser.parse(jsonContent).getAsJsonObject();

                    // Get data array from root object
                    dataArray = rootObject.getAsJsonArray("data");
                    firstItem = dataArray.get(0).getAsJsonObject();
                    cSerArray = firstItem.getAsJsonArray("c_ser");
                    bSerArray = firstItem.getAsJsonArray("b_ser");

                } catch (Exception ex) {
                    finish();
                    return;
                }
                new PackLoadTask().execute(String.valueOf(packId));
                moviesLayout.setVisibility(View.VISIBLE);
                moviesProgress.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Hides the carousel and shows progress until a catalogue is loaded.
            moviesLayout.setVisibility(View.GONE);
            moviesProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParameters = httpClient.getParams();
                // The user agent is a random number from the 10000 to 99999 range followed by the
                // CRC32 hex of the activation code.
                int randomNumber = global.randomInt(10000, 99999);
                HttpProtocolParams.setUserAgent(httpParameters, randomNumber + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
                HttpGet httpGet = new HttpGet(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                String response = "";
                if (is != null) {
                    response = global.readStreamToString(is);
                }

                // The reply is URL-decoded, decrypted with sigActive and sigUid, then parsed into
                // settings here on the background thread, before onPostExecute reads it.
                String decodedResponse = URLDecoder.decode(response, "UTF-8");
                String decryptedJson = Global.aesDecrypt(decodedResponse, sigActive, sigUid);
                parseUpdateInfo(decryptedJson);

                publishProgress(response);
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Downloads the catalogue archive to cacheFile; its result decides whether to extract or to
     * reuse the old cache.
     */
    public class FileDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            // null means the download failed while the old serie.json was kept, so DataLoadTask
            // loads that instead of extracting.
            if (result != null) {
                new DownloadTask().execute();
            } else {
                new DataLoadTask().execute();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // One dot per stage: one while downloading, two while extracting, three while parsing.
            progressText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // A return of 0 from downloadToFile is treated as failure.
            if (global.downloadToFile(params[0], cacheFile) == 0)
                return null;
            // The old catalogue is deleted only after a successful download, so a failed download
            // never loses the cached copy.
            File file = new File(filesDir + "/serie.json");
            if (file.exists()) {
                file.delete();
            }
            return "1";
        }
    }

    /**
     * Unpacks the downloaded tar.gz archive into the files directory.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            // The archive is deleted in both outcomes; only the extracted files stay.
            cacheFile.delete();
            if (result != null) {
                new DataLoadTask().execute();
            } else {
                // Extraction failed after the old serie.json had already been deleted, so the
                // screen closes.
                finish();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                global.extractTarGz(cacheFile, filesDir);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return "1";

        }
    }

    /**
     * Parses the serie catalogue from disk into the shared JSON fields, then shows the root level.
     */
    public class DataLoadTask extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * */
        @Override
        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading) + "...");
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            try {
                // Runs in the background and writes rootObject, dataArray, cSerArray and
                // bSerArray, which PackLoadTask reads later.
                jsonParser = new JsonParser();

                String jsonContent = global.readJsonFile("serie");

                // Parse the JSON string
                rootObject = jsonParser.parse(jsonContent).getAsJsonObject();

                // Get data array from root object
                dataArray = rootObject.getAsJsonArray("data");
                firstItem = dataArray.get(0).getAsJsonObject();
                cSerArray = firstItem.getAsJsonArray("c_ser");
                bSerArray = firstItem.getAsJsonArray("b_ser");

            } catch (Exception e) {
                // null marks a missing or malformed file; onPostExecute then finishes the
                // activity.
                return null;
            }
            return "1";
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            if (file_url == null) {
                finish();
                return;
            }
            moviesLayout.setVisibility(View.VISIBLE);
            moviesProgress.setVisibility(View.GONE);
            // Loads the level for the current packId, which is 101 on first load.
            new PackLoadTask().execute(String.valueOf(packId));
            super.onPostExecute(file_url);
        }

    }

    /**
     * Fills settings from data[0] of the decrypted reply, one key at a time in this order. A
     * missing key stops the sequence there: without hash, update and link are set but hash, sk, si
     * and sh are not. JSON errors are ignored.
     */
    private void parseUpdateInfo(String decryptedJson) {
        if (decryptedJson == null) return;
        try {
            JSONObject root = new JSONObject(decryptedJson);
            JSONObject data0 = root.getJSONArray("data").getJSONObject(0);

            String s;
            s = data0.getString("update"); settings.setUpdate(s);
            s = data0.getString("link");   settings.setLink(s);
            s = data0.getString("hash");   settings.setHash(s);
            s = data0.getString("sk");     settings.setSk(s);
            s = data0.getString("si");     settings.setSi(s);
            s = data0.getString("sh");     settings.setSh(s);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Attaches the adapter with a zooming carousel layout, picks the starting item and installs
     * the center-change handler that drives selection.
     */
    private void setupCarousel(RecyclerView recyclerView, CarouselLayoutManager layoutManager, SerieAdapter adapter) {
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Starts centered on index 1 when there are two or more items, else on 0.
        currentIndex = itemCount == 1 ? 0 : 1;
        recyclerView.smoothScrollToPosition(currentIndex);
        recyclerView.addOnScrollListener(new CenterScrollListener());
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(int position) {
                // Each new center adds itemCount to that slot's value while keeping its remainder:
                // with itemCount 4 and value 2, ((2 / 4) + 1) * 4 + 2 % 4 = 6.
                if (lastPosition != position) {
                    final int pos = adapter.itemPositions[position];
                    adapter.itemPositions[position] = ((pos / itemCount) + 1) * (itemCount) + (pos % itemCount);
                    adapter.notifyItemChanged(position);
                    selectedPosition=position;
                }

                // The key listener is replaced on every center change, so Enter or DPAD center
                // acts on the item now centered, captured here as position.
                recyclerView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // The non-short-circuit | and & evaluate both sides, but the result
                        // matches || and &&.
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER | keyCode == KeyEvent.KEYCODE_ENTER) & keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            packId = Integer.parseInt(packIds[position]);
                            // affich equal to c makes this id the new parent and reloads the
                            // carousel with its children; any other entry opens Series_classic_3
                            // with the pack and the config values.
                            if (affiches[position].equals("c")) {
                                new PackLoadTask().execute(String.valueOf(packId));
                            } else {
                                Intent intent = new Intent(Series_modern.this,
                                        Series_classic_3.class);
                                intent.putExtra("ACTIVECODE", activeCode);
                                intent.putExtra("UID", uid);
                                intent.putExtra("SERIAL", serial);
                                intent.putExtra("MODEL", model);
                                intent.putExtra("MSG", msg);
                                intent.putExtra("PACK_ID", String.valueOf(packId));
                                intent.putExtra("PACK_NAME", packNames[position]);
                                intent.putExtra("SH", settings.getSh());
                                intent.putExtra("SK", settings.getSk());
                                intent.putExtra("SI", settings.getSi());
                                intent.putExtra("IP", settings.getIp());
                                startActivity(intent);
                            }
                        }
                        // Returns false, so the key is not consumed here and can still reach
                        // onKeyDown.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Binds one carousel card per pack of the current level.
     */
    private final class SerieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        Integer[] itemPositions;
        /**
         * These shadow the activity's arrays and keep the references held at construction, so a
         * later PackLoadTask that assigns new arrays leaves this adapter unchanged.
         */
        private String[] logos, packNames, packIds, thumbs, types, parents, mains, affiches;
        LayoutInflater inflater;
        public int itemCount;

        SerieAdapter(Context context) {
            // Same array object as positions, so writes through itemPositions also change
            // positions.
            this.itemPositions = positions;
            this.logos = Series_modern.this.logos;
            this.packNames = Series_modern.this.packNames;
            this.packIds = Series_modern.this.packIds;
            this.thumbs = Series_modern.this.thumbs;
            this.types = Series_modern.this.types;
            this.parents = Series_modern.this.parents;
            this.mains = Series_modern.this.mains;
            this.affiches = Series_modern.this.affiches;
            this.itemCount = positions.length;
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Sets each slot to its own index; the activity's itemCount equals positions.length
            // after loadPacks.
            for (int i = 0; Series_modern.this.itemCount > i; i++) {
                this.itemPositions[i] = i;
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.nameView.setText(packNames[position]);
            itemViewHolder.idView.setText(packIds[position]);
            itemViewHolder.thumbView.setText(thumbs[position]);
            itemViewHolder.typeView.setText(types[position]);
            itemViewHolder.parentView.setText(parents[position]);
            itemViewHolder.mainView.setText(mains[position]);
            itemViewHolder.affichView.setText(affiches[position]);
            // Picasso shows R.drawable.logo until the image at the logo URL loads.
            Picasso.with(context).load(logos[position]).placeholder(R.drawable.logo).into(itemViewHolder.logoView);
            itemViewHolder.logoView.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_view_modern_serie, null);
            ItemViewHolder mvh = new ItemViewHolder(v);
            return mvh;
        }
    }

    //View Holder
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * One view per pack field; the texts are bound from the adapter's arrays.
         */
        TextView nameView, idView, thumbView, typeView, parentView, mainView, affichView;
        CircleImageView logoView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            logoView = (CircleImageView) itemView.findViewById(R.id.logo);
            idView = (TextView) itemView.findViewById(R.id.id);
            thumbView = (TextView) itemView.findViewById(R.id.thumb);
            typeView = (TextView) itemView.findViewById(R.id.type);
            parentView = (TextView) itemView.findViewById(R.id.parent);
            mainView = (TextView) itemView.findViewById(R.id.main);
            affichView = (TextView) itemView.findViewById(R.id.affich);
            // A click on the logo repeats the Enter handling from setupCarousel, but it reads
            // getAdapterPosition() at click time and indexes the activity's current arrays.
            logoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    packId = Integer.parseInt(packIds[getAdapterPosition()]);
                    if (affiches[getAdapterPosition()].equals("c")) {
                        new PackLoadTask().execute(String.valueOf(packId));
                    } else {
                        Intent intent = new Intent(Series_modern.this,
                                Series_classic_3.class);
                        intent.putExtra("ACTIVECODE", activeCode);
                        intent.putExtra("UID", uid);
                        intent.putExtra("SERIAL", serial);
                        intent.putExtra("MODEL", model);
                        intent.putExtra("MSG", msg);
                        intent.putExtra("PACK_ID", String.valueOf(packId));
                        intent.putExtra("PACK_NAME", packNames[getAdapterPosition()]);
                        intent.putExtra("SH", settings.getSh());
                        intent.putExtra("SK", settings.getSk());
                        intent.putExtra("SI", settings.getSi());
                        intent.putExtra("IP", settings.getIp());
                        startActivity(intent);
                    }
                }
            });

        }
    }

    /**
     * Rebuilds the carousel for the pack id passed in, replacing the previous adapter.
     */
    public class PackLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Lists are cleared on the UI thread before loadPacks refills them in the background.
            positionList.clear();
            names.clear();
            logoList.clear();
            idList.clear();
            thumbList.clear();
            typeList.clear();
            parentList.clear();
            mainList.clear();
            affichList.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            loadPacks(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String res) {

            // Arrays are rebuilt from the lists, and a new adapter and layout manager are attached
            // each time.
            positions = positionList.toArray(new Integer[positionList.size()]);
            logos = logoList.toArray(new String[logoList.size()]);
            packNames = names.toArray(new String[names.size()]);
            packIds = idList.toArray(new String[idList.size()]);
            thumbs = thumbList.toArray(new String[thumbList.size()]);
            types = typeList.toArray(new String[typeList.size()]);
            parents = parentList.toArray(new String[parentList.size()]);
            mains = mainList.toArray(new String[mainList.size()]);
            affiches = affichList.toArray(new String[affichList.size()]);


            SerieAdapter adapter = new SerieAdapter(getBaseContext());

            horizontalList = (RecyclerView) findViewById(R.id.list_horizontal);
            CarouselLayoutManager llm = new CarouselLayoutManager(RecyclerView.HORIZONTAL, false);
            setupCarousel(horizontalList, llm, adapter);
            // Focus goes to the list so that D-pad keys reach it.
            horizontalList.requestFocus();
            super.onPostExecute(res);
        }

    }

    /**
     * Keeps every b_ser entry whose parent equals the given id, compared as strings; for 101,
     * three matches give positions 0, 1 and 2 and leave itemCount at 3. The parameter hides the
     * packId field.
     */
    private void loadPacks(String packId) {
        try {
            itemCount = 0;
            for (JsonElement item : bSerArray) {
                JsonObject pack = item.getAsJsonObject();
                String parentPackId = pack.get("parent").getAsString();

                if (parentPackId.equals(packId)) {
                    positionList.add(itemCount);
                    names.add(pack.get("name").getAsString());
                    logoList.add(pack.get("logo").getAsString());
                    idList.add(pack.get("id").getAsString());
                    thumbList.add(pack.get("thumb").getAsString());
                    typeList.add(pack.get("type").getAsString());
                    parentList.add(pack.get("parent").getAsString());
                    mainList.add(pack.get("main").getAsString());
                    affichList.add(pack.get("affich").getAsString());
                    itemCount++;
                }
            }
        } catch (JsonParseException ignore) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At root, Back opens Vod_main_2 with the same credentials and closes this screen; at
            // any deeper level it jumps straight to root, not one level up.
            if (packId == 101) {
                Intent intent = new Intent(Series_modern.this,
                        Vod_main_2.class);
                intent.putExtra("ACTIVECODE", activeCode);
                intent.putExtra("UID", uid);
                intent.putExtra("SERIAL", serial);
                intent.putExtra("MODEL", model);
                intent.putExtra("MSG", msg);
                startActivity(intent);
                finish();
            } else {
                packId = 101;
                new PackLoadTask().execute(String.valueOf(packId));
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left and right step currentIndex within the item range, so scrolling never goes past
            // either end.
            if (currentIndex > 0) {
                currentIndex--;
                horizontalList.smoothScrollToPosition(currentIndex);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (currentIndex < itemCount - 1) {
                currentIndex++;
                horizontalList.smoothScrollToPosition(currentIndex);
            }
        }


        // Returns false for every key, marking none as consumed here.
        return false;
    }
}
