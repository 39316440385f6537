/*
 * Shows a horizontal carousel of movie categories taken from a locally cached JSON catalogue,
 * after first asking a server whether that catalogue must be refreshed. onCreate builds an
 * encrypted check request and starts FetchMoviesTask, whose decrypted reply fills serverInfo. The
 * reply decides whether the cached "movie" JSON is read directly or whether FetchMovieFileTask,
 * DownloadMoviesTask and LoadConfigTask run in a chain to download, unpack and parse a new
 * archive. Every successful path ends in PopulateListTask, which filters bannerArray by the
 * current parent id and rebuilds the adapter and carousel. Choosing an item of type "2" reloads
 * the carousel with that item's id as parent, any other type opens Movies_classic, and Back climbs
 * to parent 102 or leaves for Vod_main_2.
 */
package com.dratatix.smartx2;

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

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;

import config.ChannelConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import database.DatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.squareup.picasso.Picasso;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Movies_modern extends Activity {
	/**
	 * Compared with the newly centred position in setupCarousel; the shown code only gives it -1,
	 * so every centred position counts as a change.
	 */
	public static int selectedIndex=-1;
	/**
	 * Number of items kept by the last loadItems run; it bounds D-pad right moves and is the cycle
	 * length in the centre-change arithmetic.
	 */
	int itemCount;
	int focusedIndex;
	/**
	 * Carousel position that the left and right keys scroll to; setupCarousel resets it for each
	 * new list.
	 */
	int focusIndex=0;
	/**
	 * Array snapshots of the lists below, made on the UI thread once loading ends; the same index
	 * refers to the same item in every array.
	 */
	Integer[] indexes;
	RecyclerView list;
	String[] names;
	String[] ids;
	String[] logos;
	String[] thumbs;
	String[] types;
	String[] parents;
	String[] mains;
	String[] kids;
    
    SharedPreferences prefs;
    String modeList;
	/**
	 * Parallel lists filled by loadItems on a background thread and cleared before each load, so
	 * each list holds exactly one entry per matched item.
	 */
	ArrayList<Integer> indexList;
	ArrayList<String> nameList;
	ArrayList<String> logoList;
	ArrayList<String> idList;
	ArrayList<String> thumbList;
	ArrayList<String> typeList;
	ArrayList<String> parentList;
	ArrayList<String> mainList;
	ArrayList<String> kidsList;

    /**
     * Parent id used to filter bannerArray; 102 is the level at which Back leaves this screen
     * instead of going up.
     */
    int selectedPackId=102;
    TextView progressText;
    LinearLayout contentLayout;
    LinearLayout progressLayout;
    File movieFile;
    DatabaseHelper dbHelper;
    Global globalApp;
    File filesDir;
    ChannelConfig serverInfo;
    String keyOne, keyTwo;
    String deviceKey,deviceHash;
    /**
     * Static, so these values stay shared by all instances of the activity; they are set in
     * onCreate from the launching intent.
     */
    static String checkUrl;
    static String activeCode,uid,serial,model,message;
    String activationHash;
    String uidHash;
    /**
     * Parsed catalogue state written by whichever task reads the "movie" JSON; only bannerArray is
     * read by loadItems.
     */
    JsonParser jsonParser;
    JsonObject rootObject;
	JsonObject itemObject;
	JsonArray dataArray;
	JsonArray movieArray;
	JsonArray bannerArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_main_2);
        globalApp = (Global) getApplicationContext();
		try {
			globalApp.base64Decode(globalApp.getSecondaryUrlEncoded());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        filesDir = new File(getApplicationContext().getFilesDir().getPath());
        serverInfo = new ChannelConfig();
        Intent intent = getIntent();
		// getExtras() is dereferenced without a check, so this activity must be started with
		// extras or it throws here.
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		serial = intent.getExtras().getString("SERIAL");
		model = intent.getExtras().getString("MODEL");
		// The PACK_ID value is not stored, so the carousel starts at selectedPackId's initial 102.
		intent.getExtras().getString("PACK_ID");
        message = intent.getExtras().getString("MSG");
		try {
			// keyOne and keyTwo encrypt the outgoing check request; if hashing throws, the key
			// stays null and the error is only printed.
			keyOne = globalApp.hashSecondaryPath32();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			keyTwo = globalApp.hashSecondaryHost16();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// activationHash and uidHash are the pair later used to decrypt the server's reply in
		// FetchMoviesTask.
		activationHash = globalApp.hash32(activeCode);
		uidHash = globalApp.hash16(uid);
        // This key pair decrypts only the stored "CHECK" preference below.
        deviceKey = globalApp.hashKeyPart1_32();
        deviceHash = globalApp.hashKeyPart2_16();
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        try {
            // The stored endpoint is URL-decoded, then AES-decrypted; when the preference is
            // absent the default empty string goes through both steps.
            checkUrl = Global.aesDecrypt(URLDecoder.decode(sharedPreferences.getString("CHECK", ""), "UTF-8"), deviceKey, deviceHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        progressText = (TextView) findViewById(R.id.progress_text);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A value of "3" makes loadItems keep only entries whose kids field is "1"; the default
        // "1" keeps every child of the parent.
        modeList = prefs.getString("mode_list", "1");
        contentLayout = findViewById(R.id.movies_layout);
        progressLayout = findViewById(R.id.movies_progress);
		indexList = new ArrayList<Integer>();
		nameList = new ArrayList<String>();
		logoList = new ArrayList<String>();
		idList = new ArrayList<String>();
		thumbList = new ArrayList<String>();
		typeList = new ArrayList<String>();
		parentList = new ArrayList<String>();
		mainList = new ArrayList<String>();
		kidsList = new ArrayList<String>();
        dbHelper = new DatabaseHelper(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A failure to open the database is swallowed, and loading continues without it.
        try {
            dbHelper.open();
        } catch (Exception e) {
        }
        try {
            // The cached catalogue's size, or 0 when no cached file exists, becomes the last field
            // of the request.
            int fileLength=0;
            if(globalApp.jsonFileExists("movie")){
                fileLength = globalApp.jsonFileSize("movie");
            }
            try {
                // The plaintext takes the form code*uid*mov*size, e.g. ending "*mov*0" with no
                // cache; it is encrypted with keyOne/keyTwo and URL-encoded so it can follow "?"
                // as the query string.
                String encodedData = URLEncoder.encode(Global.aesEncrypt(activeCode + "*" + uid + "*mov*"+fileLength, keyOne, keyTwo), "UTF-8");
                new FetchMoviesTask().execute(checkUrl + "?" + encodedData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.getLocalizedMessage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // At parent 102, Back hands the identity extras to Vod_main_2 and finishes this activity;
        // below that level it resets to 102 and repopulates instead.
        if((keyCode==KeyEvent.KEYCODE_BACK)){
            if (selectedPackId == 102) {
                Intent intent = new Intent(Movies_modern.this, Vod_main_2.class);
                intent.putExtra("ACTIVECODE",activeCode);
                intent.putExtra("UID",uid);
                intent.putExtra("SERIAL",serial);
                intent.putExtra("MODEL",model);
                intent.putExtra("MSG",message);
                startActivity(intent);
                finish();
            }else{
                selectedPackId = 102;
                PopulateListTask task = new PopulateListTask();
                task.execute(new String[] {String.valueOf(selectedPackId)});
            }
        }
        // Before any list exists, focusIndex and itemCount are both 0, so neither guard passes and
        // the null list field is never touched.
        if((keyCode==KeyEvent.KEYCODE_DPAD_LEFT)){
            if(focusIndex>0){
                focusIndex = focusIndex-1;
                list.smoothScrollToPosition(focusIndex);
            }
        }
        if((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
            // With itemCount 5, right moves stop at position 4; the key is still reported as
            // unhandled.
            if(focusIndex<itemCount-1){
                focusIndex = focusIndex+1;
                list.smoothScrollToPosition(focusIndex);
            }
        }
        return false;
    }

	/**
	 * Sends the check request and records the server's decision in serverInfo; onPostExecute then
	 * picks between the cached catalogue and a fresh download.
	 */
	public class FetchMoviesTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams httpClientParams = httpClient.getParams();
                // The user agent is a random five-digit number followed by the CRC32 hex of the
                // activation code.
                int ua = globalApp.randomInt(10000, 99999);
                HttpProtocolParams.setUserAgent(httpClientParams, ua + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
                HttpGet getRequest = new HttpGet(params[0]);
                InputStream responseStream = httpClient.execute(getRequest).getEntity().getContent();
                String responseMovie;
                // A missing response body becomes an empty string, which still goes through
                // decoding and decryption.
                if (responseStream != null) {
                    responseMovie = globalApp.readStreamToString(responseStream);
                } else {
                    responseMovie = "";
                }
                // The reply is URL-decoded, decrypted with activationHash/uidHash and parsed into
                // serverInfo; any exception here is swallowed, leaving serverInfo unfilled.
                applyResponse(Global.aesDecrypt(URLDecoder.decode(responseMovie, "UTF-8"), activationHash, uidHash));
                this.publishProgress(responseMovie);
            } catch (Exception e) { }
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
            try {
            // The archive is saved in the files directory under the file name taken from the
            // server link; if no link was received, the exception falls through to the outer
            // catch.
            movieFile = new File(getApplicationContext().getFilesDir().getPath()+"/"+globalApp.fileNameFromPath(serverInfo.getLink()));
            // Only "no" keeps the cached catalogue; any other value starts the download chain.
            if(serverInfo.getUpdate().equals("no")) {
                try {
                    jsonParser = new JsonParser();
                    rootObject = jsonParser.parse(globalApp.readJsonFile("movie")).getAsJsonObject();
                    dataArray = rootObject.getAsJsonArray("data");
                    itemObject = dataArray.get(0).getAsJsonObject();
                    movieArray = itemObject.getAsJsonArray("c_movie");
                    bannerArray = itemObject.getAsJsonArray("b_mov");
                } catch (Exception e) {
                    // Without a readable cached catalogue there is nothing to show, so the
                    // activity closes.
                    finish();
                    return;
                }
                contentLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                PopulateListTask task = new PopulateListTask();
                task.execute(new String[]{String.valueOf(selectedPackId)});
            }else{
                FetchMovieFileTask fileTask = new FetchMovieFileTask();
                fileTask.execute(serverInfo.getLink());
            }
            }catch (Exception e){
                // Reached when serverInfo lacks a link or an update value, e.g. after a failed
                // check request; it falls back to the cached catalogue exactly as the "no" branch
                // does.
                try {
                    jsonParser = new JsonParser();
                    rootObject = jsonParser.parse(globalApp.readJsonFile("movie")).getAsJsonObject();
                    dataArray = rootObject.getAsJsonArray("data");
                    itemObject = dataArray.get(0).getAsJsonObject();
                    movieArray = itemObject.getAsJsonArray("c_movie");
                    bannerArray = itemObject.getAsJsonArray("b_mov");
                } catch (Exception e1) {
                    finish();
                    return;
                }
                contentLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                PopulateListTask task = new PopulateListTask();
                task.execute(new String[]{String.valueOf(selectedPackId)});
            }
		}
		
		@Override
		protected void onPreExecute() {
            // The progress panel stays visible until a populate step or a finish() ends the
            // loading chain.
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
    	/**
    	 * Expects {"data":[{...}]} with update, link, hash, sk, si and sh keys; a missing key
    	 * throws JSONException after the earlier setters have already run, and the error is
    	 * logged.
    	 */
    	private void applyResponse(String response) {
			if(response != null){
				try {
					JSONObject jsonObject = new JSONObject(response).getJSONArray("data").getJSONObject(0);
					serverInfo.setUpdate(jsonObject.getString("update"));
                    serverInfo.setLink(jsonObject.getString("link"));
					serverInfo.setHash(jsonObject.getString("hash"));
					serverInfo.setSk(jsonObject.getString("sk"));
					serverInfo.setSi(jsonObject.getString("si"));
					serverInfo.setSh(jsonObject.getString("sh"));
				} catch (JSONException e) {
					e.getLocalizedMessage();
                    Log.v("movie_error",e.getLocalizedMessage());
				}
			}
		}

	/**
	 * Downloads the archive named by serverInfo's link into movieFile; a result of 0 from
	 * downloadToFile is treated as failure.
	 */
	public class FetchMovieFileTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            if (globalApp.downloadToFile(params[0], movieFile) == 0)
                return null;
            // The old movie.json is deleted only after a successful download, so that unpacking
            // provides the new copy.
            File file = new File(filesDir, "/movie.json");
            if (file.exists()) {
                file.delete();
            }
            return "1";
        }
        @Override
        protected void onPostExecute(String s) {
            // On a failed download, LoadConfigTask still tries whatever movie.json remains in the
            // cache.
            if (s != null) {
                DownloadMoviesTask downloader = new DownloadMoviesTask();
                downloader.execute();
            } else {
                LoadConfigTask configTask = new LoadConfigTask();
                configTask.execute();
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            // One, two or three dots on the loading text mark the download, unpack and parse
            // stages.
            progressText.setText(getString(R.string.loading)+".");
            super.onPreExecute();
        }
    }

    /**
     * Unpacks the downloaded tar.gz archive into the files directory, which is where
     * readJsonFile("movie") then looks.
     */
    public class DownloadMoviesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                globalApp.extractTarGz(movieFile,filesDir);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return "1";
        }
        @Override
        protected void onPostExecute(String s) {
            // The archive is deleted whether or not unpacking succeeded; a failed unpack finishes
            // the activity.
            movieFile.delete();
            if (s != null) {
                LoadConfigTask configTask = new LoadConfigTask();
                configTask.execute();
            } else {
                finish();
            }
            super.onPostExecute(s);
        }
        @Override
        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading)+"..");
            super.onPreExecute();
        }
    }

    /**
     * Parses the cached "movie" JSON off the UI thread into the shared Gson fields; a null result
     * means parsing failed and closes the activity.
     */
    public class LoadConfigTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                jsonParser = new JsonParser();
                rootObject = jsonParser.parse(globalApp.readJsonFile("movie")).getAsJsonObject();
                dataArray = rootObject.getAsJsonArray("data");
                itemObject = dataArray.get(0).getAsJsonObject();
                movieArray = itemObject.getAsJsonArray("c_movie");
                bannerArray = itemObject.getAsJsonArray("b_mov");
            } catch (Exception e) {
                return null;
            }
            return "1";
        }
        @Override
        protected void onPostExecute(String s) {
            if (s == null) {
                finish();
                return;
            }
            contentLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            PopulateListTask task = new PopulateListTask();
            task.execute(new String[] {String.valueOf(selectedPackId)});
            super.onPostExecute(s);
        }
        @Override
        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading)+"...");
            super.onPreExecute();
        }
    }
	
    /**
     * onPreExecute clears the lists on the UI thread, loadItems fills them in the background, and
     * onPostExecute snapshots them and builds a fresh adapter.
     */
    public class PopulateListTask extends AsyncTask<String, String, String> {
    	
		@Override
		protected String doInBackground(String... params) {
			loadItems(params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			// The arrays must be built before the adapter, because the ItemAdapter constructor
			// reads these outer fields.
			indexes = indexList.toArray(new Integer[indexList.size()]);
			logos = logoList.toArray(new String[logoList.size()]);
			names = nameList.toArray(new String[nameList.size()]);
			ids = idList.toArray(new String[idList.size()]);
			thumbs = thumbList.toArray(new String[thumbList.size()]);
			types = typeList.toArray(new String[typeList.size()]);
			parents = parentList.toArray(new String[parentList.size()]);
			mains = mainList.toArray(new String[mainList.size()]);
			kids = kidsList.toArray(new String[kidsList.size()]);
			final ItemAdapter adapter = new ItemAdapter(getBaseContext());
	        list = (RecyclerView) findViewById(R.id.list_horizontal);
	        setupCarousel(list, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), adapter);
			// Focus goes to the list so that its key listener, installed on a centre change,
			// receives centre and Enter presses.
			list.requestFocus();
			super.onPostExecute(s);
		}
		
		@Override
		protected void onPreExecute() {
			indexList.clear();
			nameList.clear();
			logoList.clear();
			idList.clear();
			thumbList.clear();
			typeList.clear();
			parentList.clear();
			mainList.clear();;
			kidsList.clear();
			super.onPreExecute();
		}

	}
    
   
    /**
     * Keeps the bannerArray entries whose parent equals the given id, and adds their fields to the
     * parallel lists in catalogue order.
     */
    private void loadItems(String parent){
    	// itemCount rises only for kept entries, because continue skips the increment; with 3
    	// matches out of 10 entries, indexList is 0,1,2 and itemCount is 3.
    	itemCount = 0;
        try {
            for (JsonElement item : bannerArray) {
                JsonObject object = item.getAsJsonObject();
                if (modeList.equals("3")) {
                    if (object.get("parent").getAsString().equals(parent) && object.get("kids").getAsString().equals("1")) {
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
                }else{
                    if (object.get("parent").getAsString().equals(parent)) {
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
        } catch (JsonParseException e) {
        }
    }
    
    
    /**
     * Adapter over the array snapshots that exist when it is built; a later PopulateListTask
     * replaces the outer arrays and builds a new adapter, so an existing adapter keeps its own
     * data.
     */
    private final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private String[] names;
        private String[] logos;
        private String[] ids;
        private String[] thumbs;
        private String[] types;
        private String[] parents;
        private String[] mains;
        private String[] kids;
        Integer[] indexes;
        public int count;
        private Context context;
        LayoutInflater inflater;

        ItemAdapter(final Context context) {
            indexes = Movies_modern.this.indexes;
            logos = Movies_modern.this.logos;
            names = Movies_modern.this.names;
            ids = Movies_modern.this.ids;
            thumbs = Movies_modern.this.thumbs;
            types = Movies_modern.this.types;
            parents = Movies_modern.this.parents;
            mains = Movies_modern.this.mains;
            kids = Movies_modern.this.kids;
            // The item count is fixed at construction from the snapshot length.
            count = indexes.length;
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            int i = 0;
            // indexes[i] = i++ selects slot i before the increment, so slot 0 gets 0, slot 1 gets
            // 1, and so on; this repeats the values loadItems already stored.
            while (itemCount > i) {
                indexes[i] = i++;
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Positions index the parallel arrays directly, so each bound view shows one catalogue
            // entry.
            viewHolder.nameView.setText(names[position]);
            viewHolder.idView.setText(ids[position]);
            viewHolder.thumbView.setText(thumbs[position]);
            viewHolder.typeView.setText(types[position]);
            viewHolder.parentView.setText(parents[position]);
            viewHolder.mainView.setText(mains[position]);
            viewHolder.kidsView.setText(kids[position]);
            // Picasso shows the placeholder while the logo URL loads into the circular view.
            Picasso.with(context).load(logos[position]).placeholder(R.drawable.logo).into(viewHolder.logoView);
            viewHolder.logoView.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied.
            final View view = inflater.inflate(R.layout.item_view_modern, null);
            final ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        }
    }

    /**
     * Holds one carousel cell, whose fields are mostly hidden text views carrying the entry's
     * data; tapping the logo acts on the entry at the holder's adapter position.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        CircleImageView logoView;
        TextView nameView;
        TextView idView;
        TextView thumbView;
        TextView typeView;
        TextView parentView;
        TextView mainView;
        TextView kidsView;

        public ItemViewHolder(final View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.logoView = (CircleImageView) view.findViewById(R.id.logo);
            this.idView = (TextView) view.findViewById(R.id.id);
            this.thumbView = (TextView) view.findViewById(R.id.thumb);
            this.typeView = (TextView) view.findViewById(R.id.type);
            this.parentView = (TextView) view.findViewById(R.id.parent);
            this.mainView = (TextView) view.findViewById(R.id.main);
            this.kidsView = (TextView) view.findViewById(R.id.kids);
            this.logoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ids resolves to the activity's current arrays, not the adapter's copy, and
					// the id must parse as an integer.
					selectedPackId=Integer.parseInt(ids[getAdapterPosition()]);
					// Type "2" entries are folders, so the carousel reloads with their id as the
					// new parent; other types open Movies_classic for that pack.
					if(outerActivity().types[getAdapterPosition()].equals("2")){
						PopulateListTask task = new PopulateListTask();
						task.execute(new String[] {String.valueOf(selectedPackId)});
					}else{
						Intent intent=new Intent(Movies_modern.this,Movies_classic.class);
						intent.putExtra("ACTIVECODE",activeCode);
						intent.putExtra("UID",uid);
						intent.putExtra("SERIAL",serial);
						intent.putExtra("MODEL",model);
						intent.putExtra("MSG",message);
						intent.putExtra("S_TRAILER", "S_TRAILER");
						intent.putExtra("PACK_ID", String.valueOf(selectedPackId));
						intent.putExtra("PACK_NAME", outerActivity().names[getAdapterPosition()]);
						// The server values come from the serverInfo filled by the check request.
						intent.putExtra("SH", serverInfo.getSh());
						intent.putExtra("SK", serverInfo.getSk());
						intent.putExtra("SI", serverInfo.getSi());
						intent.putExtra("IP", serverInfo.getIp());
						startActivity(intent);
					}
				}
			});
        }

        final Movies_modern outerActivity() {
            return Movies_modern.this;
        }
    }
    
    
    /**
     * Attaches the zooming carousel layout and the adapter, centres an initial item, and installs
     * the centre-change handling that drives key selection.
     */
    private void setupCarousel(final RecyclerView list, final CarouselLayoutManager layoutManager, final ItemAdapter adapter) {
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
        // The initial focus is the second item unless only one exists; for example, itemCount 5
        // scrolls to position 1, and itemCount 0 also picks 1.
        focusIndex = itemCount == 1 ? 0 : 1;
        list.smoothScrollToPosition(focusIndex);
        // CenterScrollListener snaps the carousel so that one item sits at the centre after
        // scrolling.
        list.addOnScrollListener(new CenterScrollListener());
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(int position) {
                if (selectedIndex != position) {
                    // Advance the centred item's index by one full cycle, keeping its offset
                    final int index = adapter.indexes[position];
                    // With itemCount 4 and index 2, quotient is 0 and the new value is 6; on the
                    // next change, 6 gives quotient 1 and becomes 10, while index % itemCount
                    // stays 2.
                    final int quotient = index / itemCount;
                    adapter.indexes[position] = (quotient + 1) * itemCount + index % itemCount;
                    adapter.notifyItemChanged(position);
                    focusedIndex = position;
                }
                // A new key listener replaces the old one on every centre change, so centre and
                // Enter act on the position that is centred now.
                list.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // The ids and types used here are the activity's current arrays at the
                            // captured position.
                            selectedPackId = Integer.parseInt(ids[position]);
                            if (types[position].equals("2")) {
                                PopulateListTask task = new PopulateListTask();
                                task.execute(new String[]{String.valueOf(selectedPackId)});
                            } else {
                                Intent intent = new Intent(Movies_modern.this, Movies_classic.class);
                                intent.putExtra("ACTIVECODE",activeCode);
                                intent.putExtra("UID",uid);
                                intent.putExtra("SERIAL",serial);
                                intent.putExtra("MODEL",model);
                                intent.putExtra("MSG",message);
                                intent.putExtra("S_TRAILER", "S_TRAILER");
                                intent.putExtra("PACK_ID", String.valueOf(selectedPackId));
                                intent.putExtra("PACK_NAME", names[position]);
                                intent.putExtra("SH", serverInfo.getSh());
                                intent.putExtra("SK", serverInfo.getSk());
                                intent.putExtra("SI", serverInfo.getSi());
                                intent.putExtra("IP", serverInfo.getIp());
                                startActivity(intent);
                            }
                        }
                        // Returning false leaves the key event unconsumed, so other handlers still
                        // see it.
                        return false;
                    }
                });

            }
        });
    }
}
