/*
 * Shows a pack's movie catalogue read from a cached JSON file: a genre list, a movie grid, and a
 * detail panel with rating stars, language and subtitle flags, watched progress, and trailer and
 * play buttons. onCreate reads the intent extras, derives decryptKey and decryptIv, and starts
 * LoadPageDataTask. That task parses movie.json into movieArray and categoryArray, then chains
 * LoadGenresTask, which chains LoadMoviesByParentTask. Genre clicks and search text start the
 * other loader tasks; each one rebuilds the shared movieItems list and then notifies movieAdapter.
 * Tapping a grid cell copies that movie into selectedMovie and swaps the grid layout for the
 * detail layout, and the Back key swaps them back.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import app.adapters.GenreAdapter;
import app.adapters.MovieListAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.db.IptvDatabaseHelper;

import models.GenreItem;
import models.Movie;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Every loader task below is an inner class, so it reads and writes this activity's fields
 * directly. The parsed JSON, the genre and movie lists and the two adapters are therefore shared
 * state, and the tasks depend on the start order set up in onCreate.
 */
public class Movies_classic extends Activity {

    /**
     * Set from the "ACTIVECODE" extra on every onCreate. It is joined with a movie id by "*" in
     * each payload passed to Global.aesEncrypt, and it is also forwarded to the player.
     */
    public static String activeCode;
    /**
     * Compared as a string with each movie's "parent" value to select the pack's movies.
     * LoadDbMoviesTask is the only place that parses it with Integer.parseInt.
     */
    static String packId;
    static String packName;
    /**
     * Prepended unchanged to every Base64 text built from an encrypted payload, both in the grid
     * items and in the play intent.
     */
    static String streamPrefix;
    /**
     * Not used directly: onCreate hashes secretKey and secretIv into decryptKey and decryptIv, and
     * those are what reach aesEncrypt.
     */
    static String secretKey;
    static String secretIv;
    /**
     * Appended as a third "*"-separated part only to the play payload, and passed on to the player
     * as "IP". The grid items' channel strings leave it out.
     */
    static String clientIp;

    /**
     * Holds the last query that was at least three characters long. Shorter text never reaches it.
     */
    String searchText;
    /**
     * Decides which search task runs. Empty or "All Movies" gives a name-only search over the
     * whole pack; any other value also filters by genre substring. The genre click handler resets
     * it to empty for the two special lists.
     */
    String selectedGenre = "";
    /**
     * Both are lowercase hex prefixes computed once in onCreate: 32 characters for decryptKey and
     * 16 for decryptIv. They are passed as the second and third arguments of every aesEncrypt call
     * in this class.
     */
    String decryptKey, decryptIv;

    /**
     * All of these are bound in onCreate. The grid click handler refills them for each movie shown
     * in the detail panel.
     */
    TextView progressText, movieNameText, ratingText, yearText, dateText, genreText, actorsText, descriptionText, resolutionText, durationText;
    SearchView searchView;
    ImageView ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5, logoView;
    /**
     * One flag per language label. updateLanguageIcons hides them all and then shows those whose
     * label appears in the movie's language text.
     */
    ImageView naLangIcon, franceLangIcon, ukLangIcon, saudiArabiaLangIcon, spainLangIcon, germanyLangIcon, italyLangIcon, turkeyLangIcon,
            russiaLangIcon, swedenLangIcon, chinaLangIcon, southKoreaLangIcon, indiaLangIcon, iranLangIcon, greeceLangIcon, southAfricaLangIcon;
    /**
     * The subtitle counterparts of the language flags, driven by updateSubtitleIcons in the same
     * way.
     */
    ImageView naSubIcon, franceSubIcon, ukSubIcon, saudiArabiaSubIcon, spainSubIcon, germanySubIcon, italySubIcon, turkeySubIcon,
            russiaSubIcon, swedenSubIcon, chinaSubIcon, southKoreaSubIcon, indiaSubIcon, iranSubIcon, greeceSubIcon, southAfricaSubIcon;
    /**
     * Exactly one of the two is meant to be visible. The grid click shows singleMovieLayout, and
     * Back in onKeyDown shows allMoviesLayout again.
     */
    LinearLayout allMoviesLayout, singleMovieLayout;
    /**
     * Overlay spinners. Each loader task shows its spinner in onPreExecute and hides it in
     * onPostExecute.
     */
    RelativeLayout genreProgressLayout, moviesProgressLayout;
    ListView genreListView;
    GridView movieGridView;
    Button trailerButton, playButton;
    ProgressBar progressBar;

    /**
     * genreAdapter is created in onCreate. movieAdapter is created only in
     * LoadGenresTask.onPostExecute, so it is null until the first successful load, and every later
     * task just notifies it.
     */
    GenreAdapter genreAdapter;
    MovieListAdapter movieAdapter;

    /**
     * genreItems and movieItems are the adapters' backing lists. Tasks clear and refill them in
     * place and never replace them, so each adapter keeps seeing the same list object.
     */
    ArrayList<GenreItem> genreItems;
    ArrayList<Movie> movieItems;
    /**
     * Read by the favourite checks in LoadRecentMoviesTask and LoadMoviesByGenreTask. Each movie's
     * "id" is compared against the ids in this list.
     */
    ArrayList<Movie> favoriteItems;

    JsonParser jsonParser;

    /**
     * Parse tree kept after LoadPageDataTask. rootObject holds "data", and firstObject is data[0],
     * which supplies movieArray ("c_movie") and categoryArray ("category").
     */
    JsonObject rootObject;
    JsonObject firstObject;

    /**
     * Every JSON-based loader iterates movieArray, so those loaders only give results after
     * LoadPageDataTask has filled it.
     */
    JsonArray movieArray;
    JsonArray categoryArray;
    JsonArray dataArray;

    /**
     * A fresh copy made in the grid click handler. The trailer and play buttons read it, so they
     * reflect the last cell tapped.
     */
    Movie selectedMovie;

    Global globalApp;

    /**
     * Source of the watched-progress rows used by the grid click handler and of the list shown by
     * LoadDbMoviesTask.
     */
    IptvDatabaseHelper movieDatabase;

    /**
     * Written by LoadDbMoviesTask. The grid click handler declares its own local cursor with the
     * same name, so it does not touch this field.
     */
    Cursor movieCursor;
    /**
     * rating is the parsed "rate" of the last opened movie, 0 when parsing fails. movieCount is
     * the row count from the last LoadDbMoviesTask run.
     */
    float rating;
    int movieCount;


