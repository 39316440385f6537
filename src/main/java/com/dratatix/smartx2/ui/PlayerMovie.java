/*
 * Plays one movie stream full screen with ExoPlayer and shows its details, all of which arrive as
 * intent extras. onCreate fills the info panel (text, logo, rating stars, audio and subtitle flag
 * icons) and then calls startPlayback. startPlayback builds the player and looks up a stored watch
 * position in the database; when one exists, playback is held paused behind a resume or start
 * overlay, and onResume, which runs after onCreate, seeks to that position. A row of audio and
 * subtitle buttons is rebuilt on each track or state change, shown and hidden together with the
 * player controller, and opens a track selection dialog. Leaving takes two Back presses within
 * 3000 ms; the second saves the position when it is past 5000 ms, then releases the player and
 * finishes.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import app.db.IptvDatabaseHelper;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.video.VideoListener;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;

import com.google.android.exoplayer2.metadata.id3.Id3Frame;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * The activity is its own click listener for the root view and the track buttons, and the
 * controller visibility listener, so the button row can follow the player controller.
 */
public class PlayerMovie extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener {
    /**
     * Track groups seen at the last track change; onTracksChanged compares them by reference, and
     * startPlayback resets the field to null whenever it builds a new player.
     */
    private TrackGroupArray lastTrackGroups;
    /**
     * Row that rebuildTrackButtons empties and refills; onClick recognises a track button by this
     * row being its parent.
     */
    private LinearLayout controlsRoot;
    /**
     * Null before startPlayback and again after releasePlayer; the track handlers and onPause
     * check it before use.
     */
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Built once in onCreate with default values and handed to each new track selector, so every
     * player starts from the same selection rules.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Source created in startPlayback and passed to prepare; releasePlayer clears it with the
     * player.
     */
    private MediaSource mediaSource;
    private PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    /**
     * Set by the first Back press and cleared by a delayed task 3000 ms later; a second Back while
     * it is still true saves and leaves.
     */
    boolean backPressed = false;
    SharedPreferences prefs;
    RelativeLayout resumeLayout, movieNameLayout, bufferingLayout, infoLayout;
    Button resumeButton, startButton;
    TextView movieNameView, durationView, resolutionView, allInfoMovieNameView, yearView, actorsView, genreView, descriptionView, dateAView, rateView;
    ImageView logoView, ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;
    /**
     * Audio language flags; updateLangIcons shows each one whose language name appears in the
     * MULTI_LANG extra, and the na icon is the placeholder for empty text.
     */
    ImageView naLangIcon, chinaLangIcon, franceLangIcon, germanyLangIcon, greeceLangIcon, indiaLangIcon, iranLangIcon, italyLangIcon,
            russiaLangIcon, saudiArabiaLangIcon, southAfricaLangIcon, southKoreaLangIcon, spainLangIcon, swedenLangIcon, turkeyLangIcon, ukLangIcon;
    /**
     * Subtitle flags, driven by updateSubIcons from the MULTI_SUB extra in the same way as the
     * audio flags.
     */
    ImageView naSubIcon, chinaSubIcon, franceSubIcon, germanySubIcon, greeceSubIcon, indiaSubIcon, iranSubIcon, italySubIcon,
            russiaSubIcon, saudiArabiaSubIcon, southAfricaSubIcon, southKoreaSubIcon, spainSubIcon, swedenSubIcon, turkeySubIcon, ukSubIcon;

