/*
 * Runs a three-level browser for series, seasons and episodes, all read from one cached JSON file,
 * and starts the player for the episode the user picks. InitLoadTask parses the file once into
 * seriesArray and episodeArray. It then chains SeriesLoadTask, which fills seriesList with entries
 * whose parent is the pack id. Clicks, D-pad keys and SearchView queries start SeasonLoadTask,
 * EpisodeLoadTask or SearchTask, which refill the shared lists and tell their adapters to redraw.
 * OpenPlayerTask forwards the stored selected* snapshot and the chosen episode to
 * VOD_player_serie_2. focusState and the visibility of the panels record which of the three levels
 * is showing, and onKeyDown reads both to move between levels.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import database.DatabaseHelper;

import adapter.EpisodeAdapter;
import adapter.SeriesAdapter;

import model.EpisodeItem;
import model.SeriesItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * The activity and its inner AsyncTask classes share all of the fields below. The tasks write the
 * lists, JSON arrays and selected* fields that the listeners and onKeyDown later read, so a task
 * must finish before another part of the class relies on what it wrote.
 */
public class Series_classic_3 extends Activity {

	/**
	 * descPanel shows the highlighted entry's details. seasonEpisodesPanel holds seasonPanel and
	 * episodesPanel. Each level change sets all four visibilities together, so only the details
	 * view or the season and episode columns are shown at one time.
	 */
	LinearLayout descPanel, episodesPanel, seasonPanel, seasonEpisodesPanel, rightPanel;
	ListView  episodeListView, seriesListView, seasonListView;
	RelativeLayout seriesProgress, seasonProgress, episodeProgress;
	/**
	 * The selected* fields are a snapshot of the series or season whose episodes were last loaded.
	 * They are written just before EpisodeLoadTask starts and are passed unchanged as the
	 * GLOBAL_PACK_* extras when an episode is opened.
	 */
	public String selectedId;
  	public String  selectedName;
  	public String  selectedLogo;
  	public String  selectedParent;
  	public String  selectedType;

  	public String  selectedGenre;
  	public String   selectedAffich;
  	public String   selectedRate;
  	public String   selectedDescription;
  	public String    selectedActors;
  	public String    selectedThumb;
	/**
	 * These are the positions last highlighted in the series and season lists. onKeyDown uses them
	 * to open the highlighted row with DPAD_RIGHT, and it bounds-checks them first because the
	 * lists can shrink after a reload or search.
	 */
	public int selectedSeriesIndex, selectedSeasonIndex;
	
	TextView nameText, rateText, actorsText, bouquetText, descText;
	ImageView logoView, ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;

	SearchView searchView;
	
	JsonParser jsonParser;
	/**
	 * rootObject, dataArray and firstItem are kept only while parsing. The b_ser array becomes
	 * seriesArray, which holds series and seasons linked by "parent", and c_ser becomes
	 * episodeArray.
	 */
	JsonObject rootObject, firstItem;
	JsonArray  dataArray, episodeArray, seriesArray;
	
	/**
	 * These are the backing lists of the adapters. Each load task clears its list before refilling
	 * it, and the tasks replace contents in place instead of assigning new lists, so the adapters
	 * keep pointing at the same lists.
	 */
	ArrayList<SeriesItem> seriesList, seasonList;
	ArrayList<EpisodeItem> episodeList;
	
	Global app;
	SeriesAdapter seriesAdapter, seasonAdapter;
	EpisodeAdapter episodeAdapter;
	
	DatabaseHelper dbHelper;

	/**
	 * These are static, so their values come from the intent of the most recent onCreate and are
	 * shared with any other instance of this class.
	 */
	public static String activeCode;
	static String packId, packName,  serverHost,  serverKey,  serverId,  serverIp;
	
	/**
	 * cacheKey and cacheIv are derived once in onCreate from SK and SI. EpisodeLoadTask passes
	 * them to Global.aesEncrypt when it builds each episode link.
	 */
	String cacheKey, cacheIv, currentPackId;
	/**
	 * Holds the last parsed rating. An empty or non-numeric rate string resets it to 0.
	 */
	float rating;
	
	/**
	 * The level that has focus: 1 is series, 2 is seasons and 3 is episodes. The season and
	 * episode tasks, DPAD_LEFT and BACK update it, and DPAD_LEFT reads it.
	 */
	int focusState = 0;
	/**
	 * Holds the last query longer than two characters. Submitting reruns the search with this
	 * value rather than the text that was just submitted.
	 */
	String searchQuery = "";