    /**
     * Rebuilds genreItems with three fixed entries, types "0", "1" and "2", followed by one entry
     * per category. Category types count up from "3", so with two categories the last two entries
     * get "3" and "4". The genre click handler dispatches on these type strings.
     */
    public class LoadGenresTask  extends AsyncTask<String, String, String[]> {
        @Override
        protected void onPreExecute() {
            genreProgressLayout.setVisibility(View.VISIBLE);
            // Clearing first means a repeated run replaces the list instead of appending a second
            // copy of every genre.
            genreItems.clear();
        }
        @Override
        protected void onPostExecute(String[] result) {
            // result is the params array returned by doInBackground. execute() with no arguments
            // passes an empty array, not null, so this branch runs when the task is chained from
            // LoadPageDataTask.
            if(result != null){
                genreProgressLayout.setVisibility(View.GONE);
                genreAdapter.notifyDataSetChanged();
                // The movie adapter is created here, after the genres exist, and is bound to the
                // shared movieItems list. From here on, loaders only change that list and call
                // notifyDataSetChanged.
                movieAdapter = new MovieListAdapter(getBaseContext(), R.layout.row_movies, movieItems);
                movieGridView.setAdapter(movieAdapter);

                // Fills the grid with every movie of the pack, which matches the "All Movies"
                // entry placed first in the list.
                new LoadMoviesByParentTask().execute(packId);

            }
        }
        @Override
        protected String[] doInBackground(String... params)
        {
            // The list is built inside a Runnable posted to the main thread, so genreItems, the
            // adapter's list, is only changed on that thread. The post happens before
            // doInBackground returns, so it is queued ahead of onPostExecute and the list is
            // complete when the adapter is notified.
            Movies_classic.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {

                        GenreItem genreItems01 = new GenreItem();
                        // Each fixed entry uses the same try/fallback shape as the category
                        // entries. If a setter throws, the entry keeps its type and gets an empty
                        // name.
                        try {
                            genreItems01.setType(String.valueOf(0));
                            genreItems01.setName("All Movies");
                        } catch (Exception ignored) {
                            genreItems01.setType(String.valueOf(0));
                            genreItems01.setName("");
                        }
                        genreItems.add(genreItems01);

                        GenreItem genreItems02 = new GenreItem();
                        try {
                            genreItems02.setType(String.valueOf(1));
                            genreItems02.setName("Recently added");
                        } catch (Exception ignored) {
                            genreItems02.setType(String.valueOf(1));
                            genreItems02.setName("");
                        }
                        genreItems.add(genreItems02);

                        GenreItem genreItems03 = new GenreItem();
                        try {
                            genreItems03.setType(String.valueOf(2));
                            genreItems03.setName("Still for watching");
                        } catch (Exception ignored) {
                            genreItems03.setType(String.valueOf(2));
                            genreItems03.setName("");
                        }
                        genreItems.add(genreItems03);

                        // Starting at 3 keeps category types clear of "0", "1" and "2", which the
                        // click handler maps to the all, recent and watched lists.
                        int id = 3;
                        for (JsonElement genre : categoryArray) {
                            // A category element that is not a JSON object throws
                            // IllegalStateException here. That is not a JsonParseException, so the
                            // catch around the loop does not handle it.
                            JsonObject yourObject = genre.getAsJsonObject();


                            GenreItem genreItems0n = new GenreItem();
                            try {
                                genreItems0n.setType(String.valueOf(id));
                                // If "name" is missing, Gson's get returns null and getAsString
                                // throws. The catch then keeps the type and stores an empty name,
                                // so the entry still takes its place in the list.
                                genreItems0n.setName(yourObject.get("name").getAsString());
                            } catch (Exception ignored) {
                                genreItems0n.setType(String.valueOf(id));
                                genreItems0n.setName("");
                            }
                            genreItems.add(genreItems0n);
                            // The counter goes up for every category, including ones whose name
                            // fell back to empty, so types stay in step with list positions minus
                            // three.
                            id = id + 1;

                        }

                    } catch (JsonParseException e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            // Returning params gives onPostExecute a non-null result; the value itself is not
            // used.
            return params;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Reads movie.json from app storage and fills the shared JSON fields. It returns 1 when the
     * expected shape was found and 0 on any exception, and onPostExecute branches on that value.
     */
    public class LoadPageDataTask  extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            // Both spinners are shown because nothing can be listed until this parse finishes.
            genreProgressLayout.setVisibility(View.VISIBLE);
            moviesProgressLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Integer result) {

                genreProgressLayout.setVisibility(View.GONE);
                moviesProgressLayout.setVisibility(View.GONE);
                // A non-zero result starts the genre task and, through it, the first movie load.
                // Zero shows a toast and finish() closes this screen.
                if (result != 0) {
                    new LoadGenresTask().execute();
                } else {
                    Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                    finish();
                }

                super.onPostExecute(result);
        }
        @Override
        protected Integer doInBackground(String... params) {
            try {

                // Gson's JsonParser turns the whole file text into a tree in one call. If
                // readCachedJson returned null, this call throws, and the task ends up returning
                // 0.
                jsonParser = new JsonParser();
                rootObject = jsonParser.parse(readCachedJson("movie")).getAsJsonObject();

                // The file is expected to look like {"data":[{"c_movie":[...],"category":[...]}]}.
                // A missing or empty "data" array makes the next line throw, which gives 0.
                dataArray = rootObject.getAsJsonArray("data");
                firstObject = dataArray.get(0).getAsJsonObject();
                movieArray = firstObject.getAsJsonArray("c_movie");
                categoryArray = firstObject.getAsJsonArray("category");
                return 1;

            }

            catch (Exception e){e.getLocalizedMessage();}
            // onPostExecute hides the spinners and chains the next task only when the file was read.
            return 0;
        }
    }

