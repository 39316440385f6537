/*
 * Shows a movie catalogue for one pack, read from a JSON file in the app's files directory. A
 * genre list sits beside a poster grid, and a detail panel replaces the grid when a poster is
 * picked. Startup is a chain: onCreate copies the intent extras and derives a key and IV,
 * LoadJsonTask parses the file into shared JsonArray fields, LoadCategoriesTask fills the genre
 * list and creates the grid adapter, and LoadAllMoviesTask fills the grid. Genre clicks and search
 * text start more tasks that clear and refill the shared movies list, then notify the grid
 * adapter; the "still watching" task reads the local database instead of the JSON. The play button
 * builds an encrypted stream link from the chosen movie's id and the activation code, then starts
 * the player activity with the movie's details as extras.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import h5.DatabaseHelper;

import i5.GenreAdapter;
import i5.MovieAdapter;

import j5.Category;
import j5.Movie;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import com.squareup.picasso.Picasso;

public class Movies_classic extends Activity {
    /**
     * Static values copied from the launching intent's extras in onCreate. Every task and listener
     * in this activity reads them, and each new launch overwrites them. packId is the pack whose
     * movies are shown: every JSON filter below compares a movie's "parent" string against it.
     */
    static String packId;
    static String packName;
    /**
     * Prefix of every stream link; the URL-encoded encrypted token for a movie is appended
     * directly to it.
     */
    static String streamBase;
    /**
     * Encoded secrets from the intent. onCreate passes each through global.decode and then
     * Global.hash to get encryptionKey and encryptionIv, and only those derived values are used
     * afterwards.
     */
    static String secretKey;
    static String secretIv;
    static String serverIp;
    /**
     * Activation code joined to each movie id before encryption, and passed on unchanged to the
     * player activity.
     */
    public static String activeCode;

    /**
     * One flag icon per audio language, sixteen in all. showLanguageIcons hides every one of them,
     * then shows those whose language name appears in the movie's "lang" text. The na icon is
     * shown for an empty language text.
     */
    ImageView naLangIcon;
    ImageView chinaLangIcon;
    ImageView franceLangIcon;
    ImageView germanyLangIcon;
    ImageView greeceLangIcon;
    ImageView indiaLangIcon;
    ImageView iranLangIcon;
    ImageView italyLangIcon;
    ImageView russiaLangIcon;
    ImageView saudiArabiaLangIcon;
    ImageView southAfricaLangIcon;
    ImageView southKoreaLangIcon;
    ImageView spainLangIcon;
    ImageView swedenLangIcon;
    ImageView turkeyLangIcon;
    ImageView ukLangIcon;

    /**
     * Subtitle counterparts of the language icons, driven the same way by showSubtitleIcons from
     * the movie's "sub" text.
     */
    ImageView naSubIcon;
    ImageView chinaSubIcon;
    ImageView franceSubIcon;
    ImageView germanySubIcon;
    ImageView greeceSubIcon;
    ImageView indiaSubIcon;
    ImageView iranSubIcon;
    ImageView italySubIcon;
    ImageView russiaSubIcon;
    ImageView saudiArabiaSubIcon;
    ImageView southAfricaSubIcon;
    ImageView southKoreaSubIcon;
    ImageView spainSubIcon;
    ImageView swedenSubIcon;
    ImageView turkeySubIcon;
    ImageView ukSubIcon;

    /**
     * Five star images that setRatingStars fills from a score out of ten, using full, half and
     * empty drawables.
     */
    ImageView ratingStar1;
    ImageView ratingStar2;
    ImageView ratingStar3;
    ImageView ratingStar4;
    ImageView ratingStar5;

    /**
     * categories and movies are the lists behind the two adapters. They are created once in
     * onCreate and never reassigned; tasks clear and refill them in place and then call
     * notifyDataSetChanged on the matching adapter.
     */
    GenreAdapter genreAdapter;
    MovieAdapter movieAdapter;
    ArrayList<Category> categories;
    ArrayList<Movie> movies;
    ListView genreListView;
    GridView moviesGridView;
    SearchView searchView;
    /**
     * Set by LoadJsonTask on its worker thread. movieArray and categoryArray stay null until that
     * task has parsed the file, and every load and search task iterates movieArray, so those tasks
     * depend on LoadJsonTask having succeeded first.
     */
    JsonParser jsonParser;
    JsonObject rootObject;
    JsonObject dataObject;
    JsonArray dataArray;
    JsonArray movieArray;
    JsonArray categoryArray;
    /**
     * Last search text of at least three characters, stored by both query listeners.
     */
    String searchQuery;
    /**
     * Name of the last clicked genre entry. While it is empty, before any click, or equal to "All
     * Movies", typing searches the whole pack; any other value limits the search to movies whose
     * genre text contains it.
     */
    String selectedGenre = "";
    LinearLayout allMoviesLayout;
    LinearLayout singleMovieLayout;
    ImageView logoImage;
    TextView movieNameText;
    TextView movieRateText;
    TextView movieYearText;
    TextView percentageText;
    TextView actorsText;
    TextView genreText;
    TextView bouquetText;
    TextView dateAddedText;
    TextView descriptionText;
    ProgressBar progressBar;
    /**
     * Parsed score of the movie in the detail panel, or 0 when its rate text is not a number.
     */
    float movieRate;
    Button playButton;
    DatabaseHelper dbHelper;
    /**
     * Copy of the movie opened in the detail panel. The play button reads this rather than movies,
     * because later loads and searches clear and refill that list.
     */
    Movie selectedMovie;
    /**
     * Set by LoadWatchingTask from dbHelper; cursorCount holds the row count of that query.
     */
    Cursor cursor;
    int cursorCount;
    RelativeLayout genreProgress;
    RelativeLayout moviesProgress;
    /**
     * Application object cast from the application context, used here for decoding the secrets.
     */
    Global global;
    /**
     * Derived in onCreate before LoadJsonTask starts, so both are set before any task or the play
     * button builds a stream link.
     */
    String encryptionKey;
    String encryptionIv;

    /**
     * Turns a score out of ten into five stars, one half star per whole point, and writes the
     * score as text. Each band [n, n+1) picks a fixed pattern: 7.4 falls in [7, 8) and gives three
     * full stars, one half and one empty; 2.9 gives one full star; 10 or more fills all five. A
     * score of exactly 0 shows a string resource in place of the number.
     */
    private void setRatingStars(float rate) {
        // Float concatenation always prints a decimal part, so a rate parsed from "8" shows as
        // "8.0/10".
        if (rate != 0.0F) {
            movieRateText.setText(rate + "/10");
        } else {
            movieRateText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
        }
        // Scores from 0 up to but not including 1 leave all five stars empty, the same look as an
        // unrated movie.
        if (rate >= 0.0F && rate < 1.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 1.0F && rate < 2.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 2.0F && rate < 3.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 3.0F && rate < 4.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 4.0F && rate < 5.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 5.0F && rate < 6.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 6.0F && rate < 7.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 7.0F && rate < 8.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 8.0F && rate < 9.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 9.0F && rate < 10.0F) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
        } else if (rate >= 10.0F) {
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
     * Resets all sixteen language icons to GONE first, so flags from the previously opened movie
     * do not stay on screen, then tests fifteen French language names as substrings of the text.
     * Several may match at once: "Français, Anglais" shows the France and UK flags. The tests are
     * case-sensitive, so "anglais" in lower case matches nothing.
     */
    private void showLanguageIcons(String languages) {
        naLangIcon.setVisibility(View.GONE);
        franceLangIcon.setVisibility(View.GONE);
        ukLangIcon.setVisibility(View.GONE);
        saudiArabiaLangIcon.setVisibility(View.GONE);
        spainLangIcon.setVisibility(View.GONE);
        germanyLangIcon.setVisibility(View.GONE);
        italyLangIcon.setVisibility(View.GONE);
        turkeyLangIcon.setVisibility(View.GONE);
        russiaLangIcon.setVisibility(View.GONE);
        swedenLangIcon.setVisibility(View.GONE);
        chinaLangIcon.setVisibility(View.GONE);
        southKoreaLangIcon.setVisibility(View.GONE);
        indiaLangIcon.setVisibility(View.GONE);
        iranLangIcon.setVisibility(View.GONE);
        greeceLangIcon.setVisibility(View.GONE);
        southAfricaLangIcon.setVisibility(View.GONE);
        // Substring tests rather than a split on separators, so commas, slashes or spaces between
        // names all work the same way.
        if (languages.contains("Fran\u00e7ais")) {
            franceLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Anglais")) {
            ukLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Arabe")) {
            saudiArabiaLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Espagnol")) {
            spainLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Allemand")) {
            germanyLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Italien")) {
            italyLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Turc")) {
            turkeyLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Russe")) {
            russiaLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Su\u00e9dois")) {
            swedenLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Chinois")) {
            chinaLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Cor\u00e9en")) {
            southKoreaLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Hindi")) {
            indiaLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Persan")) {
            iranLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Grec")) {
            greeceLangIcon.setVisibility(View.VISIBLE);
        }
        if (languages.contains("Afrikaans")) {
            southAfricaLangIcon.setVisibility(View.VISIBLE);
        }
        // The N/A icon appears only for an empty string. Non-empty text that names none of the
        // listed languages leaves every icon in this row hidden.
        if (languages.equals("") || languages.equals(null)) {
            naLangIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same scheme as showLanguageIcons, applied to the subtitle row and the movie's "sub" text.
     * The two rows are set independently, so a movie can show different flags for audio and
     * subtitles.
     */
    private void showSubtitleIcons(String subtitles) {
        naSubIcon.setVisibility(View.GONE);
        franceSubIcon.setVisibility(View.GONE);
        ukSubIcon.setVisibility(View.GONE);
        saudiArabiaSubIcon.setVisibility(View.GONE);
        spainSubIcon.setVisibility(View.GONE);
        germanySubIcon.setVisibility(View.GONE);
        italySubIcon.setVisibility(View.GONE);
        turkeySubIcon.setVisibility(View.GONE);
        russiaSubIcon.setVisibility(View.GONE);
        swedenSubIcon.setVisibility(View.GONE);
        chinaSubIcon.setVisibility(View.GONE);
        southKoreaSubIcon.setVisibility(View.GONE);
        indiaSubIcon.setVisibility(View.GONE);
        iranSubIcon.setVisibility(View.GONE);
        greeceSubIcon.setVisibility(View.GONE);
        southAfricaSubIcon.setVisibility(View.GONE);
        if (subtitles.contains("Fran\u00e7ais")) {
            franceSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Anglais")) {
            ukSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Arabe")) {
            saudiArabiaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Espagnol")) {
            spainSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Allemand")) {
            germanySubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Italien")) {
            italySubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Turc")) {
            turkeySubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Russe")) {
            russiaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Su\u00e9dois")) {
            swedenSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Chinois")) {
            chinaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Cor\u00e9en")) {
            southKoreaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Hindi")) {
            indiaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Persan")) {
            iranSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Grec")) {
            greeceSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitles.contains("Afrikaans")) {
            southAfricaSubIcon.setVisibility(View.VISIBLE);
        }
        // As in the language row, only an empty subtitle text shows the N/A icon.
        if (subtitles.equals("") || subtitles.equals(null)) {
            naSubIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the input method service to show the soft keyboard for the given view; the null check
     * covers getSystemService returning no service.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Reads the file named name plus ".json" from the app's private files directory into memory
     * and decodes it as UTF-8. LoadJsonTask calls it with "movie". Any IOException, such as a
     * missing file, is printed and null is returned instead of text.
     */
    public String readJsonFile(String name) {
        try {
            File file = new File(getApplicationContext().getFilesDir().getPath() + "/" + name + ".json");
            InputStream stream = new FileInputStream(file);
            // For a file stream, available() gives the bytes left to read, so the buffer is sized
            // to the whole file and filled with a single read call.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Binds the views, copies the intent extras into the static fields, derives the key and IV and
     * starts LoadJsonTask. The listeners set up here act on categories, movies and movieAdapter,
     * which the load chain fills only after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or Android throws; the window is
        // also made fullscreen and kept awake while this screen is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.movies_classic);
        // The cast requires the app's Application class to be Global; it supplies decode for the
        // two secrets below.
        global = (Global) getApplicationContext();
        dbHelper = new DatabaseHelper(this);
        Intent intent = getIntent();
        // getExtras() is dereferenced on every line, so the activity has to be started with
        // extras. Of the values read, ACTIVECODE, PACK_ID, PACK_NAME, SH, SK, SI and IP are kept
        // in fields.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        intent.getExtras().getString("UID");
        intent.getExtras().getString("SERIAL");
        intent.getExtras().getString("MODEL");
        packId = intent.getExtras().getString("PACK_ID");
        intent.getExtras().getString("MSG");
        packName = intent.getExtras().getString("PACK_NAME");
        streamBase = intent.getExtras().getString("SH");
        secretKey = intent.getExtras().getString("SK");
        secretIv = intent.getExtras().getString("SI");
        serverIp = intent.getExtras().getString("IP");
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.left);
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.right);
        genreListView = (ListView) findViewById(R.id.listview_genre);
        moviesGridView = (GridView) findViewById(R.id.gridview_movies);
        searchView = (SearchView) findViewById(R.id.movies_search);
        playButton = (Button) findViewById(R.id.play_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_process);
        logoImage = (ImageView) findViewById(R.id.logo);
        movieNameText = (TextView) findViewById(R.id.movie_name);
        movieRateText = (TextView) findViewById(R.id.movie_rate_number);
        movieYearText = (TextView) findViewById(R.id.movie_year);
        percentageText = (TextView) findViewById(R.id.percentage_process);
        actorsText = (TextView) findViewById(R.id.movie_actors);
        genreText = (TextView) findViewById(R.id.movie_genre);
        bouquetText = (TextView) findViewById(R.id.movie_bouq);
        dateAddedText = (TextView) findViewById(R.id.movie_date_a);
        descriptionText = (TextView) findViewById(R.id.movie_desc);
        ratingStar1 = (ImageView) findViewById(R.id.movie_rating_star_01);
        ratingStar2 = (ImageView) findViewById(R.id.movie_rating_star_02);
        ratingStar3 = (ImageView) findViewById(R.id.movie_rating_star_03);
        ratingStar4 = (ImageView) findViewById(R.id.movie_rating_star_04);
        ratingStar5 = (ImageView) findViewById(R.id.movie_rating_star_05);
        naLangIcon = (ImageView) findViewById(R.id.icon_na_multi_lang);
        chinaLangIcon = (ImageView) findViewById(R.id.icon_china_multi_lang);
        franceLangIcon = (ImageView) findViewById(R.id.icon_france_multi_lang);
        germanyLangIcon = (ImageView) findViewById(R.id.icon_germany_multi_lang);
        greeceLangIcon = (ImageView) findViewById(R.id.icon_greece_multi_lang);
        indiaLangIcon = (ImageView) findViewById(R.id.icon_india_multi_lang);
        iranLangIcon = (ImageView) findViewById(R.id.icon_iran_multi_lang);
        italyLangIcon = (ImageView) findViewById(R.id.icon_italy_multi_lang);
        russiaLangIcon = (ImageView) findViewById(R.id.icon_russia_multi_lang);
        saudiArabiaLangIcon = (ImageView) findViewById(R.id.icon_saudi_arabia_multi_lang);
        southAfricaLangIcon = (ImageView) findViewById(R.id.icon_south_africa_multi_lang);
        southKoreaLangIcon = (ImageView) findViewById(R.id.icon_south_korea_multi_lang);
        spainLangIcon = (ImageView) findViewById(R.id.icon_spain_multi_lang);
        swedenLangIcon = (ImageView) findViewById(R.id.icon_sweden_multi_lang);
        turkeyLangIcon = (ImageView) findViewById(R.id.icon_turkey_multi_lang);
        ukLangIcon = (ImageView) findViewById(R.id.icon_united_kingdom_multi_lang);
        naSubIcon = (ImageView) findViewById(R.id.icon_na_multi_sub);
        chinaSubIcon = (ImageView) findViewById(R.id.icon_china_multi_sub);
        franceSubIcon = (ImageView) findViewById(R.id.icon_france_multi_sub);
        germanySubIcon = (ImageView) findViewById(R.id.icon_germany_multi_sub);
        greeceSubIcon = (ImageView) findViewById(R.id.icon_greece_multi_sub);
        indiaSubIcon = (ImageView) findViewById(R.id.icon_india_multi_sub);
        iranSubIcon = (ImageView) findViewById(R.id.icon_iran_multi_sub);
        italySubIcon = (ImageView) findViewById(R.id.icon_italy_multi_sub);
        russiaSubIcon = (ImageView) findViewById(R.id.icon_russia_multi_sub);
        saudiArabiaSubIcon = (ImageView) findViewById(R.id.icon_saudi_arabia_multi_sub);
        southAfricaSubIcon = (ImageView) findViewById(R.id.icon_south_africa_multi_sub);
        southKoreaSubIcon = (ImageView) findViewById(R.id.icon_south_korea_multi_sub);
        spainSubIcon = (ImageView) findViewById(R.id.icon_spain_multi_sub);
        swedenSubIcon = (ImageView) findViewById(R.id.icon_sweden_multi_sub);
        turkeySubIcon = (ImageView) findViewById(R.id.icon_turkey_multi_sub);
        ukSubIcon = (ImageView) findViewById(R.id.icon_united_kingdom_multi_sub);
        allMoviesLayout = (LinearLayout) findViewById(R.id.all_movies);
        singleMovieLayout = (LinearLayout) findViewById(R.id.single_movie);
        genreProgress = (RelativeLayout) findViewById(R.id.progressbar_genre);
        moviesProgress = (RelativeLayout) findViewById(R.id.progressbar_movies);
        // Both lists are created once and shared with their adapters. Only the genre adapter is
        // made here; the grid adapter is created later, in LoadCategoriesTask.onPostExecute, once
        // the genres exist.
        categories = new ArrayList<>();
        movies = new ArrayList<>();
        genreAdapter = new GenreAdapter(this, R.layout.row_genre, categories);
        genreListView.setAdapter(genreAdapter);
        // key and IV for the stream links are derived from the values passed in
        encryptionKey = Global.hash(global.decode(secretKey)).substring(0, 32).toLowerCase();
        encryptionIv = Global.hash(global.decode(secretIv)).substring(0, 16).toLowerCase();
        // Starts the load chain: LoadJsonTask, then LoadCategoriesTask, then LoadAllMoviesTask,
        // each started from the previous task's onPostExecute, so the grid first shows the whole
        // pack.
        new LoadJsonTask().execute(new String[0]);
        genreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Category ids come from LoadCategoriesTask: "0", "1" and "2" are the fixed
                // entries and every id from "3" up is a genre from the file, which is loaded by
                // its name. The name is kept in selectedGenre so a later search stays within the
                // clicked entry.
                selectedGenre = categories.get(position).getName();
                if (categories.get(position).getId().equals("0")) {
                    new LoadAllMoviesTask().execute(new String[]{packId});
                } else if (categories.get(position).getId().equals("1")) {
                    new LoadRecentTask().execute(new String[]{packId});
                } else if (categories.get(position).getId().equals("2")) {
                    // No arguments are passed: LoadWatchingTask reads packId itself and queries
                    // the database instead of the JSON.
                    new LoadWatchingTask().execute(new String[0]);
                } else {
                    new LoadGenreTask().execute(new String[]{packId, categories.get(position).getName()});
                }
            }
        });
        moviesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fields are copied into a new Movie so that the play button still has this
                // movie's data after a later load or search has cleared movies.
                selectedMovie = new Movie(movies.get(position).getId(), movies.get(position).getName(),
                        movies.get(position).getParent(), movies.get(position).getStreamUrl(),
                        movies.get(position).getGenre(), movies.get(position).getDescription(),
                        movies.get(position).getActors(), movies.get(position).getDate(),
                        movies.get(position).getDateAdded(), movies.get(position).getLogo(),
                        movies.get(position).getThumb(), movies.get(position).getTrailer(),
                        movies.get(position).getRate(), movies.get(position).getMultiLang(),
                        movies.get(position).getMultiSub(), movies.get(position).getWatchedIcon());
                // Swaps the grid for the detail panel; the back key in onKeyDown swaps them back.
                // Focus moves to the play button so it receives the next select key.
                allMoviesLayout.setVisibility(View.GONE);
                singleMovieLayout.setVisibility(View.VISIBLE);
                playButton.requestFocus();
                // Progress rows are looked up by movie id. When rows exist the loop keeps the
                // percentage of the last one. Columns 2 and 3 are parsed as integers and divided
                // with integer arithmetic: 45 and 90 give 4500 / 90 = 50, while 1 and 3 give 100 /
                // 3 = 33, so Math.round leaves the truncated value as it is.
                if (dbHelper.getProgressCount(movies.get(position).getId()) != 0) {
                    Cursor progressCursor = dbHelper.getProgress(movies.get(position).getId());
                    while (progressCursor.moveToNext()) {
                        int percent = Math.round(Integer.parseInt(progressCursor.getString(2)) * 100
                                / Integer.parseInt(progressCursor.getString(3)));
                        progressBar.setProgress(percent);
                        percentageText.setText(percent + " %");
                    }
                    progressCursor.close();
                } else {
                    progressBar.setProgress(0);
                    percentageText.setText("");
                }
                // The rate text may be empty or not a number; any parse failure shows the movie as
                // unrated, with the string resource and empty stars.
                try {
                    movieRate = Float.parseFloat(movies.get(position).getRate());
                    setRatingStars(movieRate);
                } catch (Exception e) {
                    movieRate = 0.0F;
                    setRatingStars(0.0F);
                }
                // setSelected(true) is what starts marquee scrolling on a TextView whose layout
                // asks for it, so long titles can scroll.
                movieNameText.setSelected(true);
                movieNameText.setText(movies.get(position).getName());
                actorsText.setText(movies.get(position).getActors());
                descriptionText.setText(movies.get(position).getDescription());
                genreText.setText(movies.get(position).getGenre());
                movieYearText.setText(movies.get(position).getDate());
                // The added date is cut to its yyyy-MM-dd prefix. Shorter text, such as the empty
                // string stored for a missing key, is shown whole.
                dateAddedText.setText(movies.get(position).getDateAdded().substring(0,
                        Math.min(10, movies.get(position).getDateAdded().length())));
                // The detail panel shows the pack name as the bouquet, the same value the play
                // button later sends to the player as LANG.
                bouquetText.setText(packName);
                // Picasso loads the poster URL into logoImage, showing the logo drawable until it
                // arrives; both callback methods passed here have empty bodies.
                Picasso.with(getBaseContext()).load(movies.get(position).getLogo())
                        .placeholder(R.drawable.logo).e(logoImage, new k5.e_2() {
                    @Override
                    public void a() {}

                    @Override
                    public void b() {}
                });
                // The flag rows are updated only for non-null values. The JSON loaders store ""
                // for a missing key, which shows the N/A icon; database rows in LoadWatchingTask
                // can give null, and then this call is skipped.
                if (movies.get(position).getMultiLang() != null) {
                    showLanguageIcons(movies.get(position).getMultiLang());
                }
                if (movies.get(position).getMultiSub() != null) {
                    showSubtitleIcons(movies.get(position).getMultiSub());
                }
                movies.get(position).getTrailer().contains("/trailer/?code");
            }
        });
        // The query field starts unfocusable. When it does gain focus, the listener below raises
        // the soft keyboard on whichever child view currently holds focus.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setFocusable(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(view.findFocus());
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Searches start from three characters. Each further keystroke starts another
                // task, so typing "sta", "star" and "stars" runs three searches in a row, each
                // replacing the previous results.
                if (query.length() > 2) {
                    searchQuery = query;
                    // Only the "All Movies" entry, or no click yet, searches the whole pack; the
                    // name of any other selected entry is passed on as a genre filter.
                    if (!selectedGenre.equals("") && !selectedGenre.equals("All Movies")) {
                        new SearchGenreTask().execute(new String[]{packId, selectedGenre, searchQuery});
                    } else {
                        new SearchAllTask().execute(new String[]{packId, searchQuery});
                    }
                }
                return false;
            }

            // Submitting only stores the query, since onQueryTextChange has already searched for
            // that text; returning false leaves the SearchView to its default handling.
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.length() > 2) {
                    searchQuery = query;
                }
                return false;
            }
        });
        // Uses selectedMovie, so the button needs a poster to have been opened before it is
        // pressed.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is rebuilt here from the copied id rather than taken from the Movie's
                // stored stream link. The plaintext is the id, "*" and the activation code, for
                // example "42*ABC" for id 42, which is encrypted, URL-encoded as UTF-8 and
                // appended to streamBase.
                String streamUrl;
                try {
                    streamUrl = streamBase + URLEncoder.encode(
                            Global.encrypt(selectedMovie.getId() + "*" + activeCode, encryptionKey, encryptionIv),
                            "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform has to support, so this catch is not
                    // expected to run; if it did, the player would receive a null link.
                    e.printStackTrace();
                    streamUrl = null;
                }
                // The player receives the movie's details as extras; CH carries the stream link,
                // LANG the pack name and IP the server address from the launching intent.
                Intent playerIntent = new Intent(getBaseContext(), VOD_player_2.class);
                playerIntent.putExtra("ACTIVECODE", activeCode);
                playerIntent.putExtra("ID", selectedMovie.getId());
                playerIntent.putExtra("NAME", selectedMovie.getName());
                playerIntent.putExtra("PARENT", selectedMovie.getParent());
                playerIntent.putExtra("CH", streamUrl);
                playerIntent.putExtra("GENRE", selectedMovie.getGenre());
                playerIntent.putExtra("DESC", selectedMovie.getDescription());
                playerIntent.putExtra("ACTORS", selectedMovie.getActors());
                playerIntent.putExtra("DATE", selectedMovie.getDate());
                playerIntent.putExtra("DATEA", selectedMovie.getDateAdded());
                playerIntent.putExtra("LOGO", selectedMovie.getLogo());
                playerIntent.putExtra("THUMB", selectedMovie.getThumb());
                playerIntent.putExtra("TRAILER", selectedMovie.getTrailer());
                playerIntent.putExtra("RATE", selectedMovie.getRate());
                playerIntent.putExtra("LANG", packName);
                playerIntent.putExtra("MULTI_LANG", selectedMovie.getMultiLang());
                playerIntent.putExtra("MULTI_SUB", selectedMovie.getMultiSub());
                playerIntent.putExtra("IP", serverIp);
                startActivity(playerIntent);
            }
        });
    }

    /**
     * Back first closes the detail panel and returns focus to the grid; only from the grid view
     * does it leave the activity through onBackPressed. Every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (singleMovieLayout.getVisibility() == View.VISIBLE) {
                singleMovieLayout.setVisibility(View.GONE);
                allMoviesLayout.setVisibility(View.VISIBLE);
                moviesGridView.requestFocus();
            } else {
                onBackPressed();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the grid with the rows that dbHelper.getWatchingMovies returns for this pack, instead
     * of reading the JSON. Each movie gets the watched_classic icon so the grid marks it as
     * started.
     */
    public class LoadWatchingTask extends AsyncTask<String, String, String[]> {
        /**
         * A fresh list for each task instance, so each click on the entry starts from an empty
         * list.
         */
        ArrayList<Movie> watchingMovies = new ArrayList<>();

        @Override
        protected String[] doInBackground(String... params) {
            // Integer.parseInt(packId) throws for a pack id that is not a plain number; the catch
            // below then leaves the list empty and onPostExecute shows an empty grid.
            try {
                // This runs on the worker thread, so it fills a list of its own. The list the grid
                // adapter shows is replaced in onPostExecute, on the UI thread.
                cursor = dbHelper.getWatchingMovies(Integer.parseInt(packId));
                cursorCount = cursor.getCount();
                while (cursor.moveToNext()) {
                    Movie movie = new Movie();
                    // Columns are read by position, so this order follows the cursor's column
                    // order: id, name, parent, stream link, genre, description, actors, year, date
                    // added, logo, thumb, trailer, rate, languages, subtitles.
                    movie.setId(cursor.getString(0));
                    movie.setName(cursor.getString(1));
                    movie.setParent(cursor.getString(2));
                    movie.setStreamUrl(cursor.getString(3));
                    movie.setGenre(cursor.getString(4));
                    movie.setDescription(cursor.getString(5));
                    movie.setActors(cursor.getString(6));
                    movie.setDate(cursor.getString(7));
                    movie.setDateAdded(cursor.getString(8));
                    movie.setLogo(cursor.getString(9));
                    movie.setThumb(cursor.getString(10));
                    movie.setTrailer(cursor.getString(11));
                    movie.setRate(cursor.getString(12));
                    movie.setMultiLang(cursor.getString(13));
                    movie.setMultiSub(cursor.getString(14));
                    movie.setWatchedIcon(R.drawable.watched_classic);
                    watchingMovies.add(movie);
                }
                // If an exception stops the loop part way, the movies read up to that point are
                // still shown by onPostExecute.
                cursor.close();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return params;
        }

        @Override
        protected void onPostExecute(String[] result) {
            moviesProgress.setVisibility(View.GONE);
            // The old results are replaced here, on the UI thread, right before the adapter is
            // notified.
            movies.clear();
            movies.addAll(watchingMovies);
            movieAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... values) {}

        /**
         * Shows the grid spinner before the database query starts; onPostExecute hides it again.
         */
        @Override
        protected void onPreExecute() {
            moviesProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the pack's movies whose "datea" falls inside the recent window. The whole scan runs in
     * a Runnable posted to the UI thread, so movies is changed on the thread that draws the grid;
     * doInBackground itself only posts the Runnable and returns.
     */
    public class LoadRecentTask extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(final String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both sides of the test below are in whole seconds, and now - 2592000 is the
                    // cut-off, 30 × 86400 seconds before the current time.
                    long now = System.currentTimeMillis() / 1000L;
                    try {
                        Iterator<JsonElement> iterator = movieArray.iterator();
                        while (iterator.hasNext()) {
                            JsonObject item = iterator.next().getAsJsonObject();
                            // Movies of other packs are skipped before any date parsing is done.
                            if (!item.get("parent").getAsString().equals(params[0])) {
                                continue;
                            }
                            // SimpleDateFormat reads only the leading yyyy-MM-dd part and ignores
                            // trailing text such as a time of day. The parsed day starts at local
                            // midnight in the device's time zone, so a movie added late in the day
                            // on the cut-off date still counts if that midnight is after the
                            // cut-off.
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            // Text that does not begin with a date throws ParseException, which
                            // prints and skips just that movie while the scan continues.
                            try {
                                // only movies added within the last 30 days
                                if (format.parse(item.get("datea").getAsString()).getTime() / 1000L > now - 2592000L) {
                                    Movie movie = new Movie();
                                    try {
                                        movie.setId(item.get("id").getAsString());
                                    } catch (Exception e) {
                                        movie.setId("");
                                    }
                                    try {
                                        movie.setName(item.get("name").getAsString());
                                    } catch (Exception e) {
                                        movie.setName("");
                                    }
                                    try {
                                        movie.setParent(item.get("parent").getAsString());
                                    } catch (Exception e) {
                                        movie.setParent("");
                                    }
                                    try {
                                        // A stream link is stored for each movie the same way the
                                        // play button builds it: id, "*", activation code,
                                        // encrypted, URL-encoded, appended to streamBase.
                                        movie.setStreamUrl(streamBase + URLEncoder.encode(
                                                Global.encrypt(item.get("id").getAsString() + "*" + activeCode, encryptionKey,
                                                        encryptionIv), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        movie.setStreamUrl("");
                                        e.printStackTrace();
                                    }
                                    try {
                                        movie.setGenre(item.get("genre").getAsString());
                                    } catch (Exception e) {
                                        movie.setGenre("");
                                    }
                                    try {
                                        movie.setDescription(item.get("desc").getAsString());
                                    } catch (Exception e) {
                                        movie.setDescription("");
                                    }
                                    try {
                                        movie.setActors(item.get("actors").getAsString());
                                    } catch (Exception e) {
                                        movie.setActors("");
                                    }
                                    try {
                                        movie.setDate(item.get("date").getAsString());
                                    } catch (Exception e) {
                                        movie.setDate("");
                                    }
                                    try {
                                        movie.setDateAdded(item.get("datea").getAsString());
                                    } catch (Exception e) {
                                        movie.setDateAdded("");
                                    }
                                    try {
                                        movie.setLogo(item.get("logo").getAsString());
                                    } catch (Exception e) {
                                        movie.setLogo("");
                                    }
                                    try {
                                        movie.setThumb(item.get("thumb").getAsString());
                                    } catch (Exception e) {
                                        movie.setThumb("");
                                    }
                                    try {
                                        movie.setTrailer(item.get("trailer").getAsString());
                                    } catch (Exception e) {
                                        movie.setTrailer("");
                                    }
                                    try {
                                        movie.setRate(item.get("rate").getAsString());
                                    } catch (Exception e) {
                                        movie.setRate("");
                                    }
                                    try {
                                        movie.setMultiLang(item.get("lang").getAsString());
                                    } catch (Exception e) {
                                        movie.setMultiLang("");
                                    }
                                    try {
                                        movie.setMultiSub(item.get("sub").getAsString());
                                    } catch (Exception e) {
                                        movie.setMultiSub("");
                                    }
                                    // No watched icon is set on this path, unlike the genre and
                                    // watching loaders.
                                    movies.add(movie);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JsonParseException exception) {
                        exception.getLocalizedMessage();
                    }
                }
            });
            return params;
        }

        /**
         * Notifies the grid when the task ends. movieAdapter is created by LoadCategoriesTask, so
         * this relies on that task having finished.
         */
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgress.setVisibility(View.GONE);
            movieAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... values) {}

        /**
         * Clearing here, before the Runnable is posted, means the grid shows only this entry's
         * results once it is notified.
         */
        @Override
        protected void onPreExecute() {
            moviesProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }
    }

    /**
     * Shows the pack's movies whose genre text contains the clicked genre name, both lower-cased:
     * "Drama" matches a genre of "Action, drama". The matched genre is stored lower-cased on each
     * Movie, so the detail panel shows it in that form.
     */
    public class LoadGenreTask extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(final String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Iterator<JsonElement> iterator = movieArray.iterator();
                        while (iterator.hasNext()) {
                            JsonObject item = iterator.next().getAsJsonObject();
                            // Pack filter first, then the genre test; a movie must pass both to be
                            // listed.
                            if (!item.get("parent").getAsString().equals(params[0])) {
                                continue;
                            }
                            String genre = "";
                            try {
                                // A missing or non-string genre leaves "", which contains only an
                                // empty name, so such movies appear only when the clicked entry
                                // has no name.
                                genre = item.get("genre").getAsString().toLowerCase();
                            } catch (Exception e) {}
                            if (!genre.contains(params[1].toLowerCase())) {
                                continue;
                            }
                            Movie movie = new Movie();
                            try {
                                movie.setId(item.get("id").getAsString());
                            } catch (Exception e) {
                                movie.setId("");
                            }
                            try {
                                movie.setName(item.get("name").getAsString());
                            } catch (Exception e) {
                                movie.setName("");
                            }
                            try {
                                movie.setParent(item.get("parent").getAsString());
                            } catch (Exception e) {
                                movie.setParent("");
                            }
                            try {
                                movie.setStreamUrl(streamBase + URLEncoder.encode(
                                        Global.encrypt(item.get("id").getAsString() + "*" + activeCode, encryptionKey,
                                                encryptionIv), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                movie.setStreamUrl("");
                                e.printStackTrace();
                            }
                            try {
                                // genre already holds the lower-cased text tested above, not the
                                // original value from the file.
                                movie.setGenre(genre);
                            } catch (Exception e) {
                                movie.setGenre("");
                            }
                            try {
                                movie.setDescription(item.get("desc").getAsString());
                            } catch (Exception e) {
                                movie.setDescription("");
                            }
                            try {
                                movie.setActors(item.get("actors").getAsString());
                            } catch (Exception e) {
                                movie.setActors("");
                            }
                            try {
                                movie.setDate(item.get("date").getAsString());
                            } catch (Exception e) {
                                movie.setDate("");
                            }
                            try {
                                movie.setDateAdded(item.get("datea").getAsString());
                            } catch (Exception e) {
                                movie.setDateAdded("");
                            }
                            try {
                                movie.setLogo(item.get("logo").getAsString());
                            } catch (Exception e) {
                                movie.setLogo("");
                            }
                            try {
                                movie.setThumb(item.get("thumb").getAsString());
                            } catch (Exception e) {
                                movie.setThumb("");
                            }
                            try {
                                movie.setTrailer(item.get("trailer").getAsString());
                            } catch (Exception e) {
                                movie.setTrailer("");
                            }
                            try {
                                movie.setRate(item.get("rate").getAsString());
                            } catch (Exception e) {
                                movie.setRate("");
                            }
                            try {
                                movie.setMultiLang(item.get("lang").getAsString());
                            } catch (Exception e) {
                                movie.setMultiLang("");
                            }
                            try {
                                movie.setMultiSub(item.get("sub").getAsString());
                            } catch (Exception e) {
                                movie.setMultiSub("");
                            }
                            // Every movie loaded here gets the watched_empty icon, whether or not
                            // progress exists for it.
                            movie.setWatchedIcon(R.drawable.watched_empty);
                            movies.add(movie);
                        }
                    } catch (JsonParseException exception) {
                        exception.getLocalizedMessage();
                    }
                }
            });
            return params;
        }

        /**
         * Hides the spinner and notifies the grid; as with the other loaders, movieAdapter has to
         * exist by now.
         */
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgress.setVisibility(View.GONE);
            if (result != null) {
                movieAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {}

        @Override
        protected void onPreExecute() {
            moviesProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }
    }

    /**
     * Lists every movie whose "parent" equals the pack id passed in, keeping the file's order. It
     * runs at the end of startup and whenever the "All Movies" entry is clicked.
     */
    public class LoadAllMoviesTask extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(final String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Iterator<JsonElement> iterator = movieArray.iterator();
                        while (iterator.hasNext()) {
                            JsonObject item = iterator.next().getAsJsonObject();
                            // Compared as exact strings, so "7" and "07" count as different packs.
                            if (!item.get("parent").getAsString().equals(params[0])) {
                                continue;
                            }
                            Movie movie = new Movie();
                            try {
                                movie.setId(item.get("id").getAsString());
                            } catch (Exception e) {
                                movie.setId("");
                            }
                            try {
                                movie.setName(item.get("name").getAsString());
                            } catch (Exception e) {
                                movie.setName("");
                            }
                            try {
                                movie.setParent(item.get("parent").getAsString());
                            } catch (Exception e) {
                                movie.setParent("");
                            }
                            try {
                                // The stream link is prepared here as in the other loaders; the
                                // play button rebuilds it from the id in any case.
                                movie.setStreamUrl(streamBase + URLEncoder.encode(
                                        Global.encrypt(item.get("id").getAsString() + "*" + activeCode, encryptionKey,
                                                encryptionIv), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                movie.setStreamUrl("");
                                e.printStackTrace();
                            }
                            try {
                                movie.setGenre(item.get("genre").getAsString());
                            } catch (Exception e) {
                                movie.setGenre("");
                            }
                            try {
                                movie.setDescription(item.get("desc").getAsString());
                            } catch (Exception e) {
                                movie.setDescription("");
                            }
                            try {
                                movie.setActors(item.get("actors").getAsString());
                            } catch (Exception e) {
                                movie.setActors("");
                            }
                            try {
                                movie.setDate(item.get("date").getAsString());
                            } catch (Exception e) {
                                movie.setDate("");
                            }
                            try {
                                movie.setDateAdded(item.get("datea").getAsString());
                            } catch (Exception e) {
                                movie.setDateAdded("");
                            }
                            try {
                                movie.setLogo(item.get("logo").getAsString());
                            } catch (Exception e) {
                                movie.setLogo("");
                            }
                            try {
                                movie.setThumb(item.get("thumb").getAsString());
                            } catch (Exception e) {
                                movie.setThumb("");
                            }
                            try {
                                movie.setTrailer(item.get("trailer").getAsString());
                            } catch (Exception e) {
                                movie.setTrailer("");
                            }
                            try {
                                movie.setRate(item.get("rate").getAsString());
                            } catch (Exception e) {
                                movie.setRate("");
                            }
                            try {
                                movie.setMultiLang(item.get("lang").getAsString());
                            } catch (Exception e) {
                                movie.setMultiLang("");
                            }
                            try {
                                movie.setMultiSub(item.get("sub").getAsString());
                            } catch (Exception e) {
                                movie.setMultiSub("");
                            }
                            // Movies are appended to the shared list inside the Runnable; the grid
                            // sees them once onPostExecute notifies the adapter.
                            movies.add(movie);
                        }
                    } catch (JsonParseException exception) {
                        exception.getLocalizedMessage();
                    }
                }
            });
            return params;
        }

        @Override
        protected void onPostExecute(String[] result) {
            moviesProgress.setVisibility(View.GONE);
            movieAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... values) {}

        /**
         * Clearing before the scan means "All Movies" replaces whatever an earlier genre, search
         * or recent list put in the grid.
         */
        @Override
        protected void onPreExecute() {
            moviesProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }
    }

    /**
     * Builds the genre list: three fixed entries with ids 0, 1 and 2, then one entry per item of
     * categoryArray with ids counted up from 3 in file order. Its onPostExecute creates the grid
     * adapter and starts LoadAllMoviesTask, so genres appear before the first movies.
     */
    public class LoadCategoriesTask extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Category allMovies = new Category();
                        try {
                            allMovies.setId(String.valueOf(0));
                            // This name has to stay "All Movies": the search listener compares
                            // selectedGenre against that exact text to decide between searching
                            // the whole pack and searching within a genre.
                            allMovies.setName("All Movies");
                        } catch (Exception e) {
                            allMovies.setId(String.valueOf(0));
                            allMovies.setName("");
                        }
                        categories.add(allMovies);
                        Category recentlyAdded = new Category();
                        try {
                            recentlyAdded.setId(String.valueOf(1));
                            recentlyAdded.setName("Recently added");
                        } catch (Exception e) {
                            recentlyAdded.setId(String.valueOf(1));
                            recentlyAdded.setName("");
                        }
                        categories.add(recentlyAdded);
                        Category stillWatching = new Category();
                        try {
                            stillWatching.setId(String.valueOf(2));
                            stillWatching.setName("Still for watching");
                        } catch (Exception e) {
                            stillWatching.setId(String.valueOf(2));
                            stillWatching.setName("");
                        }
                        categories.add(stillWatching);
                        // ids 0-2 are the fixed entries above, genres from the file follow
                        int index = 3;
                        // Genre ids run on from the fixed entries: the first genre in the file
                        // gets "3", the second "4", and so on; the click handler uses only the
                        // name of these entries, not the number.
                        Iterator<JsonElement> iterator = categoryArray.iterator();
                        while (iterator.hasNext()) {
                            JsonObject item = iterator.next().getAsJsonObject();
                            Category category = new Category();
                            try {
                                category.setId(String.valueOf(index));
                                // An item without a string "name" still gets its id, with an empty
                                // name. Clicking it runs LoadGenreTask with "", which every genre
                                // text contains, so it lists the whole pack.
                                category.setName(item.get("name").getAsString());
                            } catch (Exception e) {
                                category.setId(String.valueOf(index));
                                category.setName("");
                            }
                            categories.add(category);
                            index++;
                        }
                    } catch (JsonParseException exception) {
                        exception.getLocalizedMessage();
                    }
                }
            });
            return params;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Hides the genre spinner, shows the filled list and only then creates the grid
            // adapter over movies, so the grid exists before LoadAllMoviesTask notifies it.
            if (result != null) {
                genreProgress.setVisibility(View.GONE);
                genreAdapter.notifyDataSetChanged();
                // The grid adapter is created only here. Every task that calls
                // movieAdapter.notifyDataSetChanged depends on this line having run first.
                movieAdapter = new MovieAdapter(getBaseContext(), R.layout.row_movies, movies);
                moviesGridView.setAdapter(movieAdapter);
                // The last link of the startup chain: the grid is first filled with the whole
                // pack.
                new LoadAllMoviesTask().execute(new String[]{packId});
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {}

        @Override
        protected void onPreExecute() {
            genreProgress.setVisibility(View.VISIBLE);
            // The list is emptied before the Runnable adds the fixed entries and the genres, so
            // the entries are not added twice if this task runs again.
            categories.clear();
        }
    }

    /**
     * Searches the whole pack by title. A movie is kept when its parent equals params[0] and its
     * lower-cased name contains the lower-cased query, so "star" finds "Lone Star". Lower-casing
     * uses the device's default locale.
     */
    public class SearchAllTask extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(final String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared here rather than in onPreExecute, so a later search replaces the
                    // results of an earlier one instead of being appended to them.
                    movies.clear();
                    try {
                        Iterator<JsonElement> iterator = movieArray.iterator();
                        while (iterator.hasNext()) {
                            JsonObject item = iterator.next().getAsJsonObject();
                            // The name is read here without a fallback, and the two tests run in
                            // order, stopping at the first one that fails.
                            if (!item.get("parent").getAsString().equals(params[0])
                                    || !item.get("name").getAsString().toLowerCase().contains(params[1].toLowerCase())) {
                                continue;
                            }
                            Movie movie = new Movie();
                            try {
                                movie.setId(item.get("id").getAsString());
                            } catch (Exception e) {
                                movie.setId("");
                            }
                            try {
                                movie.setName(item.get("name").getAsString());
                            } catch (Exception e) {
                                movie.setName("");
                            }
                            try {
                                movie.setParent(item.get("parent").getAsString());
                            } catch (Exception e) {
                                movie.setParent("");
                            }
                            try {
                                movie.setStreamUrl(streamBase + URLEncoder.encode(
                                        Global.encrypt(item.get("id").getAsString() + "*" + activeCode, encryptionKey,
                                                encryptionIv), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                movie.setStreamUrl("");
                                e.printStackTrace();
                            }
                            try {
                                movie.setGenre(item.get("genre").getAsString());
                            } catch (Exception e) {
                                movie.setGenre("");
                            }
                            try {
                                movie.setDescription(item.get("desc").getAsString());
                            } catch (Exception e) {
                                movie.setDescription("");
                            }
                            try {
                                movie.setActors(item.get("actors").getAsString());
                            } catch (Exception e) {
                                movie.setActors("");
                            }
                            try {
                                movie.setDate(item.get("date").getAsString());
                            } catch (Exception e) {
                                movie.setDate("");
                            }
                            try {
                                movie.setDateAdded(item.get("datea").getAsString());
                            } catch (Exception e) {
                                movie.setDateAdded("");
                            }
                            try {
                                movie.setLogo(item.get("logo").getAsString());
                            } catch (Exception e) {
                                movie.setLogo("");
                            }
                            try {
                                movie.setThumb(item.get("thumb").getAsString());
                            } catch (Exception e) {
                                movie.setThumb("");
                            }
                            try {
                                movie.setTrailer(item.get("trailer").getAsString());
                            } catch (Exception e) {
                                movie.setTrailer("");
                            }
                            try {
                                movie.setRate(item.get("rate").getAsString());
                            } catch (Exception e) {
                                movie.setRate("");
                            }
                            try {
                                movie.setMultiLang(item.get("lang").getAsString());
                            } catch (Exception e) {
                                movie.setMultiLang("");
                            }
                            try {
                                movie.setMultiSub(item.get("sub").getAsString());
                            } catch (Exception e) {
                                movie.setMultiSub("");
                            }
                            movies.add(movie);
                        }
                    } catch (JsonParseException exception) {
                        exception.getLocalizedMessage();
                    }
                }
            });
            return params;
        }

        /**
         * Hides the spinner and refreshes the grid with the matches, or with an empty grid when
         * none matched.
         */
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgress.setVisibility(View.GONE);
            if (result != null) {
                movieAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {}

        /**
         * Only the spinner is shown here; the list is cleared inside the Runnable instead.
         */
        @Override
        protected void onPreExecute() {
            moviesProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like SearchAllTask with a third test. The params are pack id, selected genre name and
     * query, and a movie must match all three, each compared in lower case. With "comedy"
     * selected, "love" finds a title containing "Love" only if its genre text also contains
     * "comedy".
     */
    public class SearchGenreTask extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(final String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared here rather than in onPreExecute, so a later search replaces the
                    // results of an earlier one instead of being appended to them.
                    movies.clear();
                    try {
                        Iterator<JsonElement> iterator = movieArray.iterator();
                        while (iterator.hasNext()) {
                            JsonObject item = iterator.next().getAsJsonObject();
                            // Genre and name are read here without fallbacks, and the three tests
                            // run in order, stopping at the first one that fails.
                            if (!item.get("parent").getAsString().equals(params[0])
                                    || !item.get("genre").getAsString().toLowerCase().contains(params[1].toLowerCase())
                                    || !item.get("name").getAsString().toLowerCase().contains(params[2].toLowerCase())) {
                                continue;
                            }
                            Movie movie = new Movie();
                            try {
                                movie.setId(item.get("id").getAsString());
                            } catch (Exception e) {
                                movie.setId("");
                            }
                            try {
                                movie.setName(item.get("name").getAsString());
                            } catch (Exception e) {
                                movie.setName("");
                            }
                            try {
                                movie.setParent(item.get("parent").getAsString());
                            } catch (Exception e) {
                                movie.setParent("");
                            }
                            try {
                                movie.setStreamUrl(streamBase + URLEncoder.encode(
                                        Global.encrypt(item.get("id").getAsString() + "*" + activeCode, encryptionKey,
                                                encryptionIv), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                movie.setStreamUrl("");
                                e.printStackTrace();
                            }
                            try {
                                movie.setGenre(item.get("genre").getAsString());
                            } catch (Exception e) {
                                movie.setGenre("");
                            }
                            try {
                                movie.setDescription(item.get("desc").getAsString());
                            } catch (Exception e) {
                                movie.setDescription("");
                            }
                            try {
                                movie.setActors(item.get("actors").getAsString());
                            } catch (Exception e) {
                                movie.setActors("");
                            }
                            try {
                                movie.setDate(item.get("date").getAsString());
                            } catch (Exception e) {
                                movie.setDate("");
                            }
                            try {
                                movie.setDateAdded(item.get("datea").getAsString());
                            } catch (Exception e) {
                                movie.setDateAdded("");
                            }
                            try {
                                movie.setLogo(item.get("logo").getAsString());
                            } catch (Exception e) {
                                movie.setLogo("");
                            }
                            try {
                                movie.setThumb(item.get("thumb").getAsString());
                            } catch (Exception e) {
                                movie.setThumb("");
                            }
                            try {
                                movie.setTrailer(item.get("trailer").getAsString());
                            } catch (Exception e) {
                                movie.setTrailer("");
                            }
                            try {
                                movie.setRate(item.get("rate").getAsString());
                            } catch (Exception e) {
                                movie.setRate("");
                            }
                            try {
                                movie.setMultiLang(item.get("lang").getAsString());
                            } catch (Exception e) {
                                movie.setMultiLang("");
                            }
                            try {
                                movie.setMultiSub(item.get("sub").getAsString());
                            } catch (Exception e) {
                                movie.setMultiSub("");
                            }
                            movies.add(movie);
                        }
                    } catch (JsonParseException exception) {
                        exception.getLocalizedMessage();
                    }
                }
            });
            return params;
        }

        /**
         * Same ending as SearchAllTask: hide the spinner and notify the grid.
         */
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgress.setVisibility(View.GONE);
            if (result != null) {
                movieAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {}

        /**
         * Only the spinner is shown here; clearing happens inside the Runnable so that overlapping
         * searches each start from an empty list.
         */
        @Override
        protected void onPreExecute() {
            moviesProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses movie.json on the worker thread and keeps the movie and category arrays in fields
     * that every later task reads. It returns 1 on success and 0 on a JsonParseException, and
     * onPostExecute picks the next step from that value.
     */
    public class LoadJsonTask extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // movie.json: { "data": [ { "c_movie": [...], "category": [...] } ] }
                jsonParser = new JsonParser();
                // The whole file is parsed into a tree first; the arrays below are references into
                // that tree.
                rootObject = jsonParser.parse(readJsonFile("movie")).getAsJsonObject();
                dataArray = rootObject.getAsJsonArray("data");
                // Only the first element of "data" is used; any further elements are ignored.
                dataObject = dataArray.get(0).getAsJsonObject();
                movieArray = dataObject.getAsJsonArray("c_movie");
                // getAsJsonArray gives null for an absent key, so the file needs both "c_movie"
                // and "category" for the later tasks to find their arrays.
                categoryArray = dataObject.getAsJsonArray("category");
            } catch (JsonParseException exception) {
                exception.getLocalizedMessage();
                // 0 tells onPostExecute that parsing failed and the arrays are not set.
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Both spinners are hidden here; LoadCategoriesTask shows the genre spinner again
            // while it runs.
            genreProgress.setVisibility(View.GONE);
            moviesProgress.setVisibility(View.GONE);
            // A parse result of 0 ends the activity after a short toast; any other result moves on
            // to building the genre list.
            if (result != 0) {
                new LoadCategoriesTask().execute(new String[0]);
            } else {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
            super.onPostExecute(result);
        }

        /**
         * Shows both spinners while the file is read and parsed.
         */
        @Override
        protected void onPreExecute() {
            genreProgress.setVisibility(View.VISIBLE);
            moviesProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