    /**
     * Sets the rating text and five star images from a rating out of 10. Each whole point adds
     * half a star, so a value in [n, n+1) shows n/2 stars, with a half star when n is odd. For
     * example, 7.5 gives full, full, full, half, empty. Exactly 0 shows the rate string resource
     * instead of a number, 10 or more shows five full stars, and a negative value reaches the last
     * branch with every star empty. The text is written first, so the caller's earlier text in
     * rateView is always replaced: 7.5 becomes 7.5/10.
     */
    private void updateRatingStars(float rating) {
        rateView.setText(rating != 0 ? rating + "/10" : getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
        if (rating >= 0 && rating < 1) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 1 && rating < 2) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 2 && rating < 3) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 3 && rating < 4) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 4 && rating < 5) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 5 && rating < 6) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 6 && rating < 7) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 7 && rating < 8) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 8 && rating < 9) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 9 && rating < 10) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
        } else if (rating >= 10) {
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
     * Hides every language flag first, so icons left from an earlier call or from the layout
     * cannot linger. It then shows each flag whose name occurs anywhere in the text, using a
     * case-sensitive substring test. One text may light several flags; for example, one containing
     * both Français and Anglais shows the France and United Kingdom icons. The caller only passes
     * text that is not null.
     */
    private void updateLangIcons(String language) {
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

        // The tests are independent ifs, not an else chain, which is what lets several flags show
        // together.
        if (language.contains("Français")) franceLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Anglais")) ukLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Arabe")) saudiArabiaLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Espagnol")) spainLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Allemand")) germanyLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Italien")) italyLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Turc")) turkeyLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Russe")) russiaLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Suédois")) swedenLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Chinois")) chinaLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Coréen")) southKoreaLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Hindi")) indiaLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Persan")) iranLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Grec")) greeceLangIcon.setVisibility(View.VISIBLE);
        if (language.contains("Afrikaans")) southAfricaLangIcon.setVisibility(View.VISIBLE);

        // Empty text matches no name, so in that case only the placeholder icon is visible.
        if (language.equals("") || language.equals(null)) naLangIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Same scheme as updateLangIcons, applied to the subtitle flag set: hide all, then show every
     * flag whose name is contained in the text.
     */
    private void updateSubIcons(String subtitle) {
        franceSubIcon.setVisibility(View.GONE);
        ukSubIcon.setVisibility(View.GONE);
        iranSubIcon.setVisibility(View.GONE);
        spainSubIcon.setVisibility(View.GONE);
        indiaSubIcon.setVisibility(View.GONE);
        germanySubIcon.setVisibility(View.GONE);
        italySubIcon.setVisibility(View.GONE);
        turkeySubIcon.setVisibility(View.GONE);
        russiaSubIcon.setVisibility(View.GONE);
        swedenSubIcon.setVisibility(View.GONE);
        chinaSubIcon.setVisibility(View.GONE);
        southKoreaSubIcon.setVisibility(View.GONE);
        saudiArabiaSubIcon.setVisibility(View.GONE);
        southAfricaSubIcon.setVisibility(View.GONE);
        greeceSubIcon.setVisibility(View.GONE);
        naSubIcon.setVisibility(View.GONE);

        if (subtitle.contains("Français")) franceSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Anglais")) ukSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Arabe")) saudiArabiaSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Espagnol")) spainSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Allemand")) germanySubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Italien")) italySubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Turc")) turkeySubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Russe")) russiaSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Suédois")) swedenSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Chinois")) chinaSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Coréen")) southKoreaSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Hindi")) indiaSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Persan")) iranSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Grec")) greeceSubIcon.setVisibility(View.VISIBLE);
        if (subtitle.contains("Afrikaans")) southAfricaSubIcon.setVisibility(View.VISIBLE);

        // Empty subtitle text leaves only the placeholder icon shown.
        if (subtitle.equals("") || subtitle.equals(null)) naSubIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Tag put on the info button in rebuildTrackButtons. That button gets its own click listener,
     * so the activity's onClick does not receive its clicks or read this tag.
     */
    private static final int INFO_BTN_LINE_ID = 10;

    /**
     * Movie details read from the intent extras in onCreate. Besides filling the info panel, every
     * field from movieId to size is passed to insertMovieWatchedAll when the user leaves with
     * Back.
     */
    String activeCode;
    String movieId;
    String movieTitle;
    String parentId;
    /**
     * Used as the stream address: onCreate passes it to startPlayback, which parses it into the
     * media source URI.
     */
    String channel;
    String genre;
    String description;
    String actors;
    String date;
    String dateAired;
    String logoUrl;
    String thumbUrl;
    String trailerUrl;
    String rate;
    String multiLang;
    String multiSub;
    String duration;
    String resolution;
    String size;
    /**
     * Used only together with activeCode and the movie id to build the text that is hashed into
     * the user agent.
     */
    String serverIp;

    /**
     * Application object cast from the application context; its randomInRange and the static
     * crc32Hex feed the user agent.
     */
    Global appGlobal;
    IptvDatabaseHelper db;
    /**
     * Playback position in milliseconds. startPlayback loads it from the database, onPause
     * refreshes it, and onResume seeks to it.
     */
    long lastPosition;
    /**
     * Order matters here. Views are looked up and extras read before startPlayback, which needs
     * resumeLayout, resumeButton, playerView, activeCode and serverIp. The resume and start
     * buttons are wired last, and their listeners use the player that startPlayback created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws, so
        // these calls precede the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake while this window is visible, so a long playback without key
        // presses is not cut by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_player);

        // The cast only works when the application class is Global, as the manifest must declare.
        appGlobal = (Global) getApplicationContext();

        durationView = findViewById(R.id.tv_dur);
        resolutionView = findViewById(R.id.tv_res);
        infoLayout = findViewById(R.id.vod_layout_info);
        ratingStar1 = findViewById(R.id.movie_rating_star_01);
        ratingStar2 = findViewById(R.id.movie_rating_star_02);
        ratingStar3 = findViewById(R.id.movie_rating_star_03);
        ratingStar4 = findViewById(R.id.movie_rating_star_04);
        ratingStar5 = findViewById(R.id.movie_rating_star_05);
        naLangIcon = findViewById(R.id.icon_na_multi_lang);
        chinaLangIcon = findViewById(R.id.icon_china_multi_lang);
        franceLangIcon = findViewById(R.id.icon_france_multi_lang);
        germanyLangIcon = findViewById(R.id.icon_germany_multi_lang);
        greeceLangIcon = findViewById(R.id.icon_greece_multi_lang);
        indiaLangIcon = findViewById(R.id.icon_india_multi_lang);
        iranLangIcon = findViewById(R.id.icon_iran_multi_lang);
        italyLangIcon = findViewById(R.id.icon_italy_multi_lang);
        russiaLangIcon = findViewById(R.id.icon_russia_multi_lang);
        saudiArabiaLangIcon = findViewById(R.id.icon_saudi_arabia_multi_lang);
        southAfricaLangIcon = findViewById(R.id.icon_south_africa_multi_lang);
        southKoreaLangIcon = findViewById(R.id.icon_south_korea_multi_lang);
        spainLangIcon = findViewById(R.id.icon_spain_multi_lang);
        swedenLangIcon = findViewById(R.id.icon_sweden_multi_lang);
        turkeyLangIcon = findViewById(R.id.icon_turkey_multi_lang);
        ukLangIcon = findViewById(R.id.icon_united_kingdom_multi_lang);
        naSubIcon = findViewById(R.id.icon_na_multi_sub);
        chinaSubIcon = findViewById(R.id.icon_china_multi_sub);
        franceSubIcon = findViewById(R.id.icon_france_multi_sub);
        germanySubIcon = findViewById(R.id.icon_germany_multi_sub);
        greeceSubIcon = findViewById(R.id.icon_greece_multi_sub);
        indiaSubIcon = findViewById(R.id.icon_india_multi_sub);
        iranSubIcon = findViewById(R.id.icon_iran_multi_sub);
        italySubIcon = findViewById(R.id.icon_italy_multi_sub);
        russiaSubIcon = findViewById(R.id.icon_russia_multi_sub);
        saudiArabiaSubIcon = findViewById(R.id.icon_saudi_arabia_multi_sub);
        southAfricaSubIcon = findViewById(R.id.icon_south_africa_multi_sub);
        southKoreaSubIcon = findViewById(R.id.icon_south_korea_multi_sub);
        spainSubIcon = findViewById(R.id.icon_spain_multi_sub);
        swedenSubIcon = findViewById(R.id.icon_sweden_multi_sub);
        turkeySubIcon = findViewById(R.id.icon_turkey_multi_sub);
        ukSubIcon = findViewById(R.id.icon_united_kingdom_multi_sub);

        logoView = findViewById(R.id.logo);
        allInfoMovieNameView = findViewById(R.id.all_info_movie_name);
        yearView = findViewById(R.id.movie_year);
        actorsView = findViewById(R.id.movie_actors);
        genreView = findViewById(R.id.movie_genre);
        descriptionView = findViewById(R.id.movie_desc);
        dateAView = findViewById(R.id.movie_date_a);
        rateView = findViewById(R.id.movie_rate_number);

        // Database helper used for the stored watch position on start and for saving the position
        // and details on exit.
        db = new IptvDatabaseHelper(this);
        prefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);

        prefs.getString("MOVIE_NAME", null);
        prefs.getString("MOVIE_TEMPS", null);

        movieNameView = findViewById(R.id.movie_name);
        movieNameLayout = findViewById(R.id.vod_layout_movie_name);
        bufferingLayout = findViewById(R.id.relative_layout_buffering_vod);
        ProgressBar bufferingError = findViewById(R.id.progressBar_error_vod);
        TextView bufferingErrorMessage = findViewById(R.id.progressBar_error_message_vod);
        resumeLayout = findViewById(R.id.vod_layout_btn_reprendre);
        resumeButton = findViewById(R.id.vod_button_reseme);
        startButton = findViewById(R.id.vod_button_start);
        Intent i_get_data = getIntent();
        // Every extra is read from getExtras(), so the intent must carry a bundle. DUR and RES
        // must be present, because they are dereferenced below.
        activeCode = i_get_data.getExtras().getString("ACTIVECODE");
        movieId = i_get_data.getExtras().getString("ID");
        movieTitle = i_get_data.getExtras().getString("NAME");
        parentId = i_get_data.getExtras().getString("PARENT");
        channel = i_get_data.getExtras().getString("CH");
        genre = i_get_data.getExtras().getString("GENRE");
        description = i_get_data.getExtras().getString("DESC");
        actors = i_get_data.getExtras().getString("ACTORS");
        date = i_get_data.getExtras().getString("DATE");
        dateAired = i_get_data.getExtras().getString("DATEA");
        logoUrl = i_get_data.getExtras().getString("LOGO");
        thumbUrl = i_get_data.getExtras().getString("THUMB");
        trailerUrl = i_get_data.getExtras().getString("TRAILER");
        rate = i_get_data.getExtras().getString("RATE");
        i_get_data.getExtras().getString("LANG");
        multiLang = i_get_data.getExtras().getString("MULTI_LANG");
        multiSub = i_get_data.getExtras().getString("MULTI_SUB");
        duration = i_get_data.getExtras().getString("DUR");
        resolution = i_get_data.getExtras().getString("RES");
        size = i_get_data.getExtras().getString("SIZE");
        serverIp = i_get_data.getExtras().getString("IP");

        allInfoMovieNameView.setText(movieTitle);
        yearView.setText(date);
        actorsView.setText(actors);
        genreView.setText(genre);
        descriptionView.setText(description);
        // Shows the first 10 characters of the aired date.
        dateAView.setText(String.format("%.10s", dateAired));
        rateView.setText(rate);
        // Empty duration shows NA; otherwise the size is appended in brackets, so duration D and
        // size S appear as D (S). Resolution uses the same NA rule without a suffix.
        durationView.setText(!duration.equals("") ? duration + " (" + size + ")" : "NA");
        resolutionView.setText(!resolution.equals("") ? resolution : "NA");

        // Glide loads the logo asynchronously, showing the placeholder drawable until it arrives,
        // and DiskCacheStrategy.ALL caches both the downloaded data and the resized image on disk.
        Glide.with(getBaseContext()).load(logoUrl)
                .placeholder(R.drawable.logo_out)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(logoView);

        // The flag helpers call contains on their argument, so null extras skip them and the icons
        // stay as the layout defines them.
        if (multiLang != null) updateLangIcons(multiLang);
        if (multiSub != null) updateSubIcons(multiSub);
        // A rate that is null or not a number makes parseFloat throw, and the stars are then drawn
        // for 0, which also swaps the rate text for the string resource.
        try {
            updateRatingStars(Float.parseFloat(rate));
        } catch (Exception y){
            updateRatingStars(0f);
        }
        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);
        controlsRoot = findViewById(R.id.controls_root);

        playerView = findViewById(R.id.player_view);
        // Registers onVisibilityChange, which copies the controller's visibility onto the track
        // button row.
        playerView.setControllerVisibilityListener(this);

        // Default parameters: no preferred languages or size limits, so the selector picks tracks
        // by its own rules until the user changes them in the dialog.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        movieNameView.setText(movieTitle);
        // Builds the player and starts loading; whether it plays at once depends on the
        // stored-position check inside startPlayback.
        startPlayback(channel, movieId);

        // Continues from the stored point. onResume has already sought to lastPosition before any
        // click can arrive, so this only starts playback, hides the overlay and re-enables the
        // controller that startPlayback disabled.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                player.setPlayWhenReady(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                hideControls();
            }
        });
        // Restarts from the beginning: the seek to 0 replaces the stored position that onResume
        // applied.
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                player.seekTo(0L);
                player.setPlayWhenReady(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                hideControls();
            }
        });
    }

    /**
     * When there is no player yet, this builds the HTTP stack, track selector, load control,
     * player, listeners and media source. Every call then prepares the player with the current
     * media source and rebuilds the track buttons. The resume decision is made here, before
     * prepare, so the player never starts playing ahead of the overlay.
     */
    private void startPlayback(String mediaUrl, String id) {
        if (player == null || mediaUrl == null) {
            // The user agent carries a random number followed by a hash of activation code, server and movie id
            String accountInfo = activeCode + "*" + serverIp + "*" + id;
            // Util.getUserAgent uses the given string as the application name part of the header,
            // so the random prefix and the hash go into every request.
            String userAgent = Util.getUserAgent(getBaseContext(),
                    appGlobal.randomInRange(10000, 99999) + Global.crc32Hex(accountInfo.getBytes(StandardCharsets.UTF_8)));

            // Connect and read timeouts are 8000 ms each, and the last argument lets redirects
            // cross between http and https.
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);

            // The default factory handles local, asset and content URIs itself and uses the HTTP
            // factory for network addresses.
            dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), null, httpDataSourceFactory);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

            // The adaptive factory lets the selector switch between video qualities within one
            // track group while playing.
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Buffer settings in milliseconds: at least 61440 and at most 92160 are kept buffered,
            // and playback starts, or restarts after a stall, once 1024 are buffered.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(61440, 92160, 1024, 1024)
                    .createDefaultLoadControl();
            trackSelector.setParameters(trackSelectorParameters);
            // Cleared so that the first onTracksChanged of the new player always counts as a
            // change.
            lastTrackGroups = null;
            // Listeners and the initial play state are set before prepare at the end, so events
            // from the first load reach them.
            player = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector, loadControl);
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                }
            });
            player.addListener(new PlayerEventListener());
            // A stored entry means the movie was left part way through. The position is read,
            // playback is held paused, and the resume overlay is shown with focus on the resume
            // button. The controller stays disabled until one of the two buttons is pressed.
            if (db.getMovieWatchedCount(movieId) != 0) {
                Cursor movWatched = db.getMovieWatched(movieId);
                // With several rows, the loop keeps the value from the last row. The third column
                // must hold a whole number, or parseLong throws out of onCreate.
                while (movWatched.moveToNext()) {
                    lastPosition = Long.parseLong(movWatched.getString(2));
                }
                player.setPlayWhenReady(false);
                resumeLayout.setVisibility(View.VISIBLE);
                resumeButton.requestFocus();
                playerView.setUseController(false);
            } else {
                player.setPlayWhenReady(true);
            }
            // EventLogger writes player, track and load events to the log, using trackSelector to
            // describe the selected tracks.
            player.addAnalyticsListener(new EventLogger(trackSelector));
            playerView.setPlayer(player);
            // ExtractorMediaSource reads a progressive file or stream from the URI. It is kept in
            // the field so that prepare below, and later calls, use it.
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(mediaUrl));
            player.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {

                }

                @Override
                public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }
            });
        }
        // Runs on every call, including for an existing player. With both flags false, the
        // position and state are kept rather than reset.
        player.prepare(mediaSource, false, false);
        // Right after prepare no tracks are mapped yet, so the row is usually left empty;
        // onTracksChanged rebuilds it once the tracks are known.
        rebuildTrackButtons();
    }

    /**
     * Registered through addListener as the player's event listener. Only the track and state
     * callbacks do work, redrawing the button row and toggling the buffering and controls views.
     */
    private class PlayerEventListener implements Player.EventListener, MetadataOutput, MediaSourceEventListener {
        /**
         * Redraws the buttons for the new tracks, then stores the array so that the next callback
         * can tell, by reference, whether the groups changed.
         */
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            rebuildTrackButtons();
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // support of video (2) and audio (1) tracks
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onMetadata(Metadata metadata) {
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof Id3Frame) {
                    Id3Frame id3Frame = (Id3Frame) entry;
                }
            }
        }

        @Override
        public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Each state is tested separately. Ended playback shows the button row so the user has
            // something to act on; the controls are not hidden again here.
            if (playbackState == Player.STATE_ENDED) {
                showControls();
            }
            // Buffering shows the overlay and ready hides it, so the overlay stays up through any
            // stall between the two states.
            if (playbackState == Player.STATE_BUFFERING) {
                bufferingLayout.setVisibility(View.VISIBLE);
            }
            if (playbackState == Player.STATE_READY) {
                bufferingLayout.setVisibility(View.GONE);
            }
            rebuildTrackButtons();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }

        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }
    }
    /**
     * Does nothing when there is no player, so both the Back path and onDestroy may call it.
     * Clearing the fields makes later null checks see no player.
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
     * Only the button row is hidden; the player's own controller is unaffected.
     */
    private void hideControls() {
        controlsRoot.setVisibility(View.GONE);
    }
    private void showControls() {
        controlsRoot.setVisibility(View.VISIBLE);
    }
    /**
     * Clears the row first, so buttons never pile up across the many calls from the listener. With
     * no player or no mapped tracks, the row stays empty and the info button is not added either.
     * Otherwise, each renderer that has track groups and is of text or audio type gets a button
     * tagged with its renderer index, which onClick reads back. The info button always comes last.
     */
    private void rebuildTrackButtons() {
        controlsRoot.removeAllViews();
        if (player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        // Renderer order follows the player's renderers, so a media file with an audio and a text
        // renderer gives an audio button and a subtitle button in that order.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                Button button = new Button(this);

                int textId;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_TEXT: // text
                        textId = R.string.DB_List_epg_player_exo_java_btn_s_titre;
                        break;
                    case C.TRACK_TYPE_AUDIO: // audio
                        textId = R.string.DB_List_epg_player_exo_java_btn_audio;
                        break;
                    // Video and other renderer types get no button: continue skips to the next
                    // renderer, and the button made above is dropped without being added.
                    default:
                        continue;
                }

                button.setText(textId);
                button.setTag(i);
                button.setOnClickListener(this);
                controlsRoot.addView(button);
            }
        }
        // Added after the track buttons. Its own click listener opens the info panel, and the Back
        // key closes that panel again.
        Button button = new Button(this);
        button.setText(getResources().getString(R.string.more_info));
        button.setTag(INFO_BTN_LINE_ID);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                infoLayout.setVisibility(View.VISIBLE);
            }
        });
        controlsRoot.addView(button);
    }
    /**
     * Called by the player view when its controller shows or hides. Passing the same visibility
     * value on keeps the button row in step with it.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        controlsRoot.setVisibility(visibility);
    }
    /**
     * Acts only on views whose parent is the button row. The tag gives the renderer index set in
     * rebuildTrackButtons, and the button text becomes the dialog title.
     */
    @Override
    public void onClick(View view) {
        if (view.getParent() == controlsRoot) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                CharSequence title = ((Button) view).getText();
                // The tag was set as an int and autoboxed, so it unboxes back to the renderer
                // index; a view in the row without an Integer tag would throw here.
                int rendererIndex = (Integer) view.getTag();
                int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                // video renderers, or audio when there are no video tracks
                boolean allowAdaptiveSelections =
                        rendererType == C.TRACK_TYPE_VIDEO || (rendererType == C.TRACK_TYPE_AUDIO
                                && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                // The TrackSelectionView dialog applies the user's choice to trackSelector for
                // this renderer only. The disable option lets the user switch that renderer off,
                // for example to hide subtitles.
                Pair<AlertDialog, TrackSelectionView> dialogPair =
                        TrackSelectionView.getDialog(this, title, trackSelector, rendererIndex);
                dialogPair.second.setShowDisableOption(true);
                dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                dialogPair.first.show();
            }
        }
    }
    /**
     * Handles remote and keyboard keys. Returning true consumes the key; false leaves it
     * unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The name bar hides itself through a task posted on its own view after 5000 ms. Each
            // press posts another task, so a task from an earlier press may hide a bar shown by a
            // later one.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);
                // Enabling the controller here also makes it available while the resume overlay is
                // showing.
                playerView.showController();
                playerView.setUseController(true);
                return true;
            // Back works in steps. It first closes the info panel if that is open. Otherwise the
            // first press shows a toast and arms backPressed for 3000 ms, and a second press
            // inside that window saves and leaves.
            case KeyEvent.KEYCODE_BACK:
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    infoLayout.setVisibility(View.GONE);
                } else if(!backPressed) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_LONG).show();
                    backPressed = true;
                    // The reset task is posted on the name bar view because it is always attached,
                    // so the 3000 ms window is timed on the UI thread.
                    movieNameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressed = false;
                        }
                    }, 3000);
                }else{
                    try {
                        // Only positions beyond 5000 ms are saved, so a movie left within its
                        // first five seconds starts fresh next time. Position and duration are
                        // cast to int milliseconds for the database.
                        if (player.getCurrentPosition() > 5000) {
                            // Integer.valueOf throws on a movie id that is not numeric, and that
                            // case, like a database failure, ends in the catch below.
                            db.insertMovieWatched(Integer.valueOf(movieId), (int) player.getCurrentPosition(), (int) player.getDuration());
                            db.insertMovieWatchedAll(movieId, movieTitle, parentId, channel, genre, description, actors, date, dateAired, logoUrl, thumbUrl, trailerUrl, rate, multiLang, multiSub, duration, resolution, size);
                        }
                    } catch (Exception e){
                        // the watched position is simply not saved
                    }
                    // Releasing here leaves onDestroy's later call with nothing to do, because
                    // player is already null.
                    releasePlayer();
                    finish();
                }
                return false;
            // Like the centre key, the menu key shows the name for 5000 ms and the controller, but
            // it leaves the controller's enabled setting as it is.
            case KeyEvent.KEYCODE_MENU:
                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);
                playerView.showController();
                return true;

            default:
                return false;
        }
    }
    /**
     * Stores the position and pauses the player, so after any pause it comes back paused at the
     * same point.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(player != null) {
            lastPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }
    /**
     * Releases the player before the base class tears down the activity, covering exits other than
     * the Back path.
     */
    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
    /**
     * Runs after onCreate as well as after each pause. On first start, lastPosition is 0 without a
     * stored entry, so the movie plays from the beginning; with an entry, it holds the stored
     * value and the player stays paused at it. Because onPause always clears playWhenReady, a
     * player resumed after a pause stays paused at the saved point.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(player != null){
            if (player.getPlayWhenReady()){
                player.seekTo(lastPosition);
                player.setPlayWhenReady(true);
            }else {
                player.seekTo(lastPosition);
                player.setPlayWhenReady(false);
            }
        }else {
            player.seekTo(lastPosition);
            player.setPlayWhenReady(false);
        }
    }
}