	/**
	 * Writes the numeric text and five star icons for a 0 to 10 rating. Each whole point adds half
	 * a star: the number of full stars is the floored rating divided by 2, and there is one half
	 * star when the floored value is odd. For example, 7.4 floors to 7, which gives three full
	 * stars, one half star and one empty star.
	 */
	private void showRating(float  rating) {        
		// Exactly 0 shows the localized placeholder string, not "0.0/10". Any other value,
		// including NaN, is shown as "<value>/10", for example "7.4/10".
		if(rating!=0.0)	rateText.setText(rating + "/10");
		else rateText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));		
		// These ranges are half-open, so a value on a boundary such as 2.0 takes the higher bucket
		// (one full star). Values of 10 or more all show five full stars.
		if (rating>=0 && rating<1) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=1 && rating<2) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=2 && rating<3) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=3 && rating<4) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=4 && rating<5) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=5 && rating<6) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=6 && rating<7) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=7 && rating<8) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=8 && rating<9) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating>=9 && rating<10) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
		} else if (rating>=10) {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
		} else {
			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
	}
	
	/**
	 * Asks the input method to show the soft keyboard for the given view. getSystemService may
	 * return null, and in that case nothing happens.
	 */
	private void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm!=null) {
			imm.showSoftInput(view, 0);
		}
	}
	
	/**
	 * Builds the screen, reads connection values from the intent, starts the JSON load and wires
	 * up every listener. Listeners that read the lists before the first load finishes see them
	 * empty.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws. The
		// fullscreen and keep-screen-on flags are set at the same point so the first layout
		// already uses them.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.series_classic_3);
		// The screen starts at the series level.
		focusState = 1;
		app = (Global) getApplicationContext();
		dbHelper = new DatabaseHelper(this);
		rightPanel = (LinearLayout) findViewById(R.id.right);
		seasonEpisodesPanel = (LinearLayout) findViewById(R.id.lin_movie_season_episodes);
		LinearLayout seriePanel = (LinearLayout) findViewById(R.id.lin_serie);
		seasonPanel = (LinearLayout) findViewById(R.id.lin_season);
		descPanel = (LinearLayout) findViewById(R.id.lin_movie_desc);
		episodesPanel = (LinearLayout) findViewById(R.id.lin_movie_episodes);
		searchView = (SearchView) findViewById(R.id.movies_search);
		episodeListView  = (ListView) findViewById(R.id.listview_episodes);
		seriesListView  = (ListView) findViewById(R.id.listview_series); 
		seasonListView  = (ListView) findViewById(R.id.listview_season); 
		nameText = (TextView) findViewById(R.id.movie_name);
		bouquetText = (TextView) findViewById(R.id.movie_bouq);
		rateText = (TextView) findViewById(R.id.movie_rate_number);
		actorsText = (TextView) findViewById(R.id.movie_actors);
		descText  = (TextView) findViewById(R.id.movie_desc);
		logoView  = (ImageView) findViewById(R.id.logo);
		ratingStar1 = (ImageView) findViewById(R.id.movie_rating_star_01);
		ratingStar2 = (ImageView) findViewById(R.id.movie_rating_star_02);
		ratingStar3 = (ImageView) findViewById(R.id.movie_rating_star_03);
		ratingStar4 = (ImageView) findViewById(R.id.movie_rating_star_04);
		ratingStar5 = (ImageView) findViewById(R.id.movie_rating_star_05);
		Intent intent = getIntent();
		// getExtras() must not be null here; an intent without extras makes onCreate fail. A
		// missing key just yields null for that field.
		activeCode = intent.getExtras().getString("ACTIVECODE");
				intent.getExtras().getString("UID");
				intent.getExtras().getString("SERIAL");
				intent.getExtras().getString("MODEL");
		packId = intent.getExtras().getString("PACK_ID");
		        intent.getExtras().getString("MSG");
		packName = intent.getExtras().getString("PACK_NAME");
		serverHost = intent.getExtras().getString("SH");
		serverKey = intent.getExtras().getString("SK");
		serverId = intent.getExtras().getString("SI");
		serverIp = intent.getExtras().getString("IP");
		seriesProgress = (RelativeLayout) findViewById(R.id.progressbar_serie);
		seasonProgress = (RelativeLayout) findViewById(R.id.progressbar_seasson);
		episodeProgress = (RelativeLayout) findViewById(R.id.progressbar_episodes);
		// currentPackId is the filter InitLoadTask hands to SeriesLoadTask, so only series whose
		// parent equals the pack id are listed.
		currentPackId = packId;
		bouquetText.setText(packName);
		seriesList = new ArrayList<SeriesItem>();
		seasonList = new ArrayList<SeriesItem>();
		episodeList = new ArrayList<EpisodeItem>();
		selectedSeriesIndex = 0;
		selectedSeasonIndex = 0;
        // The adapter is bound to seriesList itself. SeriesLoadTask and SearchTask refill that
        // list and then call notifyDataSetChanged to redraw it.
        seriesAdapter = new SeriesAdapter(Series_classic_3.this, R.layout.row_series, seriesList);
        seriesListView.setAdapter(seriesAdapter);
        nameText.setSelected(true);
        // Takes the lowercased hex form of app.sha256(serverKey) and keeps its first 32
        // characters; the IV keeps the first 16 characters of the hash of serverId. substring
        // throws if the hex string is shorter than that. A null SK or SI reaches app.sha256
        // unchanged.
        cacheKey=Global.toHexString(app.sha256(serverKey)).substring(0,32).toLowerCase();
		cacheIv=Global.toHexString(app.sha256(serverId)).substring(0,16).toLowerCase();
		// Parsing happens first. Series filling is started from InitLoadTask.onPostExecute, so
		// seriesArray is assigned before SeriesLoadTask walks it.
		new InitLoadTask().execute();
		// D-pad highlight on a series previews it in the description panel and hides the season
		// and episode columns. It also records pos so DPAD_RIGHT can open the same row later.
		seriesListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				descPanel.setVisibility(View.VISIBLE);
				seasonEpisodesPanel.setVisibility(View.GONE);
				seasonPanel.setVisibility(View.GONE);
				episodesPanel.setVisibility(View.GONE);
				selectedSeriesIndex = pos;
				// A rate that is not a number, such as "" or "N/A", throws NumberFormatException
				// and is shown as 0, the placeholder text with empty stars.
				try {
					rating = Float.parseFloat(seriesList.get(pos).getRate());
					showRating(rating);
				} catch (Exception exc) {
					rating = 0;
					showRating(rating);
				}
		        	nameText.setText(seriesList.get(pos).getName());
		        	actorsText.setText(seriesList.get(pos).getActor());
		        	descText.setText(seriesList.get(pos).getDescription());
		        	// Picasso shows logo_out until the logo URL loads. The callback methods are
		        	// empty, so load results do not change the UI.
		        	Picasso.with(getBaseContext()).load(seriesList.get(pos).getLogo()).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
		        		@Override
		        		public void b() {
		        		}

		        		@Override
		        		public void a() {
		        		}
					});
					
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Clicking a series either loads its episodes directly or loads its seasons, depending on
		// the series' type.
		seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Type "1" marks a series with no seasons; its episodes in c_ser have the series
				// id as their parent. Any other type, or an empty type, goes to the season branch,
				// and a null type throws on equals.
				if(seriesList.get(pos).getType().equals("1")) {
					descPanel.setVisibility(View.GONE);
					seasonEpisodesPanel.setVisibility(View.VISIBLE);
					seasonPanel.setVisibility(View.GONE);
					episodesPanel.setVisibility(View.VISIBLE);
					episodeAdapter = new EpisodeAdapter(getBaseContext(), R.layout.row_episode, episodeList);
					episodeListView.setAdapter(episodeAdapter);
					// These fields snapshot the series so OpenPlayerTask can forward them. They
					// must be set before an episode is clicked, which this ordering ensures.
					selectedId = seriesList.get(pos).getId();
						selectedName = seriesList.get(pos).getName();
						selectedLogo = seriesList.get(pos).getLogo();
						selectedParent = seriesList.get(pos).getParent();
						selectedType = seriesList.get(pos).getType();
						selectedGenre = seriesList.get(pos).getMain();
						selectedAffich = seriesList.get(pos).getAffich();
						selectedRate = seriesList.get(pos).getRate();
						selectedDescription = seriesList.get(pos).getDescription();
						selectedActors = seriesList.get(pos).getActor();
						selectedThumb = seriesList.get(pos).getThumb();
					new EpisodeLoadTask().execute(seriesList.get(pos).getId());
				} else {
					// A new season adapter is attached on every click.
					// SeasonLoadTask.onPostExecute calls notifyDataSetChanged on seasonAdapter, so
					// it must exist before the task runs.
					seasonAdapter = new SeriesAdapter(getBaseContext(), R.layout.row_series, seasonList);
	        		seasonListView.setAdapter(seasonAdapter);
					descPanel.setVisibility(View.GONE);
					seasonEpisodesPanel.setVisibility(View.VISIBLE);
					seasonPanel.setVisibility(View.VISIBLE);
					episodesPanel.setVisibility(View.GONE);
					// Seasons are entries in the same b_ser array whose parent is this series' id.
					// Flag "1" leaves them in file order.
					new SeasonLoadTask().execute(seriesList.get(pos).getId(), "1");
				}
			}
		});
		// Highlighting a season previews it while keeping the season column visible. It also
		// records selectedSeasonIndex for DPAD_RIGHT.
		seasonListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				descPanel.setVisibility(View.GONE);
				seasonEpisodesPanel.setVisibility(View.VISIBLE);
				seasonPanel.setVisibility(View.VISIBLE);
				episodesPanel.setVisibility(View.GONE);
				selectedSeasonIndex = pos;
				try {
					rating = Float.parseFloat(seasonList.get(pos).getRate());
					showRating(rating);
				} catch (Exception exc) {
					rating = 0;
					showRating(rating);
				}
		        	nameText.setText(seasonList.get(pos).getName());
		        	actorsText.setText(seasonList.get(pos).getActor());
		        	descText.setText(seasonList.get(pos).getDescription());
		        	Picasso.with(getBaseContext()).load(seasonList.get(pos).getLogo()).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
		        		@Override
		        		public void b() {
		        		}

		        		@Override
		        		public void a() {
		        		}
					});
					
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Clicking a season opens its episode column and snapshots the season's fields for the
		// player before loading the episodes whose parent is the season id.
		seasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
					descPanel.setVisibility(View.GONE);
					seasonEpisodesPanel.setVisibility(View.VISIBLE);
					seasonPanel.setVisibility(View.VISIBLE);
					episodesPanel.setVisibility(View.VISIBLE);
					// episodeAdapter is rebuilt around episodeList before the task starts, because
					// EpisodeLoadTask.onPreExecute calls clear() on it.
					episodeAdapter = new EpisodeAdapter(getBaseContext(), R.layout.row_episode, episodeList);
					episodeListView.setAdapter(episodeAdapter);
					descPanel.setVisibility(View.GONE);
					episodesPanel.setVisibility(View.VISIBLE);
					selectedId = seasonList.get(pos).getId();
						selectedName = seasonList.get(pos).getName();
						selectedLogo = seasonList.get(pos).getLogo();
						selectedParent = seasonList.get(pos).getParent();
						selectedType = seasonList.get(pos).getType();
						selectedGenre = seasonList.get(pos).getMain();
						selectedAffich = seasonList.get(pos).getAffich();
						selectedRate = seasonList.get(pos).getRate();
						selectedDescription = seasonList.get(pos).getDescription();
						selectedActors = seasonList.get(pos).getActor();
						selectedThumb = seasonList.get(pos).getThumb();
					new EpisodeLoadTask().execute(seasonList.get(pos).getId());
			}
		});
		// Highlighting an episode only makes sure the season and episode columns stay shown. It
		// does not record a position.
		episodeListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				descPanel.setVisibility(View.GONE);
				seasonEpisodesPanel.setVisibility(View.VISIBLE);
				seasonPanel.setVisibility(View.VISIBLE);
				episodesPanel.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The list position is passed as a string and parsed back in OpenPlayerTask. It indexes
		// episodeList, so it depends on episodeList being in the same sorted order as the
		// displayed rows.
		episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				new OpenPlayerTask().execute(String.valueOf(pos));
			}
		});
		// The search box is not focusable in its normal state, which keeps D-pad navigation on the
		// lists. When its query field gains focus, the listener below opens the keyboard.
		searchView.setFocusable(false);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // findFocus() returns the view inside the SearchView that actually holds focus, and that
        // view is the one passed to the input method.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(hasFocus) {
	              showKeyboard(v.findFocus());
	            }
	        }
	     });
        // Both callbacks return false, so SearchView also carries out its default behaviour after
        // running the search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        	@Override
            public boolean onQueryTextSubmit(String arg0) {
        		// submits the last query typed with more than two characters
        		new SearchTask().execute(packId, searchQuery);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
               // Searches start only once the text is longer than two characters. "ab" does
               // nothing, while "abc" stores the query and filters. Deleting back below three
               // characters leaves the last results on screen.
               if(newText.length()>2) {
            	   searchQuery=newText;
            	   new SearchTask().execute(packId, searchQuery);
               }
               return false;
            }
        });
	}
	
		/**
		 * Parses the cached "serie" JSON into the shared arrays on a background thread, with the
		 * right panel hidden until it finishes. The Integer result is always null and is not read.
		 */
		public class InitLoadTask extends AsyncTask<String, String, Integer> {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					jsonParser = new JsonParser();
					// The expected shape is {"data":[{"b_ser":[...],"c_ser":[...]}]}. Only
					// malformed JSON is caught. In that case the arrays keep their earlier values,
					// which is null on first launch.
					rootObject = jsonParser.parse(app.readJsonFile("serie")).getAsJsonObject();
					dataArray = rootObject.getAsJsonArray("data");
					// Only the first element of "data" is used; an empty "data" array throws
					// IndexOutOfBoundsException.
					firstItem = dataArray.get(0).getAsJsonObject();
					episodeArray = firstItem.getAsJsonArray("c_ser");
					seriesArray = firstItem.getAsJsonArray("b_ser");
				} catch (JsonParseException e) {
					e.getLocalizedMessage();
				} 
				return null;
			}
			@Override
			protected void onPreExecute() {
				seriesProgress.setVisibility(View.VISIBLE);
				// The right panel is hidden while parsing and shown again in onPostExecute, so the
				// details cannot be read before data exists.
				rightPanel.setVisibility(View.GONE);
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(Integer result) {
				seriesProgress.setVisibility(View.GONE);
				rightPanel.setVisibility(View.VISIBLE);
				// Flag "2" makes SeriesLoadTask sort the series by numeric id, highest first.
				new SeriesLoadTask().execute(currentPackId, "2");
				super.onPostExecute(result);
			}
		}	
		
		/**
		 * Fills seriesList with entries of seriesArray whose parent equals par[0] and, when par[1]
		 * is "2", sorts them. It then shows the first entry's details as the initial preview.
		 */
		public class SeriesLoadTask extends AsyncTask<String, String, String[]> {
			@Override
			protected String[] doInBackground(String... par) {
				// Filling is posted to the UI thread because seriesList backs a live adapter.
				// doInBackground does no parsing itself and returns the parameters so
				// onPostExecute can read the sort flag.
				Series_classic_3.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsonObject obj;
						try {
							for (JsonElement element : seriesArray) {
								obj = element.getAsJsonObject();
								// The filter is an exact string comparison of "parent" with the
								// given id. For example, a series with parent "5" appears only for
								// pack id "5".
								if(obj.get("parent").getAsString().equals(par[0])) {
									SeriesItem item = new SeriesItem();
									try {
										item.setId(obj.get("id").getAsString());
										item.setName(obj.get("name").getAsString());
										item.setLogo(obj.get("logo").getAsString());
										item.setThumb(obj.get("thumb").getAsString());
										item.setType(obj.get("type").getAsString());
										item.setParent(obj.get("parent").getAsString());
										item.setMain(obj.get("main").getAsString());
										item.setAffich(obj.get("affich").getAsString());
										item.setRate(obj.get("rate").getAsString());
										item.setDescription(obj.get("description").getAsString());
										item.setActor(obj.get("actor").getAsString());
									} catch (Exception exc) {
										// When a field is missing or not a primitive, the fields
										// from that point on stay unset, actor and description
										// become "", and the item is still added.
										item.setActor("");
										item.setDescription("");
									}
									seriesList.add(item);
								}
							}
						} catch (JsonParseException e) {
							e.getLocalizedMessage();
						}
					}
				});
				// Returning the parameters, not null, is what lets onPostExecute read par[1] and
				// take the refresh branch.
				return par;
			}
			@Override
			protected void onPreExecute() {
				seriesProgress.setVisibility(View.VISIBLE);
				// The list is cleared on the UI thread before filling starts, so a reload replaces
				// the series instead of appending to them.
				seriesList.clear();
			}
			@Override
			protected void onPostExecute(String[] result) {
				seriesProgress.setVisibility(View.GONE);
				if(result!=null) {
					// Descending numeric order of id. For example, ids "3", "12" and "7" become
					// 12, 7, 3. Every id must parse as an integer or the sort throws
					// NumberFormatException.
					if(result[1].equals("2")) Collections.sort(seriesList, new Comparator<SeriesItem>() {
		               @Override
		               public int compare(SeriesItem lhs, SeriesItem rhs) {
		                   return Integer.valueOf(rhs.getId()).compareTo(Integer.valueOf((lhs.getId())));
		               }
		           });
					seriesAdapter.notifyDataSetChanged(); // new data
					try	{
	            		// The preview shows the first list entry. With an empty list, get(0)
	            		// throws, and the catches fall back to 0 stars and "Undefined" text.
	            		rating = Float.parseFloat(seriesList.get(0).getRate());
	            		showRating(rating);
	            	} catch (Exception exc) {
	            		rating = 0;
	            		showRating(0);
	            	}
					try	{
	            		nameText.setText(seriesList.get(0).getName());
	            	} catch (Exception exc) {
	            		nameText.setText("Undefined");
	            	}
					try	{
	            		actorsText.setText(seriesList.get(0).getActor());
	            	} catch (Exception exc) {
	            		actorsText.setText("Undefined");
	            	}
					try	{
	            		descText.setText(seriesList.get(0).getDescription());
	            	} catch (Exception exc) {
	            		descText.setText("Undefined");
	            	}
					// The logo is loaded only when there is at least one entry; otherwise the
					// previous logo stays.
					if(!seriesList.isEmpty()) {
						Picasso.with(getBaseContext()).load(seriesList.get(0).getLogo()).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
			        		@Override
			        		public void b() {
			        		}

			        		@Override
			        		public void a() {
			        		}
						});
					}
				}
			}
			@Override
			protected void onProgressUpdate(String... benchmark) {
			}
		}
		/**
		 * Fills seasonList with the entries of seriesArray whose parent is par[0], the clicked
		 * series' id. It then previews the first season and moves focus to the season list.
		 */
		public class SeasonLoadTask extends AsyncTask<String, String, String[]> {
			@Override
			protected String[] doInBackground(String... par) {
				Series_classic_3.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsonObject obj;
						try {
							for (JsonElement element : seriesArray) {
								obj = element.getAsJsonObject();
								if(obj.get("parent").getAsString().equals(par[0])) {
									SeriesItem item = new SeriesItem();
									try {
										item.setId(obj.get("id").getAsString());
										item.setName(obj.get("name").getAsString());
										item.setLogo(obj.get("logo").getAsString());
										item.setThumb(obj.get("thumb").getAsString());
										item.setType(obj.get("type").getAsString());
										item.setParent(obj.get("parent").getAsString());
										item.setMain(obj.get("main").getAsString());
										item.setAffich(obj.get("affich").getAsString());
										item.setRate(obj.get("rate").getAsString());
										item.setDescription(obj.get("description").getAsString());
										item.setActor(obj.get("actor").getAsString());
									} catch (Exception exc) {
					            		item.setActor("");
					                	item.setDescription("");
					            	}
									seasonList.add(item);
								}
							}
						} catch (JsonParseException e) {
							e.getLocalizedMessage();
						}
					}
				});
				return par;
			}
			@Override
			protected void onPreExecute() {
				seasonProgress.setVisibility(View.VISIBLE);
				// Entering the season level. DPAD_LEFT reads this value to decide whether to go
				// back one level or two.
				focusState = 2;
				seasonList.clear();
			}
			@Override
			protected void onPostExecute(String[] result) {
				seasonProgress.setVisibility(View.GONE);
				// Only flag "2" sorts, in descending numeric id order. The callers in this class
				// pass "1", so seasons keep their file order.
				if(result[1].equals("2")) Collections.sort(seasonList, new Comparator<SeriesItem>() {
		               @Override
		               public int compare(SeriesItem lhs, SeriesItem rhs) {
		                   return Integer.valueOf(rhs.getId()).compareTo(Integer.valueOf((lhs.getId())));
		               }
		           });
				seasonAdapter.notifyDataSetChanged(); // new data
				try	{
            		rating = Float.parseFloat(seasonList.get(0).getRate());
            		showRating(rating);
            	} catch (Exception exc) {
            		rating = 0;
            		showRating(0);
            	}
				try	{
            		nameText.setText(seasonList.get(0).getName());
            	} catch (Exception exc) {
            		nameText.setText("Undefined");
            	}
				try	{
            		actorsText.setText(seasonList.get(0).getActor());
            	} catch (Exception exc) {
            		actorsText.setText("Undefined");
            	}
				try	{
            		descText.setText(seasonList.get(0).getDescription());
            	} catch (Exception exc) {
            		descText.setText("Undefined");
            	}
				if(!seasonList.isEmpty()) {
					Picasso.with(getBaseContext()).load(seasonList.get(0).getLogo()).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
		        		@Override
		        		public void b() {
		        		}

		        		@Override
		        		public void a() {
		        		}
					});
				}
				// Moves D-pad focus to the season column once it has been filled.
				seasonListView.requestFocus();
			}
			@Override
			protected void onProgressUpdate(String... benchmark) {
			}
		}
		/**
		 * Fills episodeList with the entries of episodeArray whose parent is par[0], a series or
		 * season id. It builds each episode's encrypted stream link and watched progress, then
		 * sorts by id and focuses the list.
		 */
		public class EpisodeLoadTask extends AsyncTask<String, String, String[]> {
			@Override
			protected String[] doInBackground(String... par) {
				Series_classic_3.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsonObject obj;
						try {
							for (JsonElement element : episodeArray) {
								obj = element.getAsJsonObject();
								if(obj.get("parent").getAsString().equals(par[0])) {
									EpisodeItem item = new EpisodeItem();
									// Each field has its own try, so one missing field becomes ""
									// without losing the others. This differs from the series
									// parsing, where a failure stops the remaining fields.
									try {
										item.setId(obj.get("id").getAsString());
									} catch (Exception exc) {
										item.setId("");
										exc.getLocalizedMessage();
									}
									try {
										item.setName(obj.get("name").getAsString());
									} catch (Exception exc) {
										item.setName("");
										exc.getLocalizedMessage();
									}
									try {
										item.setParent(obj.get("parent").getAsString());
									} catch (Exception exc) {
										item.setParent("");
										exc.getLocalizedMessage();
									}
									// stream link: server host followed by the encrypted "<id>*<active code>"
									try {
										// URLEncoder percent-encodes any characters that are
										// reserved in URLs, such as '+', '/' and '=', in the value
										// returned by Global.aesEncrypt, so the value can be
										// appended directly to serverHost. A missing "id" throws
										// before the catch, which only handles an unsupported
										// encoding.
										item.setLink(Series_classic_3.serverHost + URLEncoder.encode(Global.aesEncrypt(obj.get("id").getAsString()+"*"+activeCode, cacheKey, cacheIv),"UTF-8"));
									}
									catch(UnsupportedEncodingException e) {
								       // The literal string "null" is stored as the link only if
								       // UTF-8 were unsupported. OpenPlayerTask would then pass
								       // that string to the player.
								       item.setLink("null");
								       e.printStackTrace();
								    }
									try {
										item.setGenre(obj.get("genre").getAsString());
									} catch (Exception exc) {
										item.setGenre("");
										exc.getLocalizedMessage();
									}
									try {
										item.setDesc(obj.get("desc").getAsString());
									} catch (Exception exc) {
										item.setDesc("");
										exc.getLocalizedMessage();
									}
									try {
										item.setActors(obj.get("actors").getAsString());
									} catch (Exception exc) {
										item.setActors("");
										exc.getLocalizedMessage();
									}
									try {
										item.setDate(obj.get("date").getAsString());
									} catch (Exception exc) {
										item.setDate("");
										exc.getLocalizedMessage();
									}
									try {
										item.setDateA(obj.get("datea").getAsString());
									} catch (Exception exc) {
										item.setDateA("");
										exc.getLocalizedMessage();
									}
									try {
										item.setLogo(obj.get("logo").getAsString());
									} catch (Exception exc) {
										item.setLogo("");
										exc.getLocalizedMessage();
									}
									try {
										item.setThumb(obj.get("thumb").getAsString());
									} catch (Exception exc) {
										item.setThumb("");
										exc.getLocalizedMessage();
									}
										// The watched database is queried by episode id. When rows
										// exist, each one overwrites the progress, so the last row
										// returned decides the icon and percentage.
										if(dbHelper.getWatchedCount(obj.get("id").getAsString()) != 0) {
											Cursor res = dbHelper.getWatched(obj.get("id").getAsString());
											while(res.moveToNext()){
												// Integer percentage of column 2 over column 3. For
												// example, "450" and "1800" give 45000/1800 = 25.
												// Column 3 must be non-zero, and column 2 times 100
												// must stay within int range.
												int step = (Integer.parseInt(res.getString(2))*100)/Integer.parseInt(res.getString(3));
												item.setWatchedIcon(R.drawable.watched_classic);
												item.setProgress(Math.round(step));
											}
										} else {
											item.setWatchedIcon(R.drawable.watched_empty);
											item.setProgress(0);
										}
									// Episodes are appended in file order here and sorted in
									// onPostExecute.
									episodeList.add(item);
								}
							}
						} catch (JsonParseException e) {
							e.getLocalizedMessage();
						}
					}
				});
				return par;
			}
			@Override
			protected void onPreExecute() {
				episodeProgress.setVisibility(View.VISIBLE);
				focusState = 3;
				// episodeAdapter must already exist; every caller creates it just before executing
				// this task.
				episodeAdapter.clear();
			}
			@Override
			protected void onPostExecute(String[] result) {
				episodeProgress.setVisibility(View.GONE);
				// Ascending numeric id, the reverse of the series order. For example, ids "12",
				// "3" and "7" become 3, 7, 12. Ids that are empty or not numeric throw
				// NumberFormatException.
				Collections.sort(episodeList, new Comparator<EpisodeItem>() {
		               @Override
		               public int compare(EpisodeItem lhs, EpisodeItem rhs) {
		                   return Integer.valueOf(lhs.getId()).compareTo(Integer.valueOf((rhs.getId())));
		               }
		           });
				// doInBackground returns its parameters, so result is non-null and the list is
				// always redrawn.
				if(result!=null) episodeAdapter.notifyDataSetChanged(); // new data
				episodeListView.requestFocus();
			}
			@Override
			protected void onProgressUpdate(String... benchmark) {
			}
		}
		/**
		 * Refills seriesList with the series under pack par[0] whose name contains par[1],
		 * ignoring case. For example, "abc" matches "The ABC Show". Results keep file order and
		 * the details preview is not updated.
		 */
		public class SearchTask extends AsyncTask<String, String, String[]> {
			@Override
			protected String[] doInBackground(String... par) {
				Series_classic_3.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsonObject obj;
						try {
							for (JsonElement element : seriesArray) {
							    obj = element.getAsJsonObject();
							    // Both conditions must hold: the same parent as the pack and a
							    // case-insensitive substring match on "name". An entry without
							    // "name" throws inside the loop.
							    if(obj.get("parent").getAsString().equals(par[0]) && obj.get("name").getAsString().toLowerCase().contains(par[1].toLowerCase())) {
							    	SeriesItem item = new SeriesItem();
									try {
										item.setId(obj.get("id").getAsString());
										item.setName(obj.get("name").getAsString());
										item.setLogo(obj.get("logo").getAsString());
										item.setThumb(obj.get("thumb").getAsString());
										item.setType(obj.get("type").getAsString());
										item.setParent(obj.get("parent").getAsString());
										item.setMain(obj.get("main").getAsString());
										item.setAffich(obj.get("affich").getAsString());
										item.setRate(obj.get("rate").getAsString());
										item.setDescription(obj.get("description").getAsString());
										item.setActor(obj.get("actor").getAsString());
									} catch (Exception exc) {
										item.setActor("");
										item.setDescription("");
									}
										seriesList.add(item);
							    }
							}
						} catch (JsonParseException e) {
							e.getLocalizedMessage();
						}
					}
				});
				return par;
			}
			@Override
			protected void onPreExecute() {
				seriesProgress.setVisibility(View.VISIBLE);
				seriesList.clear();
			}
			@Override
			protected void onPostExecute(String[] result) {
				seriesProgress.setVisibility(View.GONE);
				// Unlike SeriesLoadTask, no sort or preview happens, so the first highlighted
				// result shows only after the user moves the selection.
				seriesAdapter.notifyDataSetChanged(); // new data
			}
			@Override
			protected void onProgressUpdate(String... benchmark) {
			}
		}
		/**
		 * Packs the current series or season snapshot, the chosen episode and the connection
		 * values into an intent and starts VOD_player_serie_2. The id argument is the clicked
		 * position as a string.
		 */
		public class OpenPlayerTask extends AsyncTask<String, String, Integer> {
			@Override
			protected Integer doInBackground(String... id) {
				// The intent is built in doInBackground but reads only fields and lists that were
				// already filled. startActivity is called with the base context's target class.
				Intent grid=new Intent(getBaseContext(), VOD_player_serie_2.class);
				grid.putExtra("GLOBAL_PACK_ID", selectedId);
				grid.putExtra("GLOBAL_PACK_NAME", selectedName);
				grid.putExtra("GLOBAL_PACK_LOGO", selectedLogo);
				grid.putExtra("GLOBAL_PACK_PARENT", selectedParent);
				grid.putExtra("GLOBAL_PACK_TYPE", selectedType);
				grid.putExtra("GLOBAL_PACK_MAIN", selectedGenre);
				grid.putExtra("GLOBAL_PACK_AFFICH", selectedAffich);
				grid.putExtra("GLOBAL_PACK_RATE", selectedRate);
				grid.putExtra("GLOBAL_PACK_DESCRIPTION", selectedDescription);
				grid.putExtra("GLOBAL_PACK_ACTORS", selectedActors);
				grid.putExtra("GLOBAL_PACK_THUMB", selectedThumb);
				// The clicked position indexes episodeList, so it must still match the list after
				// EpisodeLoadTask sorted it.
				grid.putExtra("ID", episodeList.get(Integer.parseInt(id[0])).getId());
				grid.putExtra("NAME", episodeList.get(Integer.parseInt(id[0])).getName());
				grid.putExtra("PARENT", episodeList.get(Integer.parseInt(id[0])).getParent());
				// Any "xxxx" in the link is replaced with activeCode before it is sent as CH.
				// Links built in EpisodeLoadTask already contain the encrypted code.
				grid.putExtra("CH", episodeList.get(Integer.parseInt(id[0])).getLink().replace("xxxx", activeCode));
				grid.putExtra("GENRE", episodeList.get(Integer.parseInt(id[0])).getGenre());
				grid.putExtra("DESC", episodeList.get(Integer.parseInt(id[0])).getDesc());
				grid.putExtra("ACTORS", episodeList.get(Integer.parseInt(id[0])).getActors());
				grid.putExtra("DATE", episodeList.get(Integer.parseInt(id[0])).getDate());
				grid.putExtra("DATEA", episodeList.get(Integer.parseInt(id[0])).getDateA());
				grid.putExtra("LOGO", episodeList.get(Integer.parseInt(id[0])).getLogo());
				grid.putExtra("THUMB", episodeList.get(Integer.parseInt(id[0])).getThumb());
				grid.putExtra("TRAILER", "TRAILER");
				grid.putExtra("RATE", "RATE");
				grid.putExtra("LANG", "LANG");
				// The position is sent as a decimal string, for example "4" for the fifth row.
				grid.putExtra("SELECTED_ID", "" + Integer.parseInt(id[0])); 
				grid.putExtra("ACTIVECODE", activeCode);
				grid.putExtra("SH", serverHost);
				grid.putExtra("SK", serverKey);
				grid.putExtra("SI", serverId);
				grid.putExtra("IP", serverIp);
				// Launches the player. The Integer result is always null, and the pre and post
				// hooks only call super.
				startActivity(grid);
				return null;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(final Integer result) {
				super.onPostExecute(result);
			}
		}
		/**
		 * Handles D-pad and BACK navigation between the series, season and episode levels using
		 * panel visibility and focusState. Keys not listed fall through to the default Activity
		 * handling.
		 */
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// When the season column is hidden, DPAD_RIGHT opens the seasons of the
				// highlighted series, whatever its type. When it is shown, the key opens the
				// episodes of the highlighted season.
				if(seasonPanel.getVisibility()==View.GONE)
				{
					// This guards against an index left over from a longer list. For example,
					// selectedSeriesIndex 9 after a search that returned 3 results would otherwise
					// throw in get().
					if(selectedSeriesIndex >= seriesList.size()) return false;
					seasonAdapter = new SeriesAdapter(getBaseContext(), R.layout.row_series, seasonList);
					seasonListView.setAdapter(seasonAdapter);
					descPanel.setVisibility(View.GONE);
					seasonEpisodesPanel.setVisibility(View.VISIBLE);
					seasonPanel.setVisibility(View.VISIBLE);
					episodesPanel.setVisibility(View.GONE);
					new SeasonLoadTask().execute(seriesList.get(selectedSeriesIndex).getId(), "1");
					
				}
				else
				{
					// The same guard for seasons. With an empty season list, index 0 is out of
					// range and the key is ignored.
					if(selectedSeasonIndex >= seasonList.size()) return false;
					descPanel.setVisibility(View.GONE);
					seasonEpisodesPanel.setVisibility(View.VISIBLE);
					seasonPanel.setVisibility(View.VISIBLE);
					episodesPanel.setVisibility(View.VISIBLE);
					episodeAdapter = new EpisodeAdapter(getBaseContext(), R.layout.row_episode, episodeList);
					episodeListView.setAdapter(episodeAdapter);
					descPanel.setVisibility(View.GONE);
					episodesPanel.setVisibility(View.VISIBLE);
					selectedId = seasonList.get(selectedSeasonIndex).getId();
					selectedName = seasonList.get(selectedSeasonIndex).getName();
					selectedLogo = seasonList.get(selectedSeasonIndex).getLogo();
					selectedParent = seasonList.get(selectedSeasonIndex).getParent();
					selectedType = seasonList.get(selectedSeasonIndex).getType();
					selectedGenre = seasonList.get(selectedSeasonIndex).getMain();
					selectedAffich = seasonList.get(selectedSeasonIndex).getAffich();
					selectedRate = seasonList.get(selectedSeasonIndex).getRate();
					selectedDescription = seasonList.get(selectedSeasonIndex).getDescription();
					selectedActors = seasonList.get(selectedSeasonIndex).getActor();
					selectedThumb = seasonList.get(selectedSeasonIndex).getThumb();
					new EpisodeLoadTask().execute(seasonList.get(selectedSeasonIndex).getId());
				}
				// Returns false after starting a load, so the key is reported as not consumed.
				return false;
        	case KeyEvent.KEYCODE_DPAD_LEFT:
    			// From episodes (focusState 3), LEFT goes back to seasons. From any other level it
    			// returns to the series list and its description panel, so from seasons LEFT also
    			// goes straight to series.
    			if(focusState==3) {
    				descPanel.setVisibility(View.GONE);
    				seasonEpisodesPanel.setVisibility(View.VISIBLE);
    				seasonPanel.setVisibility(View.VISIBLE);
    				episodesPanel.setVisibility(View.GONE);
    				seasonListView.requestFocus();
    				focusState = 2;
    			}
    			else {
    				descPanel.setVisibility(View.VISIBLE);
    				seasonEpisodesPanel.setVisibility(View.GONE);
    				seasonPanel.setVisibility(View.GONE);
    				episodesPanel.setVisibility(View.GONE);
    				seriesListView.requestFocus();
    				focusState = 1;
    			}
    			// LEFT is always consumed, so the default handling never sees it.
    			return true;
        	case KeyEvent.KEYCODE_DPAD_UP:
    			return false;
        	case KeyEvent.KEYCODE_DPAD_DOWN:
    			return false;
        	case KeyEvent.KEYCODE_BACK:
        		// BACK closes one level at a time, episodes then seasons then series. Only at the
        		// series level does it reach onBackPressed, which by default finishes the
        		// activity.
        		if(episodesPanel.getVisibility()==View.VISIBLE) {
        			focusState= 2;
        			descPanel.setVisibility(View.GONE);
        			seasonEpisodesPanel.setVisibility(View.VISIBLE);
        			seasonPanel.setVisibility(View.VISIBLE);
        			episodesPanel.setVisibility(View.GONE);
        			seasonListView.requestFocus();
        		} else if(seasonPanel.getVisibility()==View.VISIBLE) {
        			focusState = 1;
        			descPanel.setVisibility(View.VISIBLE);
        			seasonEpisodesPanel.setVisibility(View.GONE);
        			seasonPanel.setVisibility(View.GONE);
        			episodesPanel.setVisibility(View.GONE);
        			seriesListView.requestFocus();
        		} else {
        			// Called only when neither the season nor the episode column is visible.
        			onBackPressed();
        		}
            	return false;
	    }
	    // Keys other than the D-pad directions and BACK use the standard Activity handling.
	    return super.onKeyDown(keyCode, event);
	}
}