    /**
     * Lists the pack's movies whose "datea" falls within the last 30 days. It is the only
     * date-filtered list, and one of two loaders that also set the favourite flag.
     */
    public class LoadRecentMoviesTask  extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            moviesProgressLayout.setVisibility(View.VISIBLE);
            // movieItems is cleared on the main thread in onPreExecute, before the Runnable below
            // adds to it, so the grid never shows the previous list mixed with the new one.
            movieItems.clear();
        }
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgressLayout.setVisibility(View.GONE);
            movieAdapter.notifyDataSetChanged();
        }
        @Override
        protected String[] doInBackground(String... params)
        {
            Movies_classic.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        // now is taken once, in seconds, so every movie in this run is compared
                        // against the same instant.
                        long now = System.currentTimeMillis() / 1000;

                        for (JsonElement movie : movieArray)
                        {
                            JsonObject yourObject = movie.getAsJsonObject();
                            // params[0] is packId. Only movies whose "parent" string equals it
                            // exactly take part.
                            if (yourObject.get("parent").getAsString().equals(params[0])){

                                // SimpleDateFormat.parse(String) reads from the start of the text
                                // and ignores anything after the date. A value with a trailing
                                // time of day therefore parses to midnight of that day, in the
                                // device's default time zone.
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Date date;
                                try {
                                    // A "datea" that is missing or does not parse leaves the movie
                                    // out of this list entirely.
                                    date = format.parse(yourObject.get("datea").getAsString());

                                    // Converts epoch milliseconds to seconds so the value can be
                                    // compared with now. 2592000 is 30 × 86400 seconds. A movie
                                    // aired 10 days ago has dateLong about now − 864000, which is
                                    // above now − 2592000, so it is kept.
                                    Long dateLong = date.getTime() / 1000;

                                    // added within the last 30 days
                                    if(dateLong > now - 2592000) {

                                        // Each field is read in its own try block, so a missing or
                                        // non-string value only empties that one field and does
                                        // not drop the movie.
                                        Movie movieItems01 = new Movie();

                                        try {
                                            movieItems01.setId(yourObject.get("id").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setId("");
                                        }

                                        try {
                                            movieItems01.setName(yourObject.get("name").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setName("");
                                        }

                                        try {
                                            movieItems01.setParent(yourObject.get("parent").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setParent("");
                                        }

                                        try {
                                            // The grid item's channel is streamPrefix followed by
                                            // the Base64 of the encrypted text
                                            // "<id>*<activeCode>". Only
                                            // UnsupportedEncodingException is caught here. The
                                            // play button builds its own, longer payload and does
                                            // not use this value.
                                            movieItems01.setChannel(streamPrefix + globalApp.base64EncodeUtf8(Global.aesEncrypt(yourObject.get("id").getAsString() + "*" + activeCode, decryptKey, decryptIv)));
                                        } catch (UnsupportedEncodingException e) {
                                            movieItems01.setChannel("");
                                            e.printStackTrace();
                                        }

                                        try {
                                            movieItems01.setGenre(yourObject.get("genre").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setGenre("");
                                        }

                                        try {
                                            movieItems01.setDescription(yourObject.get("desc").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setDescription("");
                                        }

                                        try {
                                            movieItems01.setActors(yourObject.get("actors").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setActors("");
                                        }

                                        try {
                                            movieItems01.setDate(yourObject.get("date").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setDate("");
                                        }

                                        try {
                                            // The raw "datea" text is kept as well. The detail
                                            // panel later shows its first 10 characters.
                                            movieItems01.setDateAired(yourObject.get("datea").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setDateAired("");
                                        }

                                        try {
                                            movieItems01.setLogoUrl(yourObject.get("logo").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setLogoUrl("");
                                        }

                                        try {
                                            movieItems01.setThumbUrl(yourObject.get("thumb").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setThumbUrl("");
                                        }

                                        try {
                                            movieItems01.setTrailerUrl(yourObject.get("trailer").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setTrailerUrl("");
                                        }

                                        try {
                                            movieItems01.setRate(yourObject.get("rate").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setRate("");
                                        }

                                        try {
                                            movieItems01.setLang(yourObject.get("lang").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setLang("");
                                        }
                                        try {
                                            movieItems01.setSub(yourObject.get("sub").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setSub("");
                                        }

                                        try {
                                            movieItems01.setDuration(yourObject.get("dur").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setDuration("");
                                        }

                                        try {
                                            movieItems01.setResolution(yourObject.get("res").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setResolution("");
                                        }

                                        try {
                                            movieItems01.setSize(yourObject.get("size").getAsString());
                                        } catch (Exception ignored) {
                                            movieItems01.setSize("");
                                        }

                                        // "new" badge for movies added within the last 7 days
                                        try {
                                            // 604800 is 7 × 86400 seconds. For the movie aired 10
                                            // days ago, dateLong is about now − 864000, which is
                                            // below now − 604800, so it gets the empty badge.
                                            if (dateLong > now - 604800) {
                                                movieItems01.setNewIconRes(R.drawable.new_);
                                            } else {
                                                movieItems01.setNewIconRes(R.drawable.new_empty_);
                                            }

                                        } catch (Exception e) {
                                            movieItems01.setNewIconRes(R.drawable.new_empty_);
                                        }

                                        // Walks favoriteItems and sets the flag from each
                                        // comparison in turn, using Objects.equals so that a null
                                        // id does not throw. With an empty favoriteItems the loop
                                        // does not run and the flag keeps the Movie default.
                                        for (int i = 0; i < favoriteItems.size(); i++) {
                                            if (Objects.equals(favoriteItems.get(i).getId(), yourObject.get("id").getAsString()))
                                                movieItems01.setFavorite(true);
                                            else
                                                movieItems01.setFavorite(false);

                                        }
                                        // Only movies that passed both the parent check and the
                                        // 30-day check reach this add.
                                        movieItems.add(movieItems01);

                                    }


                                }

                                catch (ParseException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (JsonParseException e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            return params;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Lists every movie of the pack, passed as params[0], with no genre, name or date filter. It
     * fills each field with the same per-field fallbacks and the 7-day badge, and it does not set
     * the favourite flag.
     */
    public class LoadMoviesByParentTask  extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            moviesProgressLayout.setVisibility(View.VISIBLE);
            // As in the other loaders, the list is emptied here on the main thread, and the
            // Runnable then refills the same list object the adapter holds.
            movieItems.clear();
        }
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgressLayout.setVisibility(View.GONE);
            movieAdapter.notifyDataSetChanged();
        }
        @Override
        protected String[] doInBackground(String... params)
        {
            // Running the loop on the main thread keeps every change to movieItems on that thread.
            // The Runnable is posted before doInBackground returns, so onPostExecute runs after it
            // and notifies the adapter of the finished list.
            Movies_classic.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        for (JsonElement movie : movieArray)
                        {
                            JsonObject yourObject = movie.getAsJsonObject();
                            // The equality test is exact and case-sensitive, so a "parent" value
                            // with any extra character excludes the movie.
                            if (yourObject.get("parent").getAsString().equals(params[0])){

                                Movie movieItems01 = new Movie();

                                try {
                                    // A missing "id" leaves an empty id, but the channel line
                                    // below reads "id" again outside this try block.
                                    movieItems01.setId(yourObject.get("id").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setId("");
                                }

                                try {
                                    movieItems01.setName(yourObject.get("name").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setName("");
                                }

                                try {
                                    movieItems01.setParent(yourObject.get("parent").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setParent("");
                                }

                                try {
                                    // The same "<id>*<activeCode>" payload as in the recent list:
                                    // encrypted with decryptKey and decryptIv, Base64-encoded,
                                    // then prefixed with streamPrefix.
                                    movieItems01.setChannel(streamPrefix + globalApp.base64EncodeUtf8(Global.aesEncrypt(yourObject.get("id").getAsString() + "*" + activeCode, decryptKey, decryptIv)));
                                } catch (UnsupportedEncodingException e) {
                                    movieItems01.setChannel("");
                                    e.printStackTrace();
                                }

                                try {
                                    movieItems01.setGenre(yourObject.get("genre").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setGenre("");
                                }

                                try {
                                    movieItems01.setDescription(yourObject.get("desc").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDescription("");
                                }

                                try {
                                    movieItems01.setActors(yourObject.get("actors").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setActors("");
                                }

                                try {
                                    movieItems01.setDate(yourObject.get("date").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDate("");
                                }

                                try {
                                    movieItems01.setDateAired(yourObject.get("datea").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDateAired("");
                                }

                                try {
                                    movieItems01.setLogoUrl(yourObject.get("logo").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setLogoUrl("");
                                }

                                try {
                                    movieItems01.setThumbUrl(yourObject.get("thumb").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setThumbUrl("");
                                }

                                try {
                                    movieItems01.setTrailerUrl(yourObject.get("trailer").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setTrailerUrl("");
                                }

                                try {
                                    movieItems01.setRate(yourObject.get("rate").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setRate("");
                                }

                                try {
                                    movieItems01.setLang(yourObject.get("lang").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setLang("");
                                }
                                try {
                                    movieItems01.setSub(yourObject.get("sub").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setSub("");
                                }

                                try {
                                    movieItems01.setDuration(yourObject.get("dur").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDuration("");
                                }

                                try {
                                    movieItems01.setResolution(yourObject.get("res").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setResolution("");
                                }

                                try {
                                    movieItems01.setSize(yourObject.get("size").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setSize("");
                                }


                                // Unlike the recent list, an absent or unparsable "datea" does not
                                // drop the movie here. The catch below only falls back to the
                                // empty badge.
                                long now = System.currentTimeMillis() / 1000;
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    // Seconds since epoch of the aired day. It is greater than now
                                    // − 604800 only when that day is less than 7 × 86400 seconds
                                    // before now.
                                    Long dateLong = (Long) format.parse(yourObject.get("datea").getAsString()).getTime() / 1000;
                                    if (dateLong > now - 604800) {
                                        movieItems01.setNewIconRes(R.drawable.new_);
                                    } else {
                                        movieItems01.setNewIconRes(R.drawable.new_empty_);
                                    }
                                } catch (Exception e) {
                                    movieItems01.setNewIconRes(R.drawable.new_empty_);
                                }

                                // Every movie of the pack that reaches this point is added, in the
                                // order it appears in the JSON array.
                                movieItems.add(movieItems01);

                            }
                        }

                    } catch (JsonParseException e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            return params;
        }
        @Override
        protected void onProgressUpdate(String... progress) {

        }
    }

    /**
     * Lists the movies that movieDatabase returns for this pack from its watched records. All of
     * them are marked as favourites, and no badge or stream encryption is applied, because the
     * channel comes straight from the stored row.
     */
    public class LoadDbMoviesTask  extends AsyncTask<String, String, String[]> {
        // Filled on the worker thread below; onPostExecute moves it into movieItems on the main
        // thread. This task does not use runOnUiThread.
        ArrayList<Movie> dbMovies = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // movieItems is not cleared here. The old grid stays visible until onPostExecute swaps
            // in the database rows all at once.
            moviesProgressLayout.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String[] result) {

                // Clearing and refilling in onPostExecute keeps the adapter's list changes on the
                // main thread, even though the rows were read on the worker thread.
                moviesProgressLayout.setVisibility(View.GONE);
                movieItems.clear();
                movieItems.addAll(dbMovies);
                movieAdapter.notifyDataSetChanged();
        }
        @Override
        protected String[] doInBackground(String... params)
        {
            try
            {
                // If packId is not a decimal integer, Integer.parseInt throws
                // NumberFormatException. The catch below swallows it, dbMovies stays empty, and
                // the grid ends up empty.
                movieCursor = movieDatabase.getMovieWatchedAll(Integer.parseInt(packId));
                // movieCount records the number of rows the cursor reports before iteration
                // starts.
                movieCount = movieCursor.getCount();
                // moveToNext starts before the first row, so this loop visits each row once and
                // stops when it returns false.
                while (movieCursor.moveToNext()) {
                    Movie movieItems01 = new Movie();
                    // The column indexes 0 to 17 must follow the column order returned by
                    // getMovieWatchedAll. The order is id, name, parent, channel, genre, desc,
                    // actors, date, date aired, logo, thumb, trailer, rate, lang, sub, duration,
                    // resolution, size.
                    movieItems01.setId(movieCursor.getString(0));
                    movieItems01.setName(movieCursor.getString(1));
                    movieItems01.setParent(movieCursor.getString(2));
                    movieItems01.setChannel(movieCursor.getString(3));
                    movieItems01.setGenre(movieCursor.getString(4));
                    movieItems01.setDescription(movieCursor.getString(5));
                    movieItems01.setActors(movieCursor.getString(6));
                    movieItems01.setDate(movieCursor.getString(7));
                    movieItems01.setDateAired(movieCursor.getString(8));
                    movieItems01.setLogoUrl(movieCursor.getString(9));
                    movieItems01.setThumbUrl(movieCursor.getString(10));
                    movieItems01.setTrailerUrl(movieCursor.getString(11));
                    movieItems01.setRate(movieCursor.getString(12));
                    movieItems01.setLang(movieCursor.getString(13));
                    movieItems01.setSub(movieCursor.getString(14));
                    movieItems01.setDuration(movieCursor.getString(15));
                    movieItems01.setResolution(movieCursor.getString(16));
                    movieItems01.setSize(movieCursor.getString(17));
                    // Every stored movie is flagged as a favourite. Note that newIconRes is never
                    // set for these items.
                    movieItems01.setFavorite(true);
                    dbMovies.add(movieItems01);

                }
            }
           catch (Exception e)
           {
                e.getLocalizedMessage();
            }
            return params;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Lists the pack's movies whose "genre" text contains the chosen category name, ignoring case.
     * params[0] is packId and params[1] is the category name passed by the genre click handler.
     */
    public class LoadMoviesByGenreTask  extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            moviesProgressLayout.setVisibility(View.VISIBLE);
            movieItems.clear();
        }
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgressLayout.setVisibility(View.GONE);
            // result is params, which here always holds the two arguments from the click handler,
            // so the adapter is notified after each run.
            if(result != null){
                movieAdapter.notifyDataSetChanged();
            }
        }
        @Override
        protected String[] doInBackground(String... params)
        {
            Movies_classic.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        for (JsonElement movie : movieArray)
                        {
                            JsonObject yourObject = movie.getAsJsonObject();
                            if (yourObject.get("parent").getAsString().equals(params[0])){
                                // Starts empty, so a movie without "genre" keeps "" and matches
                                // only when the category name is itself empty. A category whose
                                // name fell back to "" therefore matches every movie of the pack.
                                String genreItem = "";
                                try {
                                    genreItem = yourObject.get("genre").getAsString().toLowerCase();
                                } catch (Exception ignored) {
                                }
                                // Substring match, ignoring case. For category "Action" the test
                                // is "action"; a movie with genre "Action, Thriller" lowercases to
                                // "action, thriller", contains it, and is kept.
                                if (genreItem.contains(params[1].toLowerCase())) {
                                    Movie movieItems01 = new Movie();

                                    try {
                                        movieItems01.setId(yourObject.get("id").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setId("");
                                    }

                                    try {
                                        movieItems01.setName(yourObject.get("name").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setName("");
                                    }

                                    try {
                                        movieItems01.setParent(yourObject.get("parent").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setParent("");
                                    }

                                    try {
                                        movieItems01.setChannel(streamPrefix + globalApp.base64EncodeUtf8(Global.aesEncrypt(yourObject.get("id").getAsString() + "*" + activeCode, decryptKey, decryptIv)));
                                    } catch (UnsupportedEncodingException e) {
                                        movieItems01.setChannel("");
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Stores the lowercased genre, so in this list only, the
                                        // detail panel shows the genre in lower case.
                                        movieItems01.setGenre(genreItem);
                                    } catch (Exception ignored) {
                                        movieItems01.setGenre("");
                                    }

                                    try {
                                        movieItems01.setDescription(yourObject.get("desc").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setDescription("");
                                    }

                                    try {
                                        movieItems01.setActors(yourObject.get("actors").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setActors("");
                                    }

                                    try {
                                        movieItems01.setDate(yourObject.get("date").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setDate("");
                                    }

                                    try {
                                        movieItems01.setDateAired(yourObject.get("datea").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setDateAired("");
                                    }

                                    try {
                                        movieItems01.setLogoUrl(yourObject.get("logo").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setLogoUrl("");
                                    }

                                    try {
                                        movieItems01.setThumbUrl(yourObject.get("thumb").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setThumbUrl("");
                                    }

                                    try {
                                        movieItems01.setTrailerUrl(yourObject.get("trailer").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setTrailerUrl("");
                                    }

                                    try {
                                        movieItems01.setRate(yourObject.get("rate").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setRate("");
                                    }

                                    try {
                                        movieItems01.setLang(yourObject.get("lang").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setLang("");
                                    }
                                    try {
                                        movieItems01.setSub(yourObject.get("sub").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setSub("");
                                    }

                                    try {
                                        movieItems01.setDuration(yourObject.get("dur").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setDuration("");
                                    }

                                    try {
                                        movieItems01.setResolution(yourObject.get("res").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setResolution("");
                                    }

                                    try {
                                        movieItems01.setSize(yourObject.get("size").getAsString());
                                    } catch (Exception ignored) {
                                        movieItems01.setSize("");
                                    }

                                    // Same flag walk as in the recent list, except that here a
                                    // null favourite id throws NullPointerException. The catch
                                    // logs the message and clears the flag.
                                    try {
                                        for (int i = 0; i < favoriteItems.size(); i++) {
                                            if (favoriteItems.get(i).getId().equals(yourObject.get("id").getAsString()))
                                                movieItems01.setFavorite(true);
                                            else
                                                movieItems01.setFavorite(false);

                                        }
                                    } catch (Exception e) {
                                        Log.v("exception", e.getLocalizedMessage());
                                        movieItems01.setFavorite(false);
                                    }

                                    // The 7-day badge test is repeated per movie. A missing or
                                    // unparsable "datea" only leaves the badge empty.
                                    long now = System.currentTimeMillis() / 1000;
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    try {
                                        Long dateLong = (Long) format.parse(yourObject.get("datea").getAsString()).getTime() / 1000;
                                        if (dateLong > now - 604800) {
                                            movieItems01.setNewIconRes(R.drawable.new_);
                                        } else {
                                            movieItems01.setNewIconRes(R.drawable.new_empty_);
                                        }
                                    } catch (Exception e) {
                                        movieItems01.setNewIconRes(R.drawable.new_empty_);
                                    }

                                    // Movies that pass both the parent and genre tests are added
                                    // in JSON order.
                                    movieItems.add(movieItems01);
                                }

                            }
                        }

                    } catch (JsonParseException e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            return params;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Lists the pack's movies whose name contains the query, ignoring case. params[0] is packId
     * and params[1] is the search text. For a query of "ave", a name "The Avengers" lowercases to
     * "the avengers", which contains "ave", so the movie is kept.
     */
    public class SearchMoviesByNameTask  extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            moviesProgressLayout.setVisibility(View.VISIBLE);
            // Each keystroke that starts this task clears the grid first, so results from the
            // previous query never stay mixed in.
            movieItems.clear();
        }
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgressLayout.setVisibility(View.GONE);
            // result holds the two execute arguments, so it is not null and the adapter is
            // notified.
            if(result != null){
                movieAdapter.notifyDataSetChanged();
            }
        }
        @Override
        protected String[] doInBackground(String... params)
        {
            Movies_classic.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        for (JsonElement movie : movieArray)
                        {
                            JsonObject yourObject = movie.getAsJsonObject();
                            // A movie whose name is missing is skipped, not the rest of the list.
                            if (!yourObject.has("name")) continue;
                            // Both tests must hold. The name test lowercases both sides, so "AVE"
                            // and "ave" give the same result.
                            if (yourObject.get("parent").getAsString().equals(params[0]) &&
                                    yourObject.get("name").getAsString().toLowerCase().contains(params[1].toLowerCase())){

                                Movie movieItems01 = new Movie();

                                try {
                                    movieItems01.setId(yourObject.get("id").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setId("");
                                }

                                try {
                                    movieItems01.setName(yourObject.get("name").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setName("");
                                }

                                try {
                                    movieItems01.setParent(yourObject.get("parent").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setParent("");
                                }

                                try {
                                    // Search results get the same two-part channel string as the
                                    // other JSON loaders, without clientIp.
                                    movieItems01.setChannel(streamPrefix + globalApp.base64EncodeUtf8(Global.aesEncrypt(yourObject.get("id").getAsString() + "*" + activeCode, decryptKey, decryptIv)));
                                } catch (UnsupportedEncodingException e) {
                                    movieItems01.setChannel("");
                                    e.printStackTrace();
                                }

                                try {
                                    movieItems01.setGenre(yourObject.get("genre").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setGenre("");
                                }

                                try {
                                    movieItems01.setDescription(yourObject.get("desc").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDescription("");
                                }

                                try {
                                    movieItems01.setActors(yourObject.get("actors").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setActors("");
                                }

                                try {
                                    movieItems01.setDate(yourObject.get("date").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDate("");
                                }

                                try {
                                    movieItems01.setDateAired(yourObject.get("datea").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDateAired("");
                                }

                                try {
                                    movieItems01.setLogoUrl(yourObject.get("logo").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setLogoUrl("");
                                }

                                try {
                                    movieItems01.setThumbUrl(yourObject.get("thumb").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setThumbUrl("");
                                }

                                try {
                                    movieItems01.setTrailerUrl(yourObject.get("trailer").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setTrailerUrl("");
                                }

                                try {
                                    movieItems01.setRate(yourObject.get("rate").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setRate("");
                                }

                                try {
                                    movieItems01.setLang(yourObject.get("lang").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setLang("");
                                }
                                try {
                                    movieItems01.setSub(yourObject.get("sub").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setSub("");
                                }

                                try {
                                    movieItems01.setDuration(yourObject.get("dur").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDuration("");
                                }

                                try {
                                    movieItems01.setResolution(yourObject.get("res").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setResolution("");
                                }

                                try {
                                    movieItems01.setSize(yourObject.get("size").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setSize("");
                                }

                                // Search results get the 7-day badge like the other JSON lists,
                                // but no favourite flag.
                                long now = System.currentTimeMillis() / 1000;
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    Long dateLong = (Long) format.parse(yourObject.get("datea").getAsString()).getTime() / 1000;
                                    if (dateLong > now - 604800) {
                                        movieItems01.setNewIconRes(R.drawable.new_);
                                    } else {
                                        movieItems01.setNewIconRes(R.drawable.new_empty_);
                                    }
                                } catch (Exception e) {
                                    movieItems01.setNewIconRes(R.drawable.new_empty_);
                                }

                                // Items are appended in JSON order; the results are not ranked.
                                movieItems.add(movieItems01);

                            }
                        }

                    } catch (JsonParseException e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            return params;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Search limited to a chosen category. params[0] is packId, params[1] is selectedGenre and
     * params[2] is the query. A movie is kept when its genre contains the category and its name
     * contains the query, both ignoring case.
     */
    public class SearchMoviesByGenreNameTask  extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            moviesProgressLayout.setVisibility(View.VISIBLE);
            // Cleared on the main thread, like the other loaders, before the Runnable refills the
            // same list object.
            movieItems.clear();
        }
        @Override
        protected void onPostExecute(String[] result) {
            moviesProgressLayout.setVisibility(View.GONE);
            if(result != null){
                movieAdapter.notifyDataSetChanged();
            }
        }
        @Override
        protected String[] doInBackground(String... params)
        {
            Movies_classic.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        for (JsonElement movie : movieArray)
                        {
                            JsonObject yourObject = movie.getAsJsonObject();
                            // All three checks are needed to keep a movie. A movie missing "genre"
                            // or "name" is skipped, not the rest of the list.
                            if (!yourObject.has("genre") || !yourObject.has("name")) continue;
                            if (yourObject.get("parent").getAsString().equals(params[0]) &&
                                    yourObject.get("genre").getAsString().toLowerCase().contains(params[1].toLowerCase()) &&
                                    yourObject.get("name").getAsString().toLowerCase().contains(params[2].toLowerCase())){

                                Movie movieItems01 = new Movie();

                                try {
                                    movieItems01.setId(yourObject.get("id").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setId("");
                                }

                                try {
                                    movieItems01.setName(yourObject.get("name").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setName("");
                                }

                                try {
                                    movieItems01.setParent(yourObject.get("parent").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setParent("");
                                }

                                try {
                                    // The same "<id>*<activeCode>" channel payload as the other
                                    // JSON-based lists.
                                    movieItems01.setChannel(streamPrefix + globalApp.base64EncodeUtf8(Global.aesEncrypt(yourObject.get("id").getAsString() + "*" + activeCode, decryptKey, decryptIv)));
                                } catch (UnsupportedEncodingException e) {
                                    movieItems01.setChannel("");
                                    e.printStackTrace();
                                }

                                try {
                                    movieItems01.setGenre(yourObject.get("genre").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setGenre("");
                                }

                                try {
                                    movieItems01.setDescription(yourObject.get("desc").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDescription("");
                                }

                                try {
                                    movieItems01.setActors(yourObject.get("actors").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setActors("");
                                }

                                try {
                                    movieItems01.setDate(yourObject.get("date").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDate("");
                                }

                                try {
                                    movieItems01.setDateAired(yourObject.get("datea").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDateAired("");
                                }

                                try {
                                    movieItems01.setLogoUrl(yourObject.get("logo").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setLogoUrl("");
                                }

                                try {
                                    movieItems01.setThumbUrl(yourObject.get("thumb").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setThumbUrl("");
                                }

                                try {
                                    movieItems01.setTrailerUrl(yourObject.get("trailer").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setTrailerUrl("");
                                }

                                try {
                                    movieItems01.setRate(yourObject.get("rate").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setRate("");
                                }

                                try {
                                    movieItems01.setLang(yourObject.get("lang").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setLang("");
                                }
                                try {
                                    movieItems01.setSub(yourObject.get("sub").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setSub("");
                                }

                                try {
                                    movieItems01.setDuration(yourObject.get("dur").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setDuration("");
                                }

                                try {
                                    movieItems01.setResolution(yourObject.get("res").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setResolution("");
                                }

                                try {
                                    movieItems01.setSize(yourObject.get("size").getAsString());
                                } catch (Exception ignored) {
                                    movieItems01.setSize("");
                                }

                                long now = System.currentTimeMillis() / 1000;
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    // The badge test uses the aired day's local midnight, in
                                    // seconds, against now minus seven days.
                                    Long dateLong = (Long) format.parse(yourObject.get("datea").getAsString()).getTime() / 1000;
                                    if (dateLong > now - 604800) {
                                        movieItems01.setNewIconRes(R.drawable.new_);
                                    } else {
                                        movieItems01.setNewIconRes(R.drawable.new_empty_);
                                    }
                                } catch (Exception e) {
                                    movieItems01.setNewIconRes(R.drawable.new_empty_);
                                }

                                // Only movies that passed all three checks are appended.
                                movieItems.add(movieItems01);

                            }
                        }

                    } catch (JsonParseException e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            return params;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Returns the whole text of "<filesDir>/<type>.json", decoded as UTF-8, or null when the file
     * cannot be opened or read. This class calls it only with "movie".
     */
    public String readCachedJson(String type)
    {
        File file = null;
        String filePath = getApplicationContext().getFilesDir().getPath() + "/" + type + ".json";

        try
        {
            // The file lives in the app's private files directory, so the path depends only on
            // type.
            file = new File(filePath);
            InputStream stream = new FileInputStream(file);
            // For a local file, available() reports the remaining byte count, and that count sets
            // the buffer size before a single read call.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            // Decoding uses the "UTF-8" charset name. Its checked UnsupportedEncodingException is
            // an IOException, so the catch below covers it too.
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            // Callers see a failed read only as a null return. LoadPageDataTask then fails to
            // parse and closes the screen with a toast.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets up the window and views, reads the launch extras, derives the key and IV, starts the
     * load chain, and registers every listener. Grid, search, trailer and play actions all act on
     * state filled in later by the tasks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, so this order
        // must stay as it is.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake while this screen is in front, with no further code needed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.movies_classic);
        // The cast requires the app's Application class to be Global. The encoding, encryption and
        // hashing helpers used below are all reached through it.
        globalApp = (Global) getApplicationContext();

        movieDatabase = new IptvDatabaseHelper(this);

        Intent intent = getIntent();
        // getExtras must be non-null. The activity has to be started with these extras, or this
        // line throws.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        String uid = intent.getExtras().getString("UID");
        String deviceKey = intent.getExtras().getString("SERIAL");
        String deviceModel = intent.getExtras().getString("MODEL");
        // packId, packName, streamPrefix, secretKey, secretIv and clientIp are written into static
        // fields, so the last opened instance sets them for the whole process.
        packId = intent.getExtras().getString("PACK_ID");
        String message = intent.getExtras().getString("MSG");
        packName = intent.getExtras().getString("PACK_NAME");
        streamPrefix = intent.getExtras().getString("SH");
        secretKey = intent.getExtras().getString("SK");
        secretIv = intent.getExtras().getString("SI");
        clientIp = intent.getExtras().getString("IP");

        durationText=(TextView) findViewById(R.id.tv_dur);
        resolutionText=(TextView) findViewById(R.id.tv_res);

        LinearLayout leftLayout= (LinearLayout) findViewById(R.id.left);
        LinearLayout rightLayout= (LinearLayout) findViewById(R.id.right);
        genreListView=(ListView) findViewById(R.id.listview_genre);
        movieGridView=(GridView) findViewById(R.id.gridview_movies);
        searchView=(SearchView)findViewById(R.id.movies_search);
        playButton=(Button) findViewById(R.id.play_button);
        trailerButton=(Button) findViewById(R.id.trailer_button);
        progressBar=(ProgressBar) findViewById(R.id.progressBar_process);
        logoView=(ImageView) findViewById(R.id.logo);
        movieNameText=(TextView) findViewById(R.id.movie_name);
        ratingText=(TextView) findViewById(R.id.movie_rate_number);
        yearText=(TextView) findViewById(R.id.movie_year);
        progressText=(TextView) findViewById(R.id.percentage_process);
        actorsText=(TextView) findViewById(R.id.movie_actors);
        genreText=(TextView) findViewById(R.id.movie_genre);
        dateText=(TextView) findViewById(R.id.movie_date_a);
        descriptionText=(TextView) findViewById(R.id.movie_desc);
        ratingStar1=(ImageView) findViewById(R.id.movie_rating_star_01);
        ratingStar2=(ImageView) findViewById(R.id.movie_rating_star_02);
        ratingStar3=(ImageView) findViewById(R.id.movie_rating_star_03);
        ratingStar4=(ImageView) findViewById(R.id.movie_rating_star_04);
        ratingStar5=(ImageView) findViewById(R.id.movie_rating_star_05);

        naLangIcon=(ImageView) findViewById(R.id.icon_na_multi_lang);
        chinaLangIcon=(ImageView) findViewById(R.id.icon_china_multi_lang);
        franceLangIcon=(ImageView) findViewById(R.id.icon_france_multi_lang);
        germanyLangIcon=(ImageView) findViewById(R.id.icon_germany_multi_lang);
        greeceLangIcon=(ImageView) findViewById(R.id.icon_greece_multi_lang);
        indiaLangIcon=(ImageView) findViewById(R.id.icon_india_multi_lang);
        iranLangIcon=(ImageView) findViewById(R.id.icon_iran_multi_lang);
        italyLangIcon=(ImageView) findViewById(R.id.icon_italy_multi_lang);
        russiaLangIcon=(ImageView) findViewById(R.id.icon_russia_multi_lang);
        saudiArabiaLangIcon=(ImageView) findViewById(R.id.icon_saudi_arabia_multi_lang);
        southAfricaLangIcon=(ImageView) findViewById(R.id.icon_south_africa_multi_lang);
        southKoreaLangIcon=(ImageView) findViewById(R.id.icon_south_korea_multi_lang);
        spainLangIcon=(ImageView) findViewById(R.id.icon_spain_multi_lang);
        swedenLangIcon=(ImageView) findViewById(R.id.icon_sweden_multi_lang);
        turkeyLangIcon=(ImageView) findViewById(R.id.icon_turkey_multi_lang);
        ukLangIcon=(ImageView) findViewById(R.id.icon_united_kingdom_multi_lang);

        naSubIcon=(ImageView) findViewById(R.id.icon_na_multi_sub);
        chinaSubIcon=(ImageView) findViewById(R.id.icon_china_multi_sub);
        franceSubIcon=(ImageView) findViewById(R.id.icon_france_multi_sub);
        germanySubIcon=(ImageView) findViewById(R.id.icon_germany_multi_sub);
        greeceSubIcon=(ImageView) findViewById(R.id.icon_greece_multi_sub);
        indiaSubIcon=(ImageView) findViewById(R.id.icon_india_multi_sub);
        iranSubIcon=(ImageView) findViewById(R.id.icon_iran_multi_sub);
        italySubIcon=(ImageView) findViewById(R.id.icon_italy_multi_sub);
        russiaSubIcon=(ImageView) findViewById(R.id.icon_russia_multi_sub);
        saudiArabiaSubIcon=(ImageView) findViewById(R.id.icon_saudi_arabia_multi_sub);
        southAfricaSubIcon=(ImageView) findViewById(R.id.icon_south_africa_multi_sub);
        southKoreaSubIcon=(ImageView) findViewById(R.id.icon_south_korea_multi_sub);
        spainSubIcon=(ImageView) findViewById(R.id.icon_spain_multi_sub);
        swedenSubIcon=(ImageView) findViewById(R.id.icon_sweden_multi_sub);
        turkeySubIcon=(ImageView) findViewById(R.id.icon_turkey_multi_sub);
        ukSubIcon=(ImageView) findViewById(R.id.icon_united_kingdom_multi_sub);

        allMoviesLayout=(LinearLayout)findViewById(R.id.all_movies);
        singleMovieLayout=(LinearLayout)findViewById(R.id.single_movie);

        genreProgressLayout = (RelativeLayout) findViewById(R.id.progressbar_genre);
        moviesProgressLayout = (RelativeLayout) findViewById(R.id.progressbar_movies);

        // The lists are created before the adapters that wrap them. The tasks then only clear and
        // refill these same objects.
        genreItems = new ArrayList<>();
        movieItems = new ArrayList<>();
        favoriteItems = new ArrayList<>();

        genreAdapter = new GenreAdapter(this, R.layout.row_genre, genreItems);
        // The genre list is bound now and fills when LoadGenresTask adds entries. The grid gets
        // its adapter only later, in LoadGenresTask.onPostExecute.
        genreListView.setAdapter(genreAdapter);

        // key and IV are derived from the hex digest of the intent secrets ("null" when the check failed)
        decryptKey = globalApp.toHexString(globalApp.sha256Bytes(String.valueOf(secretKey))).substring(0,32).toLowerCase();
        // The IV takes the first 16 hex characters of the digest and the key the first 32. Both
        // are lowercased so the same secret always gives the same strings.
        decryptIv = globalApp.toHexString(globalApp.sha256Bytes(String.valueOf(secretIv))).substring(0,16).toLowerCase();
        // Started after the views, lists and key material are ready, because the chained tasks
        // touch all of them.
        new LoadPageDataTask().execute();


        genreListView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id)
            {
                // Holds the clicked entry's name for later searches. For type "0" the name is "All
                // Movies", which the search handler treats like an empty genre.
                selectedGenre = genreItems.get(position).getName();
                // The dispatch compares type strings. "0", "1" and "2" are the fixed entries;
                // anything else is a category from the JSON.
                if(genreItems.get(position).getType().equals("0")){
                    new LoadMoviesByParentTask().execute(packId);
                }
                else if(genreItems.get(position).getType().equals("1")){
                    // Not a genre: a later search looks through all movies.
                    selectedGenre = "";
                    new LoadRecentMoviesTask().execute(packId);
                }
                else if(genreItems.get(position).getType().equals("2")){
                    // The watched list comes from the database, but a search from here still runs
                    // over the JSON movies of the whole pack.
                    selectedGenre = "";
                    new LoadDbMoviesTask().execute();
                }
                else
                {
                    // The category's display name doubles as the genre filter, and the match is by
                    // substring.
                    new LoadMoviesByGenreTask().execute(packId, genreItems.get(position).getName());
                }

            }
        });


        movieGridView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Copies every field of the tapped item into a new Movie, so the trailer and play
                // buttons keep working on this movie even if a later task refills movieItems.
                selectedMovie = new Movie(movieItems.get(position).getId(), movieItems.get(position).getName(), movieItems.get(position).getParent() ,
                        movieItems.get(position).getChannel(), movieItems.get(position).getGenre(), movieItems.get(position).getDescription(),
                        movieItems.get(position).getActors(), movieItems.get(position).getDate(), movieItems.get(position).getDateAired(),
                        movieItems.get(position).getLogoUrl(), movieItems.get(position).getThumbUrl(), movieItems.get(position).getTrailerUrl(),
                        movieItems.get(position).getRate(), movieItems.get(position).getMultiLang(), movieItems.get(position).getMultiSub(),
                        movieItems.get(position).getLang(), movieItems.get(position).getDuration(), movieItems.get(position).getResolution(),
                        movieItems.get(position).getSize());

                // Switching layouts first and focusing Play means that after a tap, key navigation
                // starts on the play button.
                allMoviesLayout.setVisibility(View.GONE);
                singleMovieLayout.setVisibility(View.VISIBLE);
                playButton.requestFocus();

                // Progress comes from the watched record when one exists. Otherwise the bar is
                // zeroed and the label cleared, so values from the previously opened movie do not
                // remain.
                if(movieDatabase.getMovieWatchedCount(movieItems.get(position).getId()) != 0)
                {
                    int currentDuration;
                    int totalDuration;
                    int percentage;
                    Cursor movieCursor = movieDatabase.getMovieWatched(movieItems.get(position).getId());
                    while (movieCursor.moveToNext()) {
                        // Columns 2 and 3 of the watched row hold the current and total positions
                        // as text. If several rows come back, the last one sets the bar.
                        currentDuration = Integer.parseInt(movieCursor.getString(2));
                        totalDuration = Integer.parseInt(movieCursor.getString(3));
                        // The product is computed in int arithmetic, so the percentage is
                        // truncated. A position of 45 out of 90 gives 4500 / 90 = 50 and shows "50
                        // %"; 1 out of 3 gives 100 / 3 = 33.
                        percentage = Math.round(currentDuration*100/totalDuration);
                        progressBar.setProgress(percentage);
                        progressText.setText(percentage + " %");
                    }
                }
                else
                {
                    progressBar.setProgress(0);
                    progressText.setText("");
                }

                // A "rate" that is missing or not numeric throws in parseFloat, and the catch
                // shows the movie as unrated with 0.
                try {
                    rating = Float.parseFloat(movieItems.get(position).getRate());
                    setRating(rating);
                } catch (Exception ignored) {
                    rating = 0;
                    setRating(rating);
                }


                // Marking the name TextView as selected is what lets marquee ellipsizing scroll a
                // long title, if the layout enables it.
                movieNameText.setSelected(true);
                movieNameText.setText(movieItems.get(position).getName());
                actorsText.setText(movieItems.get(position).getActors());
                descriptionText.setText(movieItems.get(position).getDescription());
                genreText.setText(movieItems.get(position).getGenre());
                yearText.setText(movieItems.get(position).getDate());
                // Only the first 10 characters of the aired date, its "yyyy-MM-dd" part, are
                // shown.
                dateText.setText(String.format("%.10s", movieItems.get(position).getDateAired()));

                // With a duration, the text reads "<duration> (<size>)", for example "120
                // (1.4GB)". An empty duration shows "NA" and hides the size.
                if(!movieItems.get(position).getDuration().equals("")){
                    durationText.setText(movieItems.get(position).getDuration() + " ("+movieItems.get(position).getSize()+")");
                }else{
                    durationText.setText("NA");
                }

                if(!movieItems.get(position).getResolution().equals("")) {
                    resolutionText.setText(movieItems.get(position).getResolution());
                }else {
                    resolutionText.setText("NA");
                }

                // Glide shows the logo placeholder while the URL loads or if it fails.
                // DiskCacheStrategy.ALL caches both the original and the resized image.
                Glide.with(getBaseContext()).load(movieItems.get(position).getLogoUrl()).placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoView);

                // The flag methods call contains and equals on their argument, so a null value
                // skips them. The flags then keep the state from the previous movie.
                if(movieItems.get(position).getMultiLang() != null) updateLanguageIcons(movieItems.get(position).getMultiLang());
                if(movieItems.get(position).getMultiSub() != null) updateSubtitleIcons(movieItems.get(position).getMultiSub());

            }
        });


        // The search box starts out unfocusable, so directional focus does not land on it by
        // default when the screen opens.
        searchView.setFocusable(false);
        searchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the query field gains focus, the keyboard is requested for the view that
                // actually holds focus inside the SearchView.
                if(hasFocus)
                {
                    showSoftKeyboard(view.findFocus());
                }
            }
        });

        searchView.setOnQueryTextListener(new OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Queries shorter than three characters do nothing, and the grid keeps its current
                // contents. From the third character on, every change starts a new search.
                if(newText.length()>2) {
                    searchText = newText;
                    // With no genre chosen, or "All Movies", only names are matched. Otherwise the
                    // chosen category also filters by genre, for example ("Action", "ave").
                    if(selectedGenre.equals("") || selectedGenre.equals("All Movies")) {
                        new SearchMoviesByNameTask().execute(packId, searchText);
                    }
                    else {
                        new SearchMoviesByGenreNameTask().execute(packId, selectedGenre,searchText);
                    }
                }
                // Returning false leaves the SearchView's own handling of the change in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // A submit only records the query. The search has already run from the text-change
                // callback.
                if(query.length()>2)
                    searchText = query;
                return false;
            }
        });

        trailerButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The trailer value is used as a video code: it becomes the "v" parameter of a
                // YouTube watch address opened with ACTION_VIEW. An empty value shows a toast
                // instead.
                String trailerCode = selectedMovie.getTrailerUrl();
                if(!trailerCode.equals(null) && !trailerCode.equals("")) {
                    Intent trailerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + trailerCode));
                    Movies_classic.this.startActivity(trailerIntent);
                }
                else
                {
                    Toast.makeText(getBaseContext(), "No Trailer was found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If the encoding is unsupported, videoUrl stays null and the player is still
                // started, with a null "CH" extra.
                String videoUrl = null;
                try {
                    // The play payload is "<id>*<activeCode>*<clientIp>", encrypted with
                    // decryptKey and decryptIv, Base64-encoded and prefixed with streamPrefix. It
                    // is built fresh on each press from selectedMovie.
                    videoUrl = streamPrefix + globalApp.base64EncodeUtf8(Global.aesEncrypt(selectedMovie.getId() + "*" + activeCode + "*" + clientIp, decryptKey, decryptIv));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Passes the player the full movie record plus the session values activeCode and
                // clientIp, and the freshly built stream string as "CH".
                Intent movieIntent = new Intent(getBaseContext(), PlayerMovie.class);

                movieIntent.putExtra("ACTIVECODE", activeCode);
                movieIntent.putExtra("ID", selectedMovie.getId());
                movieIntent.putExtra("NAME", selectedMovie.getName());
                movieIntent.putExtra("PARENT", selectedMovie.getParent());
                movieIntent.putExtra("CH", videoUrl);
                movieIntent.putExtra("GENRE", selectedMovie.getGenre());
                movieIntent.putExtra("DESC", selectedMovie.getDescription());
                movieIntent.putExtra("ACTORS", selectedMovie.getActors());
                movieIntent.putExtra("DATE", selectedMovie.getDate());
                movieIntent.putExtra("DATEA", selectedMovie.getDateAired());
                movieIntent.putExtra("LOGO", selectedMovie.getLogoUrl());
                movieIntent.putExtra("THUMB", selectedMovie.getThumbUrl());
                movieIntent.putExtra("TRAILER", selectedMovie.getTrailerUrl());
                movieIntent.putExtra("RATE", selectedMovie.getRate());
                // The "LANG" extra carries packName, not the movie's language field.
                movieIntent.putExtra("LANG", packName);
                movieIntent.putExtra("MULTI_LANG", selectedMovie.getMultiLang());
                movieIntent.putExtra("MULTI_SUB", selectedMovie.getMultiSub());
                movieIntent.putExtra("DUR", selectedMovie.getDuration());
                movieIntent.putExtra("RES", selectedMovie.getResolution());
                movieIntent.putExtra("SIZE", selectedMovie.getSize());
                movieIntent.putExtra("IP", clientIp);


                Movies_classic.this.startActivity(movieIntent);
            }
        });
    }


    /**
     * Shows the rating as "<rating>/10" and maps it onto five stars, one half-star per whole
     * point. For example, 7.5 gives "7.5/10" and the stars full, full, full, half, empty. A rating
     * of exactly 0 shows a string resource instead of the number.
     */
    private void setRating(float rating)
    {
        if(rating != 0) {
            ratingText.setText(rating + "/10");
        } else {
            ratingText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
        }

        // Each band spans one point. The lower bound is inclusive and the upper bound exclusive,
        // so 4.0 falls in the 4–5 band and gives two full stars.
        if (rating >= 0 && rating < 1){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 1 && rating < 2){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 2 && rating < 3){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 3 && rating < 4){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 4 && rating < 5){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 5 && rating < 6){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 6 && rating < 7){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 7 && rating < 8){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 8 && rating < 9){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
        else if (rating >= 9 && rating < 10){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
        }
        else if (rating >= 10){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
        }
        else
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
    }

    /**
     * Hides every language flag, then shows each flag whose label appears anywhere in multiLang. A
     * text naming several languages shows several flags, and text with no known label shows none.
     */
    private void updateLanguageIcons(String multiLang)
    {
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

        // Each test is an independent, case-sensitive substring check, so the order of the labels
        // in the text does not matter.
        if(multiLang.contains("Français")) franceLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Anglais")) ukLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Arabe")) saudiArabiaLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Espagnol")) spainLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Allemand")) germanyLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Italien")) italyLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Turc")) turkeyLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Russe")) russiaLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Suédois")) swedenLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Chinois")) chinaLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Coréen")) southKoreaLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Hindi")) indiaLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Persan")) iranLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Grec")) greeceLangIcon.setVisibility(View.VISIBLE);
        if(multiLang.contains("Afrikaans")) southAfricaLangIcon.setVisibility(View.VISIBLE);
        // The "NA" flag appears only for an empty text. Unknown non-empty text leaves all flags
        // hidden.
        if(multiLang.equals("") || multiLang.equals(null)) naLangIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Does the same for the subtitle flags: hide all, then show each flag whose label appears in
     * multiSub.
     */
    private void updateSubtitleIcons(String multiSub)
    {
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

        if(multiSub.contains("Français")) franceSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Anglais")) ukSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Arabe")) saudiArabiaSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Espagnol")) spainSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Allemand")) germanySubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Italien")) italySubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Turc")) turkeySubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Russe")) russiaSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Suédois")) swedenSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Chinois")) chinaSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Coréen")) southKoreaSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Hindi")) indiaSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Persan")) iranSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Grec")) greeceSubIcon.setVisibility(View.VISIBLE);
        if(multiSub.contains("Afrikaans")) southAfricaSubIcon.setVisibility(View.VISIBLE);
        // As with languages, "NA" shows only when the subtitle text is empty.
        if(multiSub.equals("") || multiSub.equals(null)) naSubIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the input method manager to show the keyboard for the given view with no extra flags. A
     * null manager skips the request.
     */
    private void showSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Back first closes the detail panel and returns focus to the grid. Only when the grid is
     * already showing does it fall through to onBackPressed, which leaves the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (singleMovieLayout.getVisibility() == View.VISIBLE )
            {
                singleMovieLayout.setVisibility(View.GONE);
                allMoviesLayout.setVisibility(View.VISIBLE);
                movieGridView.requestFocus();

            }
           else {
                onBackPressed();
            }
            // Back is handled in both branches here, so it never reaches the superclass handler.
            // Any other key goes to super.onKeyDown below.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
