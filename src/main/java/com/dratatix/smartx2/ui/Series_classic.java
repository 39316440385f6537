/*
 * Runs a full-screen browser with three levels: series, then seasons, then episodes.
 * CatalogLoadTask reads a catalog JSON once into catalogEntries. The series, recent, search and
 * season tasks each filter that array by its "parent" field into the list behind a SeriesAdapter,
 * while the "Still for watching" tab reads the local database instead. Clicking a type "1" series
 * or a season sends an encrypted request, then EpisodesDownloadTask, EpisodesParseTask and
 * EpisodesLoadTask run as a chain to download, save, parse and list the episodes. Which of four
 * layouts are visible records the current level, and the back key uses that to step up one level.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import app.adapters.GenreRecyclerAdapter;
import app.adapters.SeriesAdapter;
import app.adapters.VodAdapter;

import app.db.IptvDatabaseHelper;

import models.Channel;
import models.GenreItem;
import models.SeriesItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the genre adapter's click callback, so taps on the three fixed tabs at the top come
 * back to onItemClick in this activity.
 */
public class Series_classic extends Activity implements GenreRecyclerAdapter.OnItemClickListener{

	/**
	 * Row count of the last watched-series cursor. Written by WatchedSeriesLoadTask.
	 */
	int cursorCount;

	/**
	 * Rows behind episodeAdapter, filled by EpisodesLoadTask and sorted there. PlayerLaunchTask
	 * reads this list by the clicked row's position, so its order must stay the same as the order
	 * the list view shows.
	 */
	ArrayList<Channel> episodeItems;

	/**
	 * Set when D-pad selection moves in the series and season lists. They track the highlighted
	 * row, which can differ from the row that was last clicked.
	 */
	public int selectedSeriesIndex, selectedSeasonIndex;

	/**
	 * Shared backing list of seriesAdapter. SeriesLoadTask, RecentSeriesLoadTask, SeriesSearchTask
	 * and WatchedSeriesLoadTask each replace its contents, so the series list always shows
	 * whichever of them finished last.
	 */
	ArrayList<SeriesItem> seriesItems;
	/**
	 * Backing list of seasonAdapter. SeasonLoadTask clears and refills it with the catalog entries
	 * whose parent is the clicked series id.
	 */
	ArrayList<SeriesItem> seasonItems;

	RecyclerView genresRecycler;
	GenreRecyclerAdapter genresAdapter;
	/**
	 * Holds the three fixed tabs built in onCreate. Their ids are the keys that onItemClick uses
	 * to choose a load task.
	 */
	ArrayList<GenreItem> genreItems;

	/**
	 * The tab view tapped last. onItemClick ignores a second tap on the same view and stops the
	 * bounce animation of the previous one.
	 */
	View lastClickedView = null;

	/**
	 * Local database used for the watched-series tab and for the watched marker and progress shown
	 * on each episode row.
	 */
	IptvDatabaseHelper dbHelper;

	/**
	 * Application object that supplies the hashing, Base64, AES, file-reading and random helpers
	 * used throughout this activity.
	 */
	Global app;

	JsonParser jsonParser;
	/**
	 * Root object of the parsed catalog file. Only its "b_ser" array is kept, in catalogEntries.
	 */
	JsonObject jsonRoot;
	/**
	 * Catalog array read once by CatalogLoadTask. Every series, season and search task filters
	 * this same array by its "parent" field.
	 */
	JsonArray catalogEntries;

	/**
	 * Parsed contents of episodes.json, written by EpisodesParseTask.
	 */
	JSONObject episodesJson;
	/**
	 * The "data" array of episodes.json. EpisodesParseTask writes it and EpisodesLoadTask reads
	 * it, and the task chain guarantees that the write happens before the read.
	 */
	JSONArray episodesArray;

	/**
	 * App files directory. episodes.json is written to it and deleted from it.
	 */
	File filesDir;

	/**
	 * Detail pane fields. The selection listeners and the onPostExecute of each load task
	 * overwrite them with the highlighted or first row.
	 */
	TextView movieNameText, rateText, actorsText, bouquetText, descriptionText, addedAtText;
	/**
	 * The five stars that showRating fills according to the 0 to 10 rating.
	 */
	ImageView ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;


	ImageView logoImage;

	SeriesAdapter seriesAdapter, seasonAdapter;
	VodAdapter episodeAdapter;

	/**
	 * Fields of the level whose episodes are being listed. For a type "1" series they come from
	 * the series itself; otherwise they come from the clicked season. They are sent to the player
	 * as the GLOBAL_PACK_* extras.
	 */
	public String selectedPackId, selectedPackName, selectedPackLogo , selectedPackParent, selectedPackType , selectedPackMain,selectedPackAffich,selectedPackRate, selectedPackDescription,selectedPackActors, selectedPackThumb;
	/**
	 * Fields of the series last clicked in the series list. They are set on every click before the
	 * type check, so they stay the series even when a season is clicked later. They are sent as
	 * the GLOBAL_PACK_*_TOP extras.
	 */
	public String topPackId, topPackName, topPackLogo , topPackParent, topPackType , topPackMain,topPackAffich,topPackRate, topPackDescription,topPackActors, topPackThumb;

	/**
	 * Static, so the values taken from the launching intent are shared with every instance of this
	 * class.
	 */
	static String packId, packName;
	/**
	 * secretKey and secretIv come from the SK and SI extras and are hashed into aesKey and aesIv.
	 * cipherKey1 and cipherKey2 are decrypted from preferences and hashed into cipherKey and
	 * cipherIv. episodesUrl is the base of every episode request.
	 */
	static String secretKey, secretIv, ipAddress, cipherKey1, cipherKey2, episodesUrl;
	static String userId;
	/**
	 * Prefix placed in front of each episode's encrypted link string. It is also forwarded to the
	 * player as the SH extra.
	 */
	static String sharedHeader;

	/**
	 * Overlays shown while the series, season and episode tasks run. Each task hides its own
	 * overlay again in onPostExecute.
	 */
	RelativeLayout seriesProgress, seasonProgress, episodesProgress;

	/**
	 * The visibility of these four layouts is the only record of which level is showing. onKeyDown
	 * reads episodesLayout and seasonLayout to decide where back goes, so every handler sets all
	 * of them together.
	 */
	LinearLayout movieSeasonEpisodesLayout, seasonLayout, descriptionLayout, episodesLayout;

	ListView seriesList, seasonList, episodesList;

	LinearLayout genreContainer;

	Cursor cursor;

	SearchView searchView;

	/**
	 * Last query text longer than two characters, passed to SeriesSearchTask.
	 */
	String searchQuery = "";
	/**
	 * Copy of packId. All three tabs use it as the parent id when filtering the catalog.
	 */
	String seriesPackId;

	/**
	 * Cached when a series row is highlighted, so that highlighting a season can show the series
	 * name followed by the season name. "Undefined" is used when the row cannot be read.
	 */
	String selectedSeriesName = "";
	String selectedSeriesActors = "";

	/**
	 * Set to 2 by SeasonLoadTask and to 3 by EpisodesLoadTask.
	 */
	int loadMode;

	/**
	 * Taken from the ACTIVECODE extra. It goes into the episode request text, each episode link's
	 * plaintext and the request checksum, and it replaces "xxxx" in a link before playback.
	 */
	public static String activationCode;


	
    /**
     * Rating last parsed from a row. It falls back to 0 when the rate text is missing or not a
     * number, which makes showRating show the placeholder text and five empty stars.
     */
    float rating;

	/**
	 * aesKey/aesIv sign the episode stream links. cipherKey/cipherIv encrypt episode requests and
	 * decrypt their replies. prefsKey/prefsIv only unlock the stored preference values.
	 */
	String  aesKey, aesIv,  prefsKey, prefsIv, cipherKey, cipherIv;

	/**
	 * Bounce animation that onItemClick plays on the tapped genre tab.
	 */
	Animation bounceAnimation;
	
	/**
	 * Builds the screen, reads the launch extras, derives the keys, starts loading the catalog and
	 * wires the list, search and key handlers. The keys are set before any request can be made,
	 * because requests only start from clicks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.series_classic);



		bounceAnimation =  AnimationUtils.loadAnimation	(this, R.anim.bounce);
		// The cast only succeeds when the application class is Global. Every helper call below
		// goes through this object.
		app = (Global) getApplicationContext();

		dbHelper = new IptvDatabaseHelper(this);

		genresRecycler = (RecyclerView) findViewById(R.id.recycle_view_genres);
		genreItems = new ArrayList<>();

		genreContainer = (LinearLayout) findViewById(R.id.right);

		movieSeasonEpisodesLayout = (LinearLayout)findViewById(R.id.lin_movie_season_episodes);
		LinearLayout seriesLayout = (LinearLayout)findViewById(R.id.lin_serie);
		seasonLayout = (LinearLayout)findViewById(R.id.lin_season);
		descriptionLayout = (LinearLayout)findViewById(R.id.lin_movie_desc);
		episodesLayout = (LinearLayout)findViewById(R.id.lin_movie_episodes);

		searchView = (SearchView)findViewById(R.id.movies_search);

		episodesList = (ListView)findViewById(R.id.listview_episodes);
		seriesList = (ListView) findViewById(R.id.listview_series);
		seasonList = (ListView) findViewById(R.id.listview_season);

		movieNameText = (TextView)findViewById(R.id.movie_name);
		rateText = (TextView)findViewById(R.id.movie_rate_number);
		actorsText = (TextView)findViewById(R.id.movie_actors);
		bouquetText = (TextView)findViewById(R.id.movie_bouq);
		descriptionText = (TextView)findViewById(R.id.movie_desc);
		addedAtText = (TextView)findViewById(R.id.movie_added_at);

		logoImage = (ImageView)findViewById(R.id.logo);

		ratingStar1 = (ImageView)findViewById(R.id.movie_rating_star_01);
		ratingStar2 = (ImageView)findViewById(R.id.movie_rating_star_02);
		ratingStar3 = (ImageView)findViewById(R.id.movie_rating_star_03);
		ratingStar4 = (ImageView)findViewById(R.id.movie_rating_star_04);
		ratingStar5 = (ImageView)findViewById(R.id.movie_rating_star_05);
		
       	 Context context = getApplicationContext();
     	this.filesDir = new  File(context.getFilesDir().getPath());
		
		Intent myIntent = getIntent();
		// getExtras() is called on every line, so the activity must be started with extras. A
		// launch without them throws NullPointerException here.
		activationCode = myIntent.getExtras().getString("ACTIVECODE");
		userId = myIntent.getExtras().getString("UID");
		myIntent.getExtras().getString("SERIAL");
		myIntent.getExtras().getString("MODEL");
		packId = myIntent.getExtras().getString("PACK_ID");
		myIntent.getExtras().getString("MSG");
		packName = myIntent.getExtras().getString("PACK_NAME");
		sharedHeader = myIntent.getExtras().getString("SH");
		secretKey = myIntent.getExtras().getString("SK");
		secretIv = myIntent.getExtras().getString("SI");
		ipAddress = myIntent.getExtras().getString("IP");

		seriesProgress = (RelativeLayout) findViewById(R.id.progressbar_serie);
		seasonProgress = (RelativeLayout) findViewById(R.id.progressbar_seasson);
		episodesProgress = (RelativeLayout) findViewById(R.id.progressbar_episodes);

		// Copied once from packId. The tabs and the first load filter by this value, while search
		// passes packId itself; the two are always equal.
		seriesPackId = packId;

		bouquetText.setText(packName);


		seriesItems = new ArrayList<SeriesItem>();
		seasonItems = new ArrayList<SeriesItem>();
		episodeItems = new ArrayList<Channel>();

		// seriesItems is passed in here, and the tasks notify this adapter after they change that
		// same list.
		seriesAdapter = new SeriesAdapter (Series_classic.this, R.layout.row_series, seriesItems);
		seriesList.setAdapter(seriesAdapter);

		// Selecting the TextView is what lets a marquee-ellipsized title scroll.
		movieNameText.setSelected(true);

		// The ids "0", "1" and "2" are matched by onItemClick; changing them here breaks that
		// dispatch.
		genreItems.add(new GenreItem("0", "All Series"));
		genreItems.add(new GenreItem("1",  "Recently added"));
		genreItems.add(new GenreItem("2",  "Still for watching"));

		// Passing this activity registers it as the tap listener for the tabs.
		genresAdapter = new GenreRecyclerAdapter(genreItems, getBaseContext() , this);
		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false);


		// The divider is a 1x1 drawable with both gradient stops set to the same color, so it
		// draws as a thin flat line between the tabs.
		DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(genresRecycler.getContext() , DividerItemDecoration.VERTICAL);

		GradientDrawable gDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] {0xFFF7F7F7, 0xFFF7F7F7});
		gDrawable.setSize(1, 1);
		mDividerItemDecoration.setDrawable(gDrawable);
		genresRecycler.addItemDecoration(mDividerItemDecoration);
		genresRecycler.setLayoutManager(horizontalLayoutManager);
		genresRecycler.setItemAnimator(new DefaultItemAnimator());

		genresRecycler.setAdapter(genresAdapter);

		// Each secret is hashed with SHA-256 and written as 64 hex characters. The first 32
		// characters become the key string and the first 16 the IV string, both lowercased. If SK
		// or SI is missing, both stay null.
		if (secretKey != null && secretIv != null) {
		aesKey = app.toHexString(app.sha256Bytes(secretKey)).substring(0, 32).toLowerCase();
		aesIv = app.toHexString(app.sha256Bytes(secretIv)).substring(0, 16).toLowerCase();
		}

		// These values only unlock the preference entries read below. They are derived by Global
		// without using the intent extras.
		prefsKey = app.deriveKeyFromTokenG();
		prefsIv = app.deriveIvFromTokenH();


		// Every value read from this preference file is stored as Base64 of encrypted text. Each
		// one is decoded without line wrapping, then decrypted with prefsKey and prefsIv.
		SharedPreferences prefs = this.getSharedPreferences("MyPrefsNew", MODE_PRIVATE);

		 try {
			// EPS gives the episode URL, and K1 and K2 give the seeds for cipherKey and cipherIv.
			// Only UnsupportedEncodingException is caught, and the AUTH result is not kept.
			episodesUrl =Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("EPS", "")),prefsKey,prefsIv);
			Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("AUTH", "")),prefsKey,prefsIv);
			cipherKey1 =Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("K1", "")),prefsKey,prefsIv);
			cipherKey2 =Global.aesDecrypt(app.base64DecodeNoWrap(prefs.getString("K2", "")),prefsKey,prefsIv);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		try {
			// cipherKey and cipherIv are hashed from K1 and K2 in separate try blocks, so one
			// failing does not stop the other.
			cipherKey = app.hashLower32(cipherKey1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			cipherIv = app.hashLower16(cipherKey2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Started before the listeners are attached. Its onPostExecute runs on the main thread and
		// cannot run until onCreate returns, so the handlers are in place before any list fills.
		new CatalogLoadTask().execute();

		// D-pad highlight on a series shows its details and closes the season and episode panes,
		// without loading anything.
		seriesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				descriptionLayout.setVisibility(View.VISIBLE);
				movieSeasonEpisodesLayout.setVisibility(View.GONE);
				seasonLayout.setVisibility(View.GONE);
				episodesLayout.setVisibility(View.GONE);

				selectedSeriesIndex=position;


				try {
					// Parsing throws for an empty or non-numeric rate. The catch turns that into
					// 0, which shows the placeholder.
					rating = Float.parseFloat(seriesItems.get(position).getRate());
					showRating(rating);
				} catch (Exception e) {
					rating = 0;
					showRating(rating);
				}

				try {
					selectedSeriesName = seriesItems.get(position).getName();
					movieNameText.setText(seriesItems.get(position).getName());
				} catch (Exception e) {
					movieNameText.setText("Undefined");
					selectedSeriesName = "Undefined";
				}

				try {
					selectedSeriesActors = seriesItems.get(position).getActors();
					actorsText.setText(seriesItems.get(position).getActors());
				} catch (Exception e) {
					actorsText.setText("Undefined");
					selectedSeriesActors = "Undefined";
				}

				descriptionText.setText(seriesItems.get(position).getDescription());

				try {
					// Keeps the first 10 characters of added_at. A shorter or missing value throws
					// here and leaves the previous date text on screen.
					addedAtText.setText(seriesItems.get(position).getAddedAt().substring(0,10));
				} catch (Exception e) {
					e.getLocalizedMessage();

				}

				// The logo is loaded with the logo_out placeholder, and Glide caches it on disk.
				Glide.with(getBaseContext()).load(seriesItems.get(position).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoImage);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Clicking a series opens either its episodes or its seasons, depending on its type.
		seriesList.setOnItemClickListener (new AdapterView.OnItemClickListener()
		{
			public void onItemClick (AdapterView<?> arg0, View v, int positionS, long id)
			{
				// The top-level fields are saved before the branch, so both paths can pass the
				// series to the player.
				topPackId = seriesItems.get(positionS).getId();
				topPackName = seriesItems.get(positionS).getName();
				topPackLogo = seriesItems.get(positionS).getLogo();
				topPackParent = seriesItems.get(positionS).getParent();
				topPackType = seriesItems.get(positionS).getType();
				topPackMain = seriesItems.get(positionS).getMain();
				topPackAffich = seriesItems.get(positionS).getAffich();
				topPackRate = seriesItems.get(positionS).getRate();
				topPackDescription = seriesItems.get(positionS).getDescription();
				topPackActors = seriesItems.get(positionS).getActors();
				topPackThumb = seriesItems.get(positionS).getThumb();

				// Type "1" is treated as a series without seasons, and its own id is used to fetch
				// episodes. Any other type, including an empty one, loads the catalog entries
				// whose parent is this series id as seasons.
				if(seriesItems.get(positionS).getType().equals("1")){

					descriptionLayout.setVisibility(View.GONE);
					movieSeasonEpisodesLayout.setVisibility(View.VISIBLE);
					seasonLayout.setVisibility(View.GONE);
					episodesLayout.setVisibility(View.VISIBLE);
					// A new adapter over the same episodeItems list. EpisodesLoadTask clears the
					// rows through this adapter before adding new ones.
					episodeAdapter = new VodAdapter(getBaseContext(), R.layout.row_episode, episodeItems);
					episodesList.setAdapter(episodeAdapter);
					selectedPackId = seriesItems.get(positionS).getId();
					selectedPackName = seriesItems.get(positionS).getName();
					selectedPackLogo = seriesItems.get(positionS).getLogo();
					selectedPackParent = seriesItems.get(positionS).getParent();
					selectedPackType = seriesItems.get(positionS).getType();
					selectedPackMain = seriesItems.get(positionS).getMain();
					selectedPackAffich = seriesItems.get(positionS).getAffich();
					selectedPackRate = seriesItems.get(positionS).getRate();
					selectedPackDescription = seriesItems.get(positionS).getDescription();
					selectedPackActors = seriesItems.get(positionS).getActors();
					selectedPackThumb = seriesItems.get(positionS).getThumb();

					descriptionLayout.setVisibility(View.GONE);
					movieSeasonEpisodesLayout.setVisibility(View.VISIBLE);
					// For a type "1" series the season layout is also made visible, so the back
					// key first returns to the season level and then to the series list.
					seasonLayout.setVisibility(View.VISIBLE);
					episodesLayout.setVisibility(View.VISIBLE);

					try {
						// Request text is activationCode, userId and the pack id joined by "*".
						// For example code A, user U and pack 42 give "A*U*42". It is encrypted
						// with cipherKey and cipherIv, Base64-encoded and appended after "?" to
						// episodesUrl.
						String info =activationCode + "*" + userId + "*" + selectedPackId;
						String encrypted = Global.aesEncrypt(info,cipherKey,cipherIv);
						String encryptedURI = app.base64EncodeUtf8(encrypted);
						String finalUrl = episodesUrl + "?" + encryptedURI;
						// Starts the download, save, parse and list chain. Any exception while
						// building the URL is swallowed, and no request is made.
						new EpisodesDownloadTask().execute(finalUrl);
					} catch (Exception e) {
					}
				}else {

					// The season adapter is created here, before SeasonLoadTask runs, because that
					// task's onPostExecute notifies it.
					seasonAdapter = new SeriesAdapter (getBaseContext(), R.layout.row_series, seasonItems);
					seasonList.setAdapter(seasonAdapter);

					descriptionLayout.setVisibility(View.GONE);
					movieSeasonEpisodesLayout.setVisibility(View.VISIBLE);
					seasonLayout.setVisibility(View.VISIBLE);
					episodesLayout.setVisibility(View.GONE);

					// The second argument "1" skips the id sort in SeasonLoadTask, so seasons keep
					// their order from the catalog.
					new SeasonLoadTask().execute(seriesItems.get(positionS).getId(), "1");
				}
			}
		});

		// Highlighting a season shows its details under the cached series name and actors, and
		// hides the episode pane.
		seasonList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				descriptionLayout.setVisibility(View.GONE);
				movieSeasonEpisodesLayout.setVisibility(View.VISIBLE);
				seasonLayout.setVisibility(View.VISIBLE);
				episodesLayout.setVisibility(View.GONE);

				selectedSeasonIndex=position;


				try {
					rating = Float.parseFloat(seasonItems.get(position).getRate());
					showRating(rating);
				} catch (Exception e) {
					rating = 0;
					showRating(rating);
				}

				// Example: series "Show" and season name "S2" give the title "Show S2".
				movieNameText.setText(selectedSeriesName + " " + seasonItems.get(position).getSeasonName());
				actorsText.setText (selectedSeriesActors);
				descriptionText.setText(seasonItems.get(position).getDescription());
				try {
					addedAtText.setText(seasonItems.get(position).getAddedAt().substring(0,10));
				} catch (Exception e) {
					e.getLocalizedMessage();
				}
				Glide.with(getBaseContext()).load(seasonItems.get(position).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoImage);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Clicking a season lists its episodes. The season's own id is sent as the pack id, while
		// the topPack fields keep the parent series.
		seasonList.setOnItemClickListener (new AdapterView.OnItemClickListener()
		{
			public void onItemClick (AdapterView<?> arg0, View v, int positionS, long id)
			{
				descriptionLayout.setVisibility(View.GONE);
				movieSeasonEpisodesLayout.setVisibility(View.VISIBLE);
				seasonLayout.setVisibility(View.VISIBLE);
				episodesLayout.setVisibility(View.VISIBLE);

				// A new adapter is needed because a type "1" series may have attached a different
				// one to the same list view.
				episodeAdapter = new VodAdapter(getBaseContext(), R.layout.row_episode, episodeItems);
				episodesList.setAdapter(episodeAdapter);

				descriptionLayout.setVisibility(View.GONE);
				episodesLayout.setVisibility(View.VISIBLE);
				selectedPackId = seasonItems.get(positionS).getId();
				selectedPackName = seasonItems.get(positionS).getName();
				selectedPackLogo = seasonItems.get(positionS).getLogo();
				selectedPackParent = seasonItems.get(positionS).getParent();
				selectedPackType = seasonItems.get(positionS).getType();
				selectedPackMain = seasonItems.get(positionS).getMain();
				selectedPackAffich = seasonItems.get(positionS).getAffich();
				selectedPackRate = seasonItems.get(positionS).getRate();
				selectedPackDescription = seasonItems.get(positionS).getDescription();
				selectedPackActors = seasonItems.get(positionS).getActors();
				selectedPackThumb = seasonItems.get(positionS).getThumb();

				// Builds the same request as for a type "1" series, but with the season id as the
				// pack id.
				try {
					String info =activationCode + "*" + userId + "*" + selectedPackId;
					String encrypted = Global.aesEncrypt(info,cipherKey,cipherIv);
					String encryptedURI = app.base64EncodeUtf8(encrypted);
					String finalUrl = episodesUrl + "?" + encryptedURI;
					new EpisodesDownloadTask().execute(finalUrl);
				} catch (Exception e) {
				}
			}
		});

		// Highlighting an episode only keeps all three panes visible.
		episodesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				descriptionLayout.setVisibility(View.GONE);
				movieSeasonEpisodesLayout.setVisibility(View.VISIBLE);
				seasonLayout.setVisibility(View.VISIBLE);
				episodesLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		episodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is sent as a string, and PlayerLaunchTask parses it back to
				// read episodeItems.
				new PlayerLaunchTask().execute(String.valueOf(position));
			}
		});

		// The view itself is kept out of focus. When its query field gains focus, the listener
		// opens the soft keyboard.
		searchView.setFocusable(false);
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){

					showKeyboard(v.findFocus());

				}}});

		searchView.setOnQueryTextListener(
				new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(String newText) {
						// Only queries of three or more characters start a search. For example
						// "ab" leaves the list unchanged and "abc" filters it. Returning false
						// keeps SearchView's own handling.
						if (newText.length() > 2) {
							searchQuery = newText;
							new SeriesSearchTask().execute(packId,searchQuery);
						}
						return false;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {

						return false;
					}
				}
		);
		
	}

	/**
	 * Up and down return false without calling super, so the activity adds no handling of its own
	 * for them. Back walks one level up and leaves the activity only from the series level.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		switch (keyCode){

			case KeyEvent.KEYCODE_DPAD_DOWN:
			return false;

			case KeyEvent.KEYCODE_DPAD_UP:
			return false;

			case KeyEvent.KEYCODE_BACK:
				// From episodes, back returns to the season level and focuses the season list.
				if(episodesLayout.getVisibility() == View.VISIBLE){

					descriptionLayout.setVisibility(View.GONE);
					movieSeasonEpisodesLayout.setVisibility(View.VISIBLE);
					seasonLayout.setVisibility(View.VISIBLE);
					episodesLayout.setVisibility(View.GONE);
					seasonList.requestFocus();

				}else {

					// From seasons, back returns to the series details and focuses the series
					// list.
					if(seasonLayout.getVisibility() == View.VISIBLE){

						descriptionLayout.setVisibility(View.VISIBLE);
						movieSeasonEpisodesLayout.setVisibility(View.GONE);
						seasonLayout.setVisibility(View.GONE);
						episodesLayout.setVisibility(View.GONE);
						seriesList.requestFocus();

					}else {
						onBackPressed();

					}
				}
				// Back always returns false after handling, and super is not called for it, so
				// leaving the activity happens only through onBackPressed in the last branch.
				return false;

			default:
			return super.onKeyDown(keyCode,event);
		}
	}

	/**
	 * Maps a 0 to 10 rating onto five stars, where each whole point adds half a star. The rating
	 * is banded by its whole part: 0 to 1 shows no star, 1 to 2 one half star, 2 to 3 one full
	 * star, and so on. For example 7.5 falls in 7 to 8 and shows three full, one half and one
	 * empty. A non-zero rating is also shown as text, such as "7.5/10".
	 */
	private void showRating (float rating){

		// Zero shows a string resource in place of "0.0/10", so rows whose rate failed to parse
		// look the same as rows rated 0.
		if(rating != 0){
			rateText.setText(rating+"/10");

		}else{rateText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));}

		if(rating >= 0 && rating < 1){

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));

		}else if(rating >= 1 && rating < 2){

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			
		}else if(rating >= 2 && rating < 3){

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			
		}else if(rating >= 3 && rating < 4){

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			
		}else if(rating >= 4 && rating < 5){
			
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			
		}else if(rating >= 5 && rating < 6){
			
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			
		}else if(rating >= 6 && rating < 7){
			
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			
		}else if(rating >= 7 && rating < 8){
			
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			
		}else if(rating >= 8 && rating < 9){
			
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			
		}else if(rating >= 9 && rating < 10){
			
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			
		}else if(rating >= 10){
			
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			
		}else {
			
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}

	}

	/**
	 * Asks the input method service to show the keyboard for the focused query field. Nothing
	 * happens if the service is not available.
	 */
	private void showKeyboard(View view) {

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}


	/**
	 * Genre tab callback. A second tap on the already active tab view does nothing, so the list is
	 * not reloaded. Otherwise it moves the bounce animation to the new tab and starts the load for
	 * that tab id.
	 */
	@Override
	public void onItemClick(View view, int position, String data, String name) {

		if (lastClickedView != view) {

			try {
				// On the first tap lastClickedView is still null. The resulting exception is
				// caught and ignored.
				lastClickedView.clearAnimation();
			}catch (Exception ignored){

			}	
			
			view.startAnimation(bounceAnimation);


			if (data.equals("0")){
				// "0" reloads every series under the pack, and "2" as the second argument sorts
				// them by id, newest first.
				new SeriesLoadTask().execute(this.seriesPackId,"2");
			}else {
				if (data.equals("1")){
					// "1" uses the same parent filter but keeps only entries added in the last 30
					// days, also sorted by id.
					new RecentSeriesLoadTask().execute(this.seriesPackId,"2");
				}
				else {if (data.equals("2")){
					// "2" reads watched series from the database and does not use the catalog.
					new WatchedSeriesLoadTask().execute();
				}

				}}

			// Stored only after the dispatch, so a tap that throws while loading does not mark the
			// tab as active.
			lastClickedView = view;

		}}

	/**
	 * Lists catalog entries whose parent equals pack[0]. pack[1] equal to "2" asks for a
	 * descending id sort. The list is cleared in onPreExecute, on the main thread, before any row
	 * is added.
	 */
	public class SeriesLoadTask extends AsyncTask<String, String,String[]>
	{
		@Override
		protected void onPreExecute()
		{
			seriesProgress.setVisibility(View.VISIBLE);
			seriesItems.clear();
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{

		}

		@Override
		protected String[] doInBackground(final String...pack)
		{

			// The filtering is posted to the main thread, so seriesItems only changes where the
			// adapter reads it. It is posted before doInBackground returns, so it runs before
			// onPostExecute, which is queued after it on the same thread.
			runOnUiThread(new Runnable(){public void run() {

				try {
					Iterator<JsonElement> iterator = catalogEntries.iterator();

					while (iterator.hasNext()) {

						JsonElement value = iterator.next();
						JsonObject data = value.getAsJsonObject();
						// Only entries under the requested parent become rows. Other entries are
						// skipped before any field is read.
						if (!data.get("parent").getAsString().equals(pack[0])) continue;

						SeriesItem item = new SeriesItem();

						// Each field is read in its own try block. A missing or non-string field
						// becomes "" and the row is still kept. The catalog key "actor" fills
						// actors.
						try { item.setId(data.get("id").getAsString()); } catch (Exception ignored) { item.setId(""); }
						try { item.setName(data.get("name").getAsString()); } catch (Exception ignored) { item.setName(""); }
						try { item.setLogo(data.get("logo").getAsString()); } catch (Exception ignored) { item.setLogo(""); }
						try { item.setThumb(data.get("thumb").getAsString()); } catch (Exception ignored) { item.setThumb(""); }
						try { item.setType(data.get("type").getAsString()); } catch (Exception ignored) { item.setType(""); }
						try { item.setParent(data.get("parent").getAsString()); } catch (Exception ignored) { item.setParent(""); }
						try { item.setMain(data.get("main").getAsString()); } catch (Exception ignored) { item.setMain(""); }
						try { item.setAffich(data.get("affich").getAsString()); } catch (Exception ignored) { item.setAffich(""); }
						try { item.setRate(data.get("rate").getAsString()); } catch (Exception ignored) { item.setRate(""); }
						try { item.setDescription(data.get("description").getAsString()); } catch (Exception ignored) { item.setDescription(""); }
						try { item.setActors(data.get("actor").getAsString()); } catch (Exception ignored) { item.setActors(""); }
						try { item.setAddedAt(data.get("added_at").getAsString()); } catch (Exception ignored) { item.setAddedAt(""); }
						try { item.setSeasonName(data.get("season_name").getAsString()); } catch (Exception ignored) { item.setSeasonName(""); }
						try { item.setSeasonNumber(data.get("n_season").getAsString()); } catch (Exception ignored) { item.setSeasonNumber(""); }

						seriesItems.add(item);
					}

				} catch (JsonParseException e) {
					e.getLocalizedMessage();
				}
			}});


			// Returns the arguments so onPostExecute can read the sort flag.
			return pack;
		}

		@Override
		protected void onPostExecute(String[] pack)
		{
			seriesProgress.setVisibility(View.GONE);

			if( pack != null){

				// descending by id
				if (pack[1].equals("2")){
					// Compares o2 with o1 as integers, which gives descending order. For example
					// ids "7", "12" and "3" become 12, 7, 3, where a string sort would put "7"
					// first.
					Collections.sort(seriesItems, new Comparator<SeriesItem>() {
						@Override
						public int compare(SeriesItem o1, SeriesItem o2) {
							Integer a = Integer.valueOf(o2.getId());
							Integer b = Integer.valueOf(o1.getId());
							return a.compareTo(b);
						}
					});
				}

				// The adapter is notified after the sort, so the rows appear already in order.
				seriesAdapter.notifyDataSetChanged();


				// An empty result makes get(0) throw. The handlers then show the placeholder
				// rating and "Undefined", and no logo is loaded.
				try {
					// The details pane shows row 0 of the new list.
					rating = Float.parseFloat(seriesItems.get(0).getRate());
					showRating(rating);
				} catch (Exception e) {
					rating = 0;
					showRating(rating);	
				}

				try {
					movieNameText.setText(seriesItems.get(0).getName());
				} catch (Exception e) {
					movieNameText.setText("Undefined");
				}

				try {
					actorsText.setText(seriesItems.get(0).getActors());
				} catch (Exception e) {
					actorsText.setText("Undefined");
				}

				try {
					descriptionText.setText(seriesItems.get(0).getDescription());
				} catch (Exception e) {
					descriptionText.setText("Undefined");
				}

				try {
					addedAtText.setText(seriesItems.get(0).getAddedAt());
				} catch (Exception e) {
					addedAtText.setText("Undefined");
				}

				// The logo is loaded only for a non-empty list. Otherwise the previous logo stays.
				if (!seriesItems.isEmpty()) Glide.with(getBaseContext()).load(seriesItems.get(0).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoImage);



			}}}

	/**
	 * Same filter as SeriesLoadTask, but it fills seasonItems and notifies the season adapter.
	 */
	public class SeasonLoadTask extends AsyncTask<String, String,String[]>
	{
		/**
		 * Marks season loading. The overlay and clearing happen on the main thread before the
		 * filter runs.
		 */
		@Override
		protected void onPreExecute()
		{
			loadMode=2;
			seasonProgress.setVisibility(View.VISIBLE);
			seasonItems.clear();
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{

		}

		@Override
		protected String[] doInBackground(final String...pack)
		{

			// Same main-thread posting as in SeriesLoadTask, so seasonItems is filled before
			// onPostExecute.
			runOnUiThread(new Runnable(){public void run() {

				try {
					Iterator<JsonElement> iterator = catalogEntries.iterator();

					while (iterator.hasNext()) {

						JsonElement value = iterator.next();
						JsonObject data = value.getAsJsonObject();
						if (!data.get("parent").getAsString().equals(pack[0])) continue;

						SeriesItem item = new SeriesItem();

						try { item.setId(data.get("id").getAsString()); } catch (Exception ignored) { item.setId(""); }
						try { item.setName(data.get("name").getAsString()); } catch (Exception ignored) { item.setName(""); }
						try { item.setLogo(data.get("logo").getAsString()); } catch (Exception ignored) { item.setLogo(""); }
						try { item.setThumb(data.get("thumb").getAsString()); } catch (Exception ignored) { item.setThumb(""); }
						try { item.setType(data.get("type").getAsString()); } catch (Exception ignored) { item.setType(""); }
						try { item.setParent(data.get("parent").getAsString()); } catch (Exception ignored) { item.setParent(""); }
						try { item.setMain(data.get("main").getAsString()); } catch (Exception ignored) { item.setMain(""); }
						try { item.setAffich(data.get("affich").getAsString()); } catch (Exception ignored) { item.setAffich(""); }
						try { item.setRate(data.get("rate").getAsString()); } catch (Exception ignored) { item.setRate(""); }
						try { item.setDescription(data.get("description").getAsString()); } catch (Exception ignored) { item.setDescription(""); }
						try { item.setActors(data.get("actor").getAsString()); } catch (Exception ignored) { item.setActors(""); }
						try { item.setAddedAt(data.get("added_at").getAsString()); } catch (Exception ignored) { item.setAddedAt(""); }
						try { item.setSeasonName(data.get("season_name").getAsString()); } catch (Exception ignored) { item.setSeasonName(""); }
						try { item.setSeasonNumber(data.get("n_season").getAsString()); } catch (Exception ignored) { item.setSeasonNumber(""); }

						// Rows keep catalog order unless the flag asks for a sort.
						seasonItems.add(item);
					}

				} catch (JsonParseException e) {
					e.getLocalizedMessage();
				}


			}});

			return pack;
		}

		@Override
		protected void onPostExecute(String[] pack)
		{
			seasonProgress.setVisibility(View.GONE);

			// Without the null check used in the series tasks, pack must be non-null here. The
			// click handler always passes two arguments.
			if (pack[1].equals("2")){
				Collections.sort(seasonItems, new Comparator<SeriesItem>() {
					@Override
					public int compare(SeriesItem o1, SeriesItem o2) {
						Integer a = Integer.valueOf(o2.getId());
						Integer b = Integer.valueOf(o1.getId());
						return a.compareTo(b);
					}
				});
			}			
			
			// Depends on seasonAdapter having been created by the series click before this task
			// was started.
			seasonAdapter.notifyDataSetChanged();


			try {
				rating = Float.parseFloat(seasonItems.get(0).getRate());
				showRating(rating);
			} catch (Exception e) {
				rating = 0;
				showRating(rating);	
			}


			try {
				// Row 0's own name is shown here. Highlighting later builds the "series name +
				// season name" title instead.
				movieNameText.setText(seasonItems.get(0).getName());
			} catch (Exception e) {
				movieNameText.setText("Undefined");
			}

			try {
				actorsText.setText(seasonItems.get(0).getActors());
			} catch (Exception e) {
				actorsText.setText("Undefined");
			}

			try {
				descriptionText.setText(seasonItems.get(0).getDescription());
			} catch (Exception e) {
				descriptionText.setText("Undefined");
			}

			try {
				addedAtText.setText(seasonItems.get(0).getAddedAt());
			} catch (Exception e) {
				addedAtText.setText("Undefined");
			}

			Glide.with(getBaseContext()).load(seasonItems.get(0).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoImage);
			// Moves D-pad focus into the season list so the next key press navigates seasons.
			seasonList.requestFocus();
		}
	}

	/**
	 * Turns episodesArray into Channel rows for episodeAdapter. Each row gets an encrypted link,
	 * its watched state and its progress. It runs only after EpisodesParseTask has set
	 * episodesArray.
	 */
	public class EpisodesLoadTask extends AsyncTask<String, String,String[]>
	{
		@Override
		protected void onPreExecute()
		{
			loadMode=3;
			episodesProgress.setVisibility(View.VISIBLE);
			// Clears the rows through the adapter before the posted loop adds new ones, so
			// episodes from two packs are not mixed.
			episodeAdapter.clear();
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{

		}

		@Override
		protected String[] doInBackground(final String...pack)
		{
			// Posted to the main thread like the catalog tasks. The database lookups below
			// therefore also run on the main thread.
			runOnUiThread(new Runnable(){public void run() {

				try {
					for (int i = 0; i < episodesArray.length(); i++) {

						JSONObject dataObj = episodesArray.getJSONObject(i);

						Channel channel = new Channel();

						try {
							channel.setId(dataObj.getString("id"));
						} catch (Exception ignored) {
							channel.setId("");
						}

						try {
							// Example: ep_num 3 and ep_name "X" give the row name "3- X". If
							// either key is missing the name becomes "".
							channel.setName(dataObj.getString("ep_num") + "- " + dataObj.getString("ep_name"));
						} catch (Exception ignored) {
							channel.setName("");
						}

						try {
							channel.setParent(dataObj.getString("parent"));
						} catch (Exception ignored) {
							channel.setParent("");
						}

						try {
							// The link is sharedHeader followed by Base64 of
							// "episodeId*activationCode*ipAddress" encrypted with aesKey and
							// aesIv. Only UnsupportedEncodingException gives the "null" link. A
							// row without "id" throws past this catch to the outer one, which ends
							// the loop and keeps the rows already added.
							channel.setLink(sharedHeader + app.base64EncodeUtf8(Global.aesEncrypt( dataObj.getString("id") + "*" + activationCode + "*" +ipAddress,aesKey, aesIv)));
						} catch (UnsupportedEncodingException e) {
							channel.setLink("null");
							e.printStackTrace();
						}

						try {
							channel.setGenre(dataObj.getString("genre"));
						} catch (Exception ignored) {
							channel.setGenre("");
						}

						try {
							channel.setDescription(dataObj.getString("desc"));
						} catch (Exception ignored) {
							channel.setDescription("");
						}

						try {
							channel.setActors(dataObj.getString("actors"));
						} catch (Exception ignored) {
							channel.setActors("");
						}

						try {
							channel.setDate(dataObj.getString("date"));
						} catch (Exception ignored) {
							channel.setDate("");
						}

						try {
							channel.setDateAdded(dataObj.getString("datea"));
						} catch (Exception ignored) {
							channel.setDateAdded("");
						}


						try {
							channel.setLogo(dataObj.getString("logo"));
						} catch (Exception ignored) {
							channel.setLogo("");
						}


						try {
							channel.setThumb(dataObj.getString("thumb"));
						} catch (Exception ignored) {
							channel.setThumb("");
						}

						// watched marker and progress
						if (dbHelper.getMovieWatchedCount(dataObj.getString("id")) != 0) {

							// Column 2 is taken as the current position and column 3 as the total.
							// percentage = current*100/total in integer division; for example 45
							// and 120 give 4500/120 = 37. When there are several rows the last one
							// wins. A total of 0 throws and ends the loop at the outer catch.
							Cursor watched = dbHelper.getMovieWatched(dataObj.getString("id"));

							while (watched.moveToNext()) {

								int current = Integer.parseInt(watched.getString(2));
								int total = Integer.parseInt(watched.getString(3));
								int percentage = Math.round((current * 100) / total);

								channel.setWatchedIcon(R.drawable.watched_classic);
								channel.setProgress(percentage);

							}
						} else {
							// Unwatched episodes get the empty marker and 0 progress, so reused
							// rows do not keep an old value.
							channel.setWatchedIcon(R.drawable.watched_empty);
							channel.setProgress(0);
						}

						episodeItems.add(channel);

					}
				} catch (Exception e) {
					e.getLocalizedMessage();
				}
			}});

			return pack;
		}

		@Override
		protected void onPostExecute(String[] pack)
		{
			episodesProgress.setVisibility(View.GONE);
			// Sorted ascending by numeric id, so ids 10, 2 and 1 become 1, 2, 10. Ids must be
			// integer strings for the sort to succeed.
			Collections.sort(episodeItems, new Comparator<Channel>() {
				@Override
				public int compare(Channel o1, Channel o2) {
					Integer a = Integer.valueOf(o1.getId());
					Integer b = Integer.valueOf(o2.getId());
					return a.compareTo(b);
				}
			});
			// Focus is moved to the episode list even when it is empty.
			if( pack != null){episodeAdapter.notifyDataSetChanged();}
			episodesList.requestFocus();
		}
	}

	/**
	 * Same filter as SeriesLoadTask, with an added age check on added_at.
	 */
	public class RecentSeriesLoadTask extends AsyncTask<String, String,String[]>
	{
		@Override
		protected void onPreExecute()
		{
			seriesProgress.setVisibility(View.VISIBLE);
			seriesItems.clear();
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{

		}

		@Override
		protected String[] doInBackground(final String...pack)
		{

			// Current time in whole seconds, taken once, so every entry is compared against the
			// same moment.
			Long tsLong = System.currentTimeMillis()/1000;

			runOnUiThread(new Runnable(){public void run() {

				try {
					Iterator<JsonElement> iterator = catalogEntries.iterator();

					while (iterator.hasNext()) {

						JsonElement value = iterator.next();
						JsonObject data = value.getAsJsonObject();
						if (!data.get("parent").getAsString().equals(pack[0])) continue;

						// parse reads a leading "yyyy-MM-dd" in the default time zone and ignores
						// any text after it, so full timestamps still parse.
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

						try {
							// The date is converted to seconds to match tsLong. The threshold
							// 2592000 is 30 × 24 × 3600. An unparseable or missing date throws
							// ParseException or another exception; ParseException only skips that
							// entry.
							Long ts = formatter.parse(data.get("added_at").getAsString()).getTime() / 1000;

							// only entries from the last 30 days
							if (ts > (tsLong - 2592000)) {

								SeriesItem item = new SeriesItem();

								try { item.setId(data.get("id").getAsString()); } catch (Exception ignored) { item.setId(""); }
								try { item.setName(data.get("name").getAsString()); } catch (Exception ignored) { item.setName(""); }
								try { item.setLogo(data.get("logo").getAsString()); } catch (Exception ignored) { item.setLogo(""); }
								try { item.setThumb(data.get("thumb").getAsString()); } catch (Exception ignored) { item.setThumb(""); }
								try { item.setType(data.get("type").getAsString()); } catch (Exception ignored) { item.setType(""); }
								try { item.setParent(data.get("parent").getAsString()); } catch (Exception ignored) { item.setParent(""); }
								try { item.setMain(data.get("main").getAsString()); } catch (Exception ignored) { item.setMain(""); }
								try { item.setAffich(data.get("affich").getAsString()); } catch (Exception ignored) { item.setAffich(""); }
								try { item.setRate(data.get("rate").getAsString()); } catch (Exception ignored) { item.setRate(""); }
								try { item.setDescription(data.get("description").getAsString()); } catch (Exception ignored) { item.setDescription(""); }
								try { item.setActors(data.get("actor").getAsString()); } catch (Exception ignored) { item.setActors(""); }
								try { item.setAddedAt(data.get("added_at").getAsString()); } catch (Exception ignored) { item.setAddedAt(""); }
								try { item.setSeasonName(data.get("season_name").getAsString()); } catch (Exception ignored) { item.setSeasonName(""); }
								try { item.setSeasonNumber(data.get("n_season").getAsString()); } catch (Exception ignored) { item.setSeasonNumber(""); }

								seriesItems.add(item);

							}


						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

				} catch (JsonParseException e) {
					e.getLocalizedMessage();
				}
			}});

			return pack;
		}

		@Override
		protected void onPostExecute(String[] pack)
		{
			seriesProgress.setVisibility(View.GONE);

			if (pack != null){

				// descending by id
				if (pack[1].equals("2")){
					Collections.sort(seriesItems, new Comparator<SeriesItem>() {
						@Override
						public int compare(SeriesItem o1, SeriesItem o2) {
							Integer a = Integer.valueOf(o2.getId());
							Integer b = Integer.valueOf(o1.getId());
							return a.compareTo(b);
						}
					});}

				// The details pane below is refreshed from the newest row, or "Undefined" if
				// nothing is recent.
				seriesAdapter.notifyDataSetChanged();


				try {
					rating = Float.parseFloat(seriesItems.get(0).getRate());
					showRating(rating);
				} catch (Exception e) {
					rating = 0;
					showRating(rating);
				}

				try {
					movieNameText.setText(seriesItems.get(0).getName());
				} catch (Exception e) {
					movieNameText.setText("Undefined");
				}

				try {
					actorsText.setText(seriesItems.get(0).getActors());
				} catch (Exception e) {
					actorsText.setText("Undefined");
				}

				try {
					descriptionText.setText(seriesItems.get(0).getDescription());
				} catch (Exception e) {
					descriptionText.setText("Undefined");
				}

				try {
					addedAtText.setText(seriesItems.get(0).getAddedAt());
				} catch (Exception e) {
					addedAtText.setText("Undefined");
				}

				if (!seriesItems.isEmpty()) Glide.with(getBaseContext()).load(seriesItems.get(0).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoImage);
			}
		}
	}

	/**
	 * Opens PlayerSerie for one episode. It sends the clicked series (the _TOP extras), the listed
	 * pack, the episode's fields and the session values taken from the launch intent.
	 * startActivity is called from the background thread.
	 */
	public class PlayerLaunchTask extends AsyncTask<String, String, Integer>
	{
		@Override
		protected Integer doInBackground(String... params)
		{
			// The position comes from the episode click as a string. It indexes episodeItems,
			// which has the same order as the list rows.
			int position = Integer.parseInt(params[0]);
			Channel episode = episodeItems.get(position);

			Intent intent = new Intent(getBaseContext(), PlayerSerie.class);
			intent.putExtra("GLOBAL_PACK_ID_TOP", topPackId);
			intent.putExtra("GLOBAL_PACK_NAME_TOP", topPackName);
			intent.putExtra("GLOBAL_PACK_LOGO_TOP", topPackLogo);
			intent.putExtra("GLOBAL_PACK_PARENT_TOP", topPackParent);
			intent.putExtra("GLOBAL_PACK_TYPE_TOP", topPackType);
			intent.putExtra("GLOBAL_PACK_MAIN_TOP", topPackMain);
			intent.putExtra("GLOBAL_PACK_AFFICH_TOP", topPackAffich);
			intent.putExtra("GLOBAL_PACK_RATE_TOP", topPackRate);
			intent.putExtra("GLOBAL_PACK_DESCRIPTION_TOP", topPackDescription);
			intent.putExtra("GLOBAL_PACK_ACTORS_TOP", topPackActors);
			intent.putExtra("GLOBAL_PACK_THUMB_TOP", topPackThumb);
			intent.putExtra("GLOBAL_PACK_ID", selectedPackId);
			intent.putExtra("GLOBAL_PACK_NAME", selectedPackName);
			intent.putExtra("GLOBAL_PACK_LOGO", selectedPackLogo);
			intent.putExtra("GLOBAL_PACK_PARENT", selectedPackParent);
			intent.putExtra("GLOBAL_PACK_TYPE", selectedPackType);
			intent.putExtra("GLOBAL_PACK_MAIN", selectedPackMain);
			intent.putExtra("GLOBAL_PACK_AFFICH", selectedPackAffich);
			intent.putExtra("GLOBAL_PACK_RATE", selectedPackRate);
			intent.putExtra("GLOBAL_PACK_DESCRIPTION", selectedPackDescription);
			intent.putExtra("GLOBAL_PACK_ACTORS", selectedPackActors);
			intent.putExtra("GLOBAL_PACK_THUMB", selectedPackThumb);
			intent.putExtra("ID", episode.getId());
			intent.putExtra("NAME", episode.getName());
			intent.putExtra("PARENT", episode.getParent());
			// "xxxx" in the stored link is replaced with the activation code. This happens here
			// rather than when the link is built.
			intent.putExtra("CH", episode.getLink().replace("xxxx", activationCode));
			intent.putExtra("GENRE", episode.getGenre());
			intent.putExtra("DESC", episode.getDescription());
			intent.putExtra("ACTORS", episode.getActors());
			intent.putExtra("DATE", episode.getDate());
			intent.putExtra("DATEA", episode.getDateAdded());
			intent.putExtra("LOGO", episode.getLogo());
			intent.putExtra("THUMB", episode.getThumb());
			// TRAILER, RATE and LANG are sent as their own names as fixed text. SELECTED_ID is the
			// row position.
			intent.putExtra("TRAILER", "TRAILER");
			intent.putExtra("RATE", "RATE");
			intent.putExtra("LANG", "LANG");
			intent.putExtra("SELECTED_ID", "" + position);
			intent.putExtra("ACTIVECODE", activationCode);
			intent.putExtra("SH", sharedHeader);
			intent.putExtra("SK", secretKey);
			intent.putExtra("SI", secretIv);
			intent.putExtra("IP", ipAddress);
			startActivity(intent);

			return null;
		}

		protected void onPostExecute(Integer res)
		{
			super.onPostExecute(res);
		}

		protected  void onPreExecute()
		{
			super.onPreExecute();
		}
	}

	/**
	 * Reads the catalog once. The genre bar stays hidden until the read ends, so no tab can start
	 * filtering before catalogEntries is set.
	 */
	public class CatalogLoadTask extends AsyncTask<String, String, Integer>
	{
		protected  void onPreExecute()
		{

			seriesProgress.setVisibility(View.VISIBLE);
			genreContainer.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... pack)
		{

			try {

				jsonParser = new JsonParser();
				// Reads the stored "serie" file through Global and keeps the "b_ser" array. Any
				// exception leaves an empty array, so later filters find nothing.
				jsonRoot = jsonParser.parse(app.readJsonFile("serie")).getAsJsonObject();
				catalogEntries = jsonRoot.getAsJsonArray("b_ser");

			} catch (Exception e) {
				e.getLocalizedMessage();
				catalogEntries = new JsonArray();
			}


			return null;
		}

		protected void onPostExecute(Integer res)
		{

			seriesProgress.setVisibility(View.GONE);
			// The tabs become usable only once catalogEntries has been assigned.
			genreContainer.setVisibility(View.VISIBLE);
			// Runs even when reading failed. catalogEntries is then empty, and so is the list.
			new SeriesLoadTask().execute(seriesPackId,"2");

			super.onPostExecute(res);

		}}

	/**
	 * Lists series recorded as watched in the local database. It does not touch the catalog and
	 * needs no arguments. The current rows stay on screen until onPostExecute swaps them.
	 */
	public class WatchedSeriesLoadTask extends AsyncTask<String, String, Integer>
	{
		// Filled off the UI thread; onPostExecute moves it into the adapter's list.
		ArrayList<SeriesItem> watchedSeries = new ArrayList<>();

		protected  void onPreExecute()
		{

			seriesProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... pack)
		{

			int i = 0;


							try {
								// Columns 0 to 10 map in order to id, name, logo, thumb, type,
								// parent, main, affich, rate, description and actors.
								cursor = dbHelper.getWatchedMainSeries();
								cursorCount = cursor.getCount();


								while (cursor.moveToNext()) {

									SeriesItem item = new SeriesItem();
									// If a column read fails, the fields already set are kept and
									// actors and description fall back to "". The row is still
									// added.
									try{
										item.setId(cursor.getString(0));
										item.setName(cursor.getString(1));
										item.setLogo(cursor.getString(2));
										item.setThumb(cursor.getString(3));
										item.setType(cursor.getString(4));

										item.setParent(cursor.getString(5));
										item.setMain(cursor.getString(6));
										item.setAffich(cursor.getString(7));
										item.setRate(cursor.getString(8));
										item.setDescription(cursor.getString(9));
										item.setActors(cursor.getString(10));

									}catch (Exception ignored){
										item.setActors("");
										item.setDescription("");
									}

									watchedSeries.add(item);

									// Counts the rows added. onPostExecute uses this count to
									// decide whether to refresh the details pane.
									i++;

								}
							} catch (Exception e) {
								e.getLocalizedMessage();
							}


			return i;
		}


		protected void onPostExecute(Integer i)
		{


			seriesProgress.setVisibility(View.GONE);
			seriesItems.clear();
			// The list is replaced on the main thread, where the adapter reads it.
			seriesItems.addAll(watchedSeries);
			seriesAdapter.notifyDataSetChanged();

			// With no watched rows the list is empty, but the details pane keeps whatever it
			// showed before.
			if(i != 0 ){

				try {
					rating = Float.parseFloat(seriesItems.get(0).getRate());
					showRating(rating);
				} catch (Exception e) {
					rating = 0;
					showRating(rating);
				}

				try {
					movieNameText.setText(seriesItems.get(0).getName());
				} catch (Exception e) {
					movieNameText.setText("Undefined");
				}

				try {
					actorsText.setText(seriesItems.get(0).getActors());
				} catch (Exception e) {
					actorsText.setText("Undefined");
				}

				try {
					descriptionText.setText(seriesItems.get(0).getDescription());
				} catch (Exception e) {
					descriptionText.setText("Undefined");
				}

				try {
					addedAtText.setText(seriesItems.get(0).getAddedAt());
				} catch (Exception e) {
					addedAtText.setText("Undefined");
				}

				Glide.with(getBaseContext()).load(seriesItems.get(0).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoImage);

			}
			super.onPostExecute(i);

		}}

	/**
	 * Filters the catalog under pack[0] by a case-insensitive substring of the name. For example
	 * "abc" matches "The ABC Show". Results keep catalog order, and the details pane is not
	 * refreshed.
	 */
	public class SeriesSearchTask extends AsyncTask<String, String,String[]>
	{
		@Override
		protected void onPreExecute()
		{

			seriesProgress.setVisibility(View.VISIBLE);
			seriesItems.clear();
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{

		}
		@Override
		protected String[] doInBackground(final String...pack)
		{

			// Posted to the main thread like the other catalog tasks, so seriesItems is filled
			// before onPostExecute notifies the adapter.
			runOnUiThread(new Runnable(){public void run() {

				try {
					Iterator<JsonElement> iterator = catalogEntries.iterator();

					while (iterator.hasNext()) {

						JsonElement value = iterator.next();
						JsonObject data = value.getAsJsonObject();

						if (!data.get("parent").getAsString().equals(pack[0])) continue;
						// Both the name and the query are lowercased, so case does not matter. The
						// query must already be at least three characters long to reach this task.
						if (!data.get("name").getAsString().toLowerCase().contains(pack[1].toLowerCase())) continue;

						SeriesItem item = new SeriesItem();

						try { item.setId(data.get("id").getAsString()); } catch (Exception ignored) { item.setId(""); }
						try { item.setName(data.get("name").getAsString()); } catch (Exception ignored) { item.setName(""); }
						try { item.setLogo(data.get("logo").getAsString()); } catch (Exception ignored) { item.setLogo(""); }
						try { item.setThumb(data.get("thumb").getAsString()); } catch (Exception ignored) { item.setThumb(""); }
						try { item.setType(data.get("type").getAsString()); } catch (Exception ignored) { item.setType(""); }
						try { item.setParent(data.get("parent").getAsString()); } catch (Exception ignored) { item.setParent(""); }
						try { item.setMain(data.get("main").getAsString()); } catch (Exception ignored) { item.setMain(""); }
						try { item.setAffich(data.get("affich").getAsString()); } catch (Exception ignored) { item.setAffich(""); }
						try { item.setRate(data.get("rate").getAsString()); } catch (Exception ignored) { item.setRate(""); }
						try { item.setDescription(data.get("description").getAsString()); } catch (Exception ignored) { item.setDescription(""); }
						try { item.setActors(data.get("actor").getAsString()); } catch (Exception ignored) { item.setActors(""); }
						try { item.setAddedAt(data.get("added_at").getAsString()); } catch (Exception ignored) { item.setAddedAt(""); }
						try { item.setSeasonName(data.get("season_name").getAsString()); } catch (Exception ignored) { item.setSeasonName(""); }
						try { item.setSeasonNumber(data.get("n_season").getAsString()); } catch (Exception ignored) { item.setSeasonNumber(""); }

						seriesItems.add(item);
					}

				} catch (JsonParseException e) {
					e.getLocalizedMessage();
				}
			}});
			return pack;
		}

		@Override
		protected void onPostExecute(String[] pack)
		{
			seriesProgress.setVisibility(View.GONE);
			seriesAdapter.notifyDataSetChanged();


		}
	}

	/**
	 * Reads the saved episodes.json and takes its "data" array. A failure leaves an empty array, so
	 * EpisodesLoadTask lists nothing.
	 */
	public class EpisodesParseTask extends AsyncTask<String, String, String>
	{
		protected String doInBackground(String... pack)
		{

			try {
				// Reads the stored "episodes" file through Global, which is the text that
				// saveEpisodesFile wrote as episodes.json.
				episodesJson= new JSONObject(app.readJsonFile("episodes"));
				episodesArray = episodesJson.getJSONArray("data");
			} catch (Exception e) {
				episodesArray = new JSONArray();
			}

			return null;
		}

		protected  void onPreExecute()
		{
			super.onPreExecute();
		}

		protected void onPostExecute(String  result)
		{
			// Always starts EpisodesLoadTask, even after a failure. In that case an empty array
			// clears the list.
			new EpisodesLoadTask().execute();

			super.onPostExecute(result);
		}
	}

	/**
	 * Replaces episodes.json in filesDir with the given text. Any old file is deleted before a new
	 * FileWriter writes the whole string.
	 */
	public void saveEpisodesFile (String json) throws IOException {
			File file = new File( this.filesDir + "/episodes.json" );
			if(file.exists()){file.delete();}
        	FileWriter writer = new FileWriter(file);
            writer.write(json);
            writer.close();
	}

	/**
	 * Fetches the encrypted episode list for one URL. The reply is Base64, then
	 * decrypted with cipherKey/cipherIv and saved as episodes.json.
	 */
	public class EpisodesDownloadTask extends AsyncTask<String, String, Integer> {

		/**
		 * Sends a GET for the prepared URL. It then Base64-decodes the body, decrypts it with
		 * cipherKey and cipherIv, and saves the JSON. The next parse reads the saved file.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			String encryptedValue = "";

			try {
				// A new client is made for each request. Its user agent is set before the request
				// is executed.
				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();

				int rndNum = app.randomInRange(10000, 99999);
				// The user agent is a random five-digit number from randomInRange followed by the
				// CRC32 hex of the activation code's UTF-8 bytes. For example 48213 followed by
				// that hex string.
				HttpProtocolParams.setUserAgent(httpParams, rndNum + Global .crc32Hex(activationCode.getBytes(StandardCharsets.UTF_8)));
				HttpGet req = new HttpGet(params[0]);
				String responseBody = "";
				InputStream is = client.execute(req).getEntity().getContent();
				// A null content stream leaves the body empty, which then goes through decoding
				// and decryption.
				if (is != null) responseBody = app.readStream(is);
				encryptedValue = responseBody;
				String decoded = app.base64DecodeNoWrap(encryptedValue);
				String decryptedJson = Global.aesDecrypt(decoded,cipherKey,cipherIv);
				// The file is saved before onPostExecute starts parsing. A failure anywhere in the
				// decode, decrypt or save steps goes to the catch.
				saveEpisodesFile(decryptedJson);
				// publishProgress has no onProgressUpdate override in this class, so it shows
				// nothing.
				publishProgress(encryptedValue);
			} catch (Exception ex) {
				// Any failure is logged, and an earlier pack's episodes.json is deleted, so parsing
				// started by onPostExecute finds no file and lists no episodes.
				Log.v("error_ep", String.valueOf(ex.getLocalizedMessage()));
				// Deleting the file keeps an earlier pack's episodes from being shown for this
				// one.
				new File(filesDir + "/episodes.json").delete();
			}


			return null;
		}
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		protected void onPostExecute(Integer result)
		{
			// Runs on success and on failure alike, so the parse always follows the download.
			new EpisodesParseTask().execute();

			super.onPostExecute(result);
		}
	}
}
