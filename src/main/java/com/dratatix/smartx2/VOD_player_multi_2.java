/*
 * Plays the video URLs of all rows that DatabaseHelper.getAllMovies returns in one full-screen
 * player session, and shows an info panel for the row that matches the current item. onCreate
 * binds the views, copies the launch extras and loads the rows into parallel lists. Index i in
 * those lists also indexes the ith media source. It then calls initPlayer, which builds the track
 * selector, player, listeners and source and prepares them. A stored resume row holds playback
 * behind a resume/start prompt. PlayerListener refills the panel and rebuilds the audio and
 * subtitle buttons as the player state changes. A confirmed double back press saves resume data,
 * releases the player and finishes.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Surface;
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

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import db.DatabaseHelper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import g3.j0_2;
import com.google.android.exoplayer2.ExoPlayerFactory;
import g3.o_2;
import g3.x_2;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.video.VideoListener;

import j3.d_2;

import java.io.IOException;
import java.util.ArrayList;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import z3.g_2;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

/**
 * Acts as its own click listener for the root view and the generated track buttons, and receives
 * controller visibility changes through a(int). The player is created once in initPlayer and
 * released by releasePlayer, which both the back-key exit and onDestroy call.
 */
@SuppressWarnings("deprecation")
public class VOD_player_multi_2 extends Activity implements android.view.View.OnClickListener, com.google.android.exoplayer2.ui.a_2.c_2{

    // track types and player states as reported by the player
    private static final int TRACK_TYPE_AUDIO = 1;
    /**
     * The video type gets no button of its own; onClick uses it only to decide whether adaptive
     * selection is offered.
     */
    private static final int TRACK_TYPE_VIDEO = 2;
    private static final int TRACK_TYPE_TEXT = 3;
    /**
     * Compared with MappedTrackInfo.getTypeSupport in onClick: a video support value of 0 means
     * the current source has no video tracks.
     */
    private static final int RENDERER_SUPPORT_NO_TRACKS = 0;
    /**
     * These four values must equal the playback states the player reports, because
     * onPlayerStateChanged switches on them directly.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    //info panel items
    RelativeLayout bufferingLayout, resumeLayout, movieNameLayout, infoLayout;
    /**
     * titleView through ratingText are refilled from the row lists each time the player enters the
     * buffering state; movieNameText holds the same title for the name overlay that onKeyDown
     * shows.
     */
    TextView movieNameText, titleView, yearView, actorsView, genreView, descriptionView, dateView, ratingText;

    /**
     * Activation code from the ACTIVECODE extra; every "xxxx" in a stored video URL is replaced by
     * it while the rows load.
     */
    String activeCode;

    /**
     * Both buttons belong to the resume prompt and only matter when initPlayer found a resume row.
     * resumeButton starts from the held position; startButton calls player.W(0) first.
     */
    Button resumeButton, startButton;

    /**
     * Non-null from initPlayer until releasePlayer sets it back to null.
     */
    private SimpleExoPlayer player;

    SharedPreferences preferences;
    private static final String KEY_MOVIE_NAME = "MOVIE_NAME";
    private static final String KEY_MOVIE_TEMPS = "MOVIE_TEMPS";


    /**
     * Built in initPlayer and read by updateTrackButtons and onClick for the current mapped track
     * info; releasePlayer clears it together with the player.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Built in onCreate before initPlayer runs, so the new selector starts with the default
     * parameters.
     */
    private DefaultTrackSelector.Parameters trackSelectionParameters;
    /**
     * Last track group array seen by onTracksChanged, compared by reference; initPlayer resets it
     * to null for each new player.
     */
    private TrackGroupArray lastTrackGroups;

    /**
     * The one source handed to player.prepare: the single URL's source, or all of them passed to
     * g_2.
     */
    private MediaSource mediaSource;

    /**
     * Container for the generated audio, subtitle and info buttons; onClick only reacts to views
     * whose direct parent is this layout.
     */
    private LinearLayout controlsLayout;

    /**
     * Launch extras. movieId keys the resume lookups and the resume update; the others are read
     * here and written back only through saveMovieInfo when the activity exits with the back key.
     */
    String movieId, parentCode, channel, genre, actors, date, rate;

    /**
     * Subtitle flag icons, one per language name tested in updateSubtitleIcons, plus noSubIcon for
     * an empty subtitle string.
     */
    ImageView noSubIcon, chinaSubIcon, franceSubIcon, germanySubIcon, greeceSubIcon, indiaSubIcon, iranSubIcon, italySubIcon, russiaSubIcon, saudiSubIcon, southAfricaSubIcon,
            southKoreaSubIcon, spainSubIcon, swedenSubIcon, turkeySubIcon, ukSubIcon;

    /**
     * Audio flag icons driven by updateAudioLanguageIcons; naLangIcon is the one shown for an
     * empty audio language string.
     */
    ImageView naLangIcon, chinaLangIcon, franceLangIcon, germanyLangIcon, greeceLangIcon, indiaLangIcon, iranLangIcon, italyLangIcon, russiaLangIcon, saudiLangIcon,
            southAfricaLangIcon, southKoreaLangIcon, spainLangIcon, swedenLangIcon, turkeyLangIcon, ukLangIcon;


    /**
     * The five rating stars in order; setRating gives each one two points of the ten-point scale,
     * with ratingStar2 as the first.
     */
    ImageView ratingStar2, ratingStar3, ratingStar4, ratingStar5, ratingStar6;

    ImageView logoView;

    /**
     * Like the extras above, these are kept only for the saveMovieInfo call on exit.
     */
    String movieName, logoUrl, multiLangText, multiSubText;

    String thumbUrl, trailerUrl, description, dateAired;
    /**
     * Parallel lists with one entry per row of getAllMovies, filled in cursor order in onCreate.
     * The value at index i in each list describes the same row, and videoUrls.get(i) becomes media
     * source i. That is why PlayerListener can index every list with the same number.
     */
    ArrayList<String> movieIds = new ArrayList<>();
    ArrayList<String> categories = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> subtitles = new ArrayList<>();
    ArrayList<String> videoUrls = new ArrayList<>();
    ArrayList<String> genres = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();
    ArrayList<String> actorLists = new ArrayList<>();
    ArrayList<String> years = new ArrayList<>();
    ArrayList<String> releaseDates = new ArrayList<>();
    ArrayList<String> logoUrls = new ArrayList<>();
    ArrayList<String> thumbUrls = new ArrayList<>();
    ArrayList<String> trailerUrls = new ArrayList<>();
    ArrayList<String> ratings = new ArrayList<>();
    ArrayList<String> audioLanguages = new ArrayList<>();
    ArrayList<String> subtitleLanguages = new ArrayList<>();

    /**
     * Opened in onCreate before initPlayer, which needs it for the resume lookup.
     */
    DatabaseHelper database;


    /**
     * Shared by every ExtractorMediaSource that initPlayer builds.
     */
    private DataSource.Factory dataSourceFactory;

    /**
     * Shows a 0 to 10 score as text and as five stars, each star covering two points. A score in
     * [2k, 2k+1) fills k stars, and one in [2k+1, 2k+2) adds a half star after them. For 7.5 the 7
     * to 8 branch runs: three full stars, one half star, one empty star, and the text "7.5/10". A
     * score of 10 or more fills all five. A score of exactly 0 shows the no-rating string instead
     * of a number.
     */
    private void setRating(float rating) {
        if (rating != 0) {
            // Float concatenation keeps one decimal even for whole numbers, so a rating of 8 shows
            // as "8.0/10".
            ratingText.setText(rating + "/10");
        } else ratingText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));


        // Each band is one point wide and half-open, so 3.0 lands in the 3 to 4 band (one full and
        // one half star) while 2.99 stays in the 2 to 3 band (one full star).
        if (rating >= 0 && rating < 1) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 1 && rating < 2) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 2 && rating < 3) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 3 && rating < 4) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 4 && rating < 5) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 5 && rating < 6) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 6 && rating < 7) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 7 && rating < 8) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 8 && rating < 9) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rating >= 9 && rating < 10) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
        } else if (rating >= 10) {
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
        } else {
            // Reached only by negative values and NaN, because every value from 0 upward is caught
            // by one of the bands above.
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar6.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));

        }


    }

    /**
     * Hides every audio flag, then shows each flag whose French language name appears anywhere in
     * the text, so "Français, Anglais" shows two flags. Matching is a case-sensitive substring
     * test. Callers check for null first, because a null argument would throw at the first
     * contains call.
     */
    private void updateAudioLanguageIcons(String audioLanguage) {

        // All icons are reset first so that flags from a previously shown row do not stay visible.
        naLangIcon.setVisibility(View.GONE);
        franceLangIcon.setVisibility(View.GONE);
        ukLangIcon.setVisibility(View.GONE);
        saudiLangIcon.setVisibility(View.GONE);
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


        if (audioLanguage.contains("Français")) {
            franceLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Anglais")) {
            ukLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Arabe")) {
            saudiLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Espagnol")) {
            spainLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Allemand")) {
            germanyLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Italien")) {
            italyLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Turc")) {
            turkeyLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Russe")) {
            russiaLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Suédois")) {
            swedenLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Chinois")) {
            chinaLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Coréen")) {
            southKoreaLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Hindi")) {
            indiaLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Persan")) {
            iranLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Grec")) {
            greeceLangIcon.setVisibility(View.VISIBLE);
        }
        if (audioLanguage.contains("Afrikaans")) {
            southAfricaLangIcon.setVisibility(View.VISIBLE);
        }
        // Only an empty string reaches this icon; text that names none of the listed languages
        // leaves every audio flag hidden.
        if (audioLanguage.equals("") || audioLanguage.equals(null)) {
            naLangIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Follows the same scheme as updateAudioLanguageIcons for the subtitle flags: reset every
     * icon, show each one whose language name the text contains, and show noSubIcon only for an
     * empty string.
     */
    private void updateSubtitleIcons(String subtitleLanguageCodes) {

        // The reset matters because this runs again on each new buffering state, possibly for a
        // different row than last time.
        noSubIcon.setVisibility(View.GONE);
        franceSubIcon.setVisibility(View.GONE);
        ukSubIcon.setVisibility(View.GONE);
        saudiSubIcon.setVisibility(View.GONE);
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


        if (subtitleLanguageCodes.contains("Français")) {
            franceSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Anglais")) {
            ukSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Arabe")) {
            saudiSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Espagnol")) {
            spainSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Allemand")) {
            germanySubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Italien")) {
            italySubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Turc")) {
            turkeySubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Russe")) {
            russiaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Suédois")) {
            swedenSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Chinois")) {
            chinaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Coréen")) {
            southKoreaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Hindi")) {
            indiaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Persan")) {
            iranSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Grec")) {
            greeceSubIcon.setVisibility(View.VISIBLE);
        }
        if (subtitleLanguageCodes.contains("Afrikaans")) {
            southAfricaSubIcon.setVisibility(View.VISIBLE);
        }
        // Text that names none of the languages leaves all subtitle icons hidden, noSubIcon
        // included.
        if (subtitleLanguageCodes.equals("") || subtitleLanguageCodes.equals(null)) {
            noSubIcon.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Hosts the player and its controller. Controller use is switched off while the resume prompt
     * is shown, and switched on again by the prompt buttons or by the center and enter keys.
     */
    private PlayerView playerView;
    /**
     * True during the 3000 ms after a first back press; a second press while it is set runs the
     * save-and-exit path.
     */
    boolean exitPending = false;

    // last known playback position, used to resume the movie
    long playbackPosition;


    // Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before the setContentView call that follows,
        // otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on while this window is shown, so long playback without input does not
        // let the screen turn off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_player_2);

        // Info panel, shown by the "more info" button and hidden again by the back key.
        infoLayout = (RelativeLayout)findViewById(R.id.vod_layout_info);

        // Star fields are numbered 2 to 6 while their layout ids run 01 to 05; setRating relies on
        // this order, filling ratingStar2 first.
        ratingStar2 =  (ImageView) findViewById(R.id.movie_rating_star_01);
        ratingStar3 =  (ImageView) findViewById(R.id.movie_rating_star_02);
        ratingStar4 =  (ImageView) findViewById(R.id.movie_rating_star_03);
        ratingStar5 =  (ImageView) findViewById(R.id.movie_rating_star_04);
        ratingStar6 =  (ImageView) findViewById(R.id.movie_rating_star_05);

        naLangIcon = (ImageView) findViewById(R.id.icon_na_multi_lang);
        chinaLangIcon = (ImageView) findViewById(R.id.icon_china_multi_lang);
        franceLangIcon = (ImageView) findViewById(R.id.icon_france_multi_lang);
        germanyLangIcon = (ImageView) findViewById(R.id.icon_germany_multi_lang);
        greeceLangIcon = (ImageView) findViewById(R.id.icon_greece_multi_lang);
        indiaLangIcon = (ImageView) findViewById(R.id.icon_india_multi_lang);
        iranLangIcon = (ImageView) findViewById(R.id.icon_iran_multi_lang);
        italyLangIcon = (ImageView) findViewById(R.id.icon_italy_multi_lang);
        russiaLangIcon = (ImageView) findViewById(R.id.icon_russia_multi_lang);
        saudiLangIcon = (ImageView) findViewById(R.id.icon_saudi_arabia_multi_lang);
        southAfricaLangIcon = (ImageView) findViewById(R.id.icon_south_africa_multi_lang);
        southKoreaLangIcon = (ImageView) findViewById(R.id.icon_south_korea_multi_lang);
        spainLangIcon = (ImageView) findViewById(R.id.icon_spain_multi_lang);
        swedenLangIcon = (ImageView) findViewById(R.id.icon_sweden_multi_lang);
        turkeyLangIcon = (ImageView) findViewById(R.id.icon_turkey_multi_lang);
        ukLangIcon = (ImageView) findViewById(R.id.icon_united_kingdom_multi_lang);


        noSubIcon = (ImageView) findViewById(R.id.icon_na_multi_sub);
        chinaSubIcon = (ImageView) findViewById(R.id.icon_china_multi_sub);
        franceSubIcon = (ImageView) findViewById(R.id.icon_france_multi_sub);
        germanySubIcon = (ImageView) findViewById(R.id.icon_germany_multi_sub);
        greeceSubIcon = (ImageView) findViewById(R.id.icon_greece_multi_sub);
        indiaSubIcon = (ImageView) findViewById(R.id.icon_india_multi_sub);
        iranSubIcon = (ImageView) findViewById(R.id.icon_iran_multi_sub);
        italySubIcon = (ImageView) findViewById(R.id.icon_italy_multi_sub);
        russiaSubIcon = (ImageView) findViewById(R.id.icon_russia_multi_sub);
        saudiSubIcon = (ImageView) findViewById(R.id.icon_saudi_arabia_multi_sub);
        southAfricaSubIcon = (ImageView) findViewById(R.id.icon_south_africa_multi_sub);
        southKoreaSubIcon = (ImageView) findViewById(R.id.icon_south_korea_multi_sub);
        spainSubIcon = (ImageView) findViewById(R.id.icon_spain_multi_sub);
        swedenSubIcon = (ImageView) findViewById(R.id.icon_sweden_multi_sub);
        turkeySubIcon = (ImageView)findViewById(R.id.icon_turkey_multi_sub);
        ukSubIcon = (ImageView) findViewById(R.id.icon_united_kingdom_multi_sub);

        logoView =  (ImageView) findViewById(R.id.logo);


        titleView =  (TextView) findViewById(R.id.all_info_movie_name);
        yearView = (TextView) findViewById(R.id.movie_year);
        actorsView = (TextView) findViewById(R.id.movie_actors);
        genreView = (TextView)findViewById(R.id.movie_genre);
        descriptionView = (TextView) findViewById(R.id.movie_desc);
        TextView langView = (TextView) findViewById(R.id.movie_lang);
        dateView = (TextView) findViewById(R.id.movie_date_a);
        ratingText = (TextView) findViewById(R.id.movie_rate_number);
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        preferences.getString(KEY_MOVIE_NAME, null);
        preferences.getString(KEY_MOVIE_TEMPS, null);

        movieNameText = (TextView)findViewById(R.id.movie_name);

        movieNameLayout = (RelativeLayout) findViewById(R.id.vod_layout_movie_name);
        bufferingLayout = (RelativeLayout) findViewById(R.id.relative_layout_buffering_vod);
        ProgressBar bufferingProgressBar =(ProgressBar) findViewById(R.id.progressBar_error_vod);
        TextView bufferingMessage =(TextView) findViewById(R.id.progressBar_error_message_vod);




        // Resume prompt; initPlayer makes it visible when a resume row exists, and both of its
        // buttons hide it.
        resumeLayout = (RelativeLayout) findViewById(R.id.vod_layout_btn_reprendre);
        resumeButton = (Button) findViewById(R.id.vod_button_reseme);
        startButton = (Button) findViewById(R.id.vod_button_start);


        // Every extra is read through getExtras(), so the launching intent must carry a Bundle;
        // without one the first read throws.
        Intent intent = getIntent();
        // Read before the row loop because the loop substitutes it into each video URL.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        movieId = intent.getExtras().getString("ID");
        movieName = intent.getExtras().getString("NAME");
        parentCode = intent.getExtras().getString("PARENT");
        channel = intent.getExtras().getString("CH");
        genre = intent.getExtras().getString("GENRE");
        description = intent.getExtras().getString("DESC");
        actors = intent.getExtras().getString("ACTORS");
        date = intent.getExtras().getString("DATE");
        dateAired = intent.getExtras().getString("DATEA");
        logoUrl = intent.getExtras().getString("LOGO");
        thumbUrl = intent.getExtras().getString("THUMB");
        trailerUrl = intent.getExtras().getString("TRAILER");
        rate = intent.getExtras().getString("RATE");

        intent.getExtras().getString("LANG");
        multiLangText = intent.getExtras().getString("MULTI_LANG");
        multiSubText = intent.getExtras().getString("MULTI_SUB");




        // Rows are read before initPlayer, which builds one media source per entry in videoUrls.
        database = new DatabaseHelper(this);
        // Any exception while reading stops loading silently; rows already added stay in the
        // lists, and the player is still built from them.
        try {

            // Columns are read by position 0 to 15, so the query behind getAllMovies must keep
            // this column order. On an empty cursor, moveToFirst leaves it after the last row, so
            // the loop body never runs and the lists stay empty.
            Cursor crs = database.getAllMovies();
            crs.moveToFirst();
            while (crs.isAfterLast() == false) {
                movieIds.add(crs.getString(0));
                categories.add(crs.getString(1));
                titles.add(crs.getString(2));
                subtitles.add(crs.getString(3));
                // Every "xxxx" in the stored URL is replaced with the activation code. If
                // activeCode is null, replace throws, which ends loading through the catch.
                videoUrls.add(crs.getString(4).replace("xxxx",activeCode));
                genres.add(crs.getString(5));
                descriptions.add(crs.getString(6));
                actorLists.add(crs.getString(7));
                years.add(crs.getString(8));
                releaseDates.add(crs.getString(9));
                logoUrls.add(crs.getString(10));
                thumbUrls.add(crs.getString(11));
                trailerUrls.add(crs.getString(12));
                ratings.add(crs.getString(13));
                audioLanguages.add(crs.getString(14));
                subtitleLanguages.add(crs.getString(15));
                crs.moveToNext();
            }
            crs.close();
        } catch (Exception ignored) {
        }

        // The null argument leaves network reads without a transfer listener; the user agent is
        // built from the context and the "exoplayer_video" label.
        dataSourceFactory = new DefaultDataSourceFactory(/* context= */ getBaseContext(), Util.getUserAgent(getBaseContext(), "exoplayer_video"), null);

        // Initialize views
        View rootView = findViewById(R.id.root);
        // Clicks on the root view also reach onClick, but its parent is not controlsLayout, so
        // they are ignored there.
        rootView.setOnClickListener(this);
        controlsLayout = (LinearLayout) findViewById(R.id.controls_root);
        playerView = (PlayerView) findViewById(R.id.player_view);
        // Controller visibility changes arrive in a(int), which copies them to controlsLayout.
        playerView.setControllerVisibilityListener(this);
        // Must exist before initPlayer, which applies it to the new track selector.
        trackSelectionParameters = new DefaultTrackSelector.ParametersBuilder().build();

        // Runs after the rows, the database and the data source factory are ready; it may leave
        // playback held with the resume prompt visible.
        initPlayer();


        // Continues from the held position: playback is allowed to start, the prompt goes away,
        // the controller is enabled again and the track button bar is hidden.
        resumeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setPlayWhenReady(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                VOD_player_multi_2.this.hideControls();
            }
        });
        startButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This call is the only difference from the resume button, and it runs before
                // playback is allowed to start.
                player.W(0);
                player.setPlayWhenReady(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                VOD_player_multi_2.this.hideControls();
            }
        });
    }



    /**
     * Hides only the track button bar; the player's own controller is left as it is.
     */
    private void hideControls() {
        controlsLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the selector, player, listeners and source only while player is null, so a second
     * call reuses them and only repeats prepare and updateTrackButtons. It needs database,
     * movieId, videoUrls, dataSourceFactory and trackSelectionParameters, all of which onCreate
     * sets before calling it.
     */
    private void initPlayer() {

        if (player == null) {
            // a factory to create an AdaptiveVideoTrackSelection
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // Kept in a field because updateTrackButtons and onClick read its mapped track info
            // later.
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            trackSelector.setParameters(trackSelectionParameters);

            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(/* context= */ this, null);


            // Cleared so that the first onTracksChanged for this player always counts as new.
            lastTrackGroups = null;

            // The player is built from the renderers factory and the selector created just above,
            // so both must exist first.
            player = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector);



            // onVideoSizeChanged is left empty; the other two callbacks pass their arguments to
            // p4.h_2.
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                }

                @Override
                public void m() {
                    p4.h_2.a(this);
                }

                @Override
                public void E(int width, int height) {
                    p4.h_2.b(this, width, height);
                }
            });


            // Player events go to PlayerListener, which fills the info panel and rebuilds the
            // buttons.
            player.addListener(new PlayerListener());


            // a saved position lets the user choose between resuming and restarting
            if (database.getResumeCount(movieId) != 0) {
                // If several rows match, the loop leaves the last row's column 2 in
                // playbackPosition. That text must parse as a long. The value reaches the player
                // only later, when onResume passes it to player.W.
                Cursor cursor = database.getResumeData(movieId);
                while (cursor.moveToNext()) {
                    String playbackPositionString = cursor.getString(2);
                    playbackPosition = Long.parseLong(playbackPositionString);
                }
                cursor.close();
                // With playback held and the controller off, the prompt buttons are the way to
                // start; the center and enter keys can still turn the controller back on.
                player.setPlayWhenReady(false);
                resumeLayout.setVisibility(View.VISIBLE);
                playerView.setUseController(false);
            } else {
                // else start player from beginning
                player.setPlayWhenReady(true);
            }


            // Event logging listener
            player.addAnalyticsListener(new o4.j_2(trackSelector));

            // Attach player to the view.
            playerView.setPlayer(player);

            // One ExtractorMediaSource per URL, in list order, so source i pairs with row i of
            // every list. With no rows the array is empty, and because its length is not 1 it
            // still goes to g_2.
            final MediaSource[] mediaSources = new MediaSource[videoUrls.size()];



            for (int i = 0; i < videoUrls.size(); i++) {
                mediaSources[i] = new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(videoUrls.get(i)));
            }
            // a single source is played directly, several are joined together
            mediaSource =
                    mediaSources.length == 1 ? mediaSources[0] : new g_2(mediaSources);


            // Each override forwards its arguments, together with this listener, to a static
            // method of h3.b_2; onTracksChanged and onBandwidthEstimate are the two left empty.
            player.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void A(AnalyticsListener.EventTime eventTime, Surface surface) {
                    h3.b_2.A(this, eventTime, surface);
                }

                @Override
                public void B(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    h3.b_2.H(this, eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }

                @Override
                public void C(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                    h3.b_2.x(this, eventTime, playWhenReady, playbackState);
                }

                @Override
                public void D(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
                    h3.b_2.q(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void E(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.s(this, eventTime);
                }

                @Override
                public void F(AnalyticsListener.EventTime eventTime, Metadata metadata) {
                    h3.b_2.u(this, eventTime, metadata);
                }

                @Override
                public void G(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
                    h3.b_2.o(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void H(AnalyticsListener.EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
                    h3.b_2.e(this, eventTime, trackType, decoderName, initializationDurationMs);
                }

                @Override
                public void I(AnalyticsListener.EventTime eventTime, int value) {
                    h3.b_2.y(this, eventTime, value);
                }

                @Override
                public void J(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
                    h3.b_2.m(this, eventTime, droppedFrames, elapsedMs);
                }

                @Override
                public void a(AnalyticsListener.EventTime eventTime, boolean value) {
                    h3.b_2.E(this, eventTime, value);
                }

                @Override
                public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void c(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.i(this, eventTime);
                }

                @Override
                public void d(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
                    h3.b_2.n(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void e(AnalyticsListener.EventTime eventTime, int value) {
                    h3.b_2.G(this, eventTime, value);
                }

                @Override
                public void f(AnalyticsListener.EventTime eventTime, Exception error) {
                    h3.b_2.k(this, eventTime, error);
                }

                @Override
                public void g(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
                    h3.b_2.g(this, eventTime, mediaLoadData);
                }

                @Override
                public void h(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.l(this, eventTime);
                }

                @Override
                public void i(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.z(this, eventTime);
                }

                @Override
                public void j(AnalyticsListener.EventTime eventTime, int width, int height) {
                    h3.b_2.F(this, eventTime, width, height);
                }

                @Override
                public void k(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.j(this, eventTime);
                }

                @Override
                public void l(AnalyticsListener.EventTime eventTime, int trackType, d_2 decoderCounters) {
                    h3.b_2.d(this, eventTime, trackType, decoderCounters);
                }

                @Override
                public void m(AnalyticsListener.EventTime eventTime, int first, long second, long third) {
                    h3.b_2.b(this, eventTime, first, second, third);
                }

                @Override
                public void n(AnalyticsListener.EventTime eventTime, int trackType, d_2 decoderCounters) {
                    h3.b_2.c(this, eventTime, trackType, decoderCounters);
                }

                @Override
                public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int first, long second, long third) {

                }

                @Override
                public void p(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.D(this, eventTime);
                }

                @Override
                public void q(AnalyticsListener.EventTime eventTime, int value) {
                    h3.b_2.B(this, eventTime, value);
                }

                @Override
                public void r(AnalyticsListener.EventTime eventTime, x_2 error) {
                    h3.b_2.v(this, eventTime, error);
                }

                @Override
                public void s(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                    h3.b_2.p(this, eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
                }

                @Override
                public void t(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                    h3.b_2.w(this, eventTime, error);
                }

                @Override
                public void u(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.h(this, eventTime);
                }

                @Override
                public void v(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.t(this, eventTime);
                }

                @Override
                public void w(AnalyticsListener.EventTime eventTime, boolean value) {
                    h3.b_2.r(this, eventTime, value);
                }

                @Override
                public void x(AnalyticsListener.EventTime eventTime) {
                    h3.b_2.C(this, eventTime);
                }

                @Override
                public void y(AnalyticsListener.EventTime eventTime, int value) {
                    h3.b_2.a(this, eventTime, value);
                }

                @Override
                public void z(AnalyticsListener.EventTime eventTime, int trackType, o_2 format) {
                    h3.b_2.f(this, eventTime, trackType, format);
                }
            });
        }

        // Runs on every call, including the first; the two false flags ask the player to keep its
        // current position and state rather than reset them.
        player.prepare(mediaSource, false, false);

        // If no track info is mapped yet, this call only clears the bar; onTracksChanged and
        // onPlayerStateChanged rebuild it later.
        updateTrackButtons();
    }

    /**
     * A second call does nothing because player is already null. Clearing mediaSource and
     * trackSelector as well means a later initPlayer rebuilds all three.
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
     * Called when playback ends so the track and info buttons become reachable again.
     */
    private void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
    }

    /** Rebuilds the control bar with a button for each audio and text renderer. */
    private void updateTrackButtons() {
        // Clearing first keeps repeated calls, made on every state and track change, from stacking
        // duplicate buttons.
        controlsLayout.removeAllViews();
        if (player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo trackGroupInfos = trackSelector.getCurrentMappedTrackInfo();
        // Without mapped track info the method returns before adding the info button, so that
        // button only appears once tracks are known.
        if (trackGroupInfos == null) {
            return;
        }
        for (int i = 0; i < trackGroupInfos.getRendererCount(); i++) {
            // Renderers with no track groups get no button.
            if (trackGroupInfos.getTrackGroups(i).length == 0){
                continue;
            }
            Button button = new Button(this);
            int label;
            // Only audio and text renderers get a button; other types hit the default case and are
            // skipped. For renderers video, audio and text at indices 0, 1 and 2, the bar gets
            // buttons tagged 1 and 2. onClick reads that tag back as the renderer index.
            switch (player.getRendererType(i)) {
                case TRACK_TYPE_AUDIO:
                    label = R.string.DB_List_epg_player_exo_java_btn_audio;
                    break;
                case TRACK_TYPE_TEXT:
                    label = R.string.DB_List_epg_player_exo_java_btn_s_titre;
                    break;
                default:
                    continue;
            }
            button.setText(label);
            button.setTag(i);
            button.setOnClickListener(this);
            controlsLayout.addView(button);
        }

        Button button = new Button(this);
        button.setText(getResources().getString(R.string.more_info));
        // Tag 10 is not a renderer index; the button's own listener keeps its clicks away from
        // onClick, which would read the tag as one.
        button.setTag(10);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.VISIBLE);
            }
        });
        controlsLayout.addView(button);

    }

    // PlayerControlView.VisibilityListener implementation
    @Override
    public void a(int visibility) {
        // Copies the controller's visibility to the track bar so that both show and hide together.
        controlsLayout.setVisibility(visibility);
    }

    // View.OnClickListener implementation
    @Override
    public void onClick(View view) {
        // Only buttons added by updateTrackButtons pass this test; the info button never gets here
        // because it has its own listener.
        if (view.getParent() == controlsLayout) {
            MappingTrackSelector.MappedTrackInfo trackGroupInfos = trackSelector.getCurrentMappedTrackInfo();
            if (trackGroupInfos != null) {
                CharSequence title = ((Button) view).getText();
                int rendererIndex = (Integer) view.getTag();
                int rendererType = trackGroupInfos.getRendererType(rendererIndex);
                // Adaptive selection is offered for video, and for audio only when the source has
                // no video tracks; with a file that has video, the audio dialog allows single
                // tracks only.
                boolean allowAdaptiveSelections =
                        rendererType == TRACK_TYPE_VIDEO
                                || (rendererType == TRACK_TYPE_AUDIO
                                && trackGroupInfos.getTypeSupport(TRACK_TYPE_VIDEO)
                                == RENDERER_SUPPORT_NO_TRACKS);
                // The pair is built for the clicked renderer and titled with the button's text;
                // its view is configured before the dialog is shown.
                Pair<AlertDialog, com.google.android.exoplayer2.ui.TrackSelectionView> dialogPair =
                        com.google.android.exoplayer2.ui.TrackSelectionView.d(this, title, trackSelector, rendererIndex);
                dialogPair.second.setShowDisableOption(true);
                dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                dialogPair.first.show();
            }
        }
    }


    /** Listens for player state and track changes. */
    private class PlayerListener implements Player.EventListener, MetadataOutput, MediaSourceEventListener{

        /**
         * Several overrides in this listener only forward to static methods of g3.z_2; the named
         * callbacks hold the activity's own logic.
         */
        @Override
        public void B(boolean value) {
            g3.z_2.f(this, value);
        }

        @Override
        public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        /**
         * The annotation marks the reference comparison below as deliberate: only a new array
         * object counts as a change.
         */
        @SuppressWarnings("ReferenceEquality")
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Buttons are rebuilt on every call, before the new-groups check.
            updateTrackButtons();
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (trackInfo != null) {
                    trackInfo.getTypeSupport(TRACK_TYPE_VIDEO);
                    trackInfo.getTypeSupport(TRACK_TYPE_AUDIO);
                }
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void c(int value) {
            g3.z_2.d(this, value);
        }

        @Override
        public void d(x_2 error) {
            g3.z_2.b(this, error);
        }

        /**
         * Shows the controls at the end of playback, fills the info panel and shows the buffering
         * overlay on buffering, hides the overlay when ready, and rebuilds the track buttons after
         * every state change.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case STATE_IDLE:
                    break;
                case STATE_BUFFERING:
                    break;
                case STATE_READY:
                    break;
                case STATE_ENDED:
                    showControls();
                    break;
                default:
                    break;
            }


            //populate the movie description with the played movie informations
            if (playbackState == (STATE_BUFFERING)) {
                // The panel is refilled on each buffering state, so it follows the player onto the
                // next source. The value of player.O() is used as the index into every row list
                // and must lie between 0 and the row count minus one.
                bufferingLayout.setVisibility(View.VISIBLE);
                int number = player.O();
                movieNameText.setText(titles.get(number));
                titleView.setText(titles.get(player.O()));
                yearView.setText(years.get(player.O()));
                actorsView.setText(actorLists.get(player.O()));
                genreView.setText(genres.get(player.O()));
                descriptionView.setText(descriptions.get(player.O()));
                dateView.setText(releaseDates.get(player.O()));
                // This text is replaced a few steps later by setRating, which writes either the
                // "x/10" form or the no-rating string.
                ratingText.setText(ratings.get(player.O()));

                // Picasso shows logo_out until the row's logo loads; both methods of the callback
                // passed with the target view are empty.
                Picasso logoLoader = Picasso.with(getBaseContext());
                logoLoader.load(logoUrls.get(player.O()))
                        .placeholder(R.drawable.logo_out)
                        .e(logoView, new k5.e_2() {
                            @Override
                            public void a() {

                            }

                            @Override
                            public void b() {

                            }
                        });


                // The null checks are needed because both icon methods call contains on their
                // argument.
                if (audioLanguages.get(player.O()) != null) {
                    updateAudioLanguageIcons(audioLanguages.get(player.O()));
                }
                if (subtitleLanguages.get(player.O()) != null) {
                    updateSubtitleIcons(subtitleLanguages.get(player.O()));
                }
                try {
                    // A rating such as "7.5" parses to 7.5. Empty, null or non-numeric text throws
                    // and falls back to setRating(0), which shows empty stars and the no-rating
                    // text.
                    float ratingF = Float.parseFloat(ratings.get(player.O()));
                    setRating(ratingF);
                } catch (Exception ignored) {
                    setRating(0);

                }


            }
            if (playbackState == (STATE_READY)) {
                // Ready hides the buffering overlay; the panel keeps the contents filled during
                // buffering.
                bufferingLayout.setVisibility(View.GONE);

            }


            // The button bar is rebuilt on every state change, not only when the tracks change.
            updateTrackButtons();

        }

        @Override
        public void f(boolean value) {
            g3.z_2.a(this, value);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }

        @Override
        public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        }

        @Override
        public void onMetadata(Metadata metadata) {
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof TextInformationFrame) {
                    TextInformationFrame frame = (TextInformationFrame) entry;
                }
            }
        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

        }

        @Override
        public void n() {
            g3.z_2.e(this);
        }

        @Override
        public void o(j0_2 timeline, Object manifest, int reason) {
            g3.z_2.g(this, timeline, manifest, reason);
        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                      MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                      MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                      MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                      MediaSourceEventListener.MediaLoadData mediaLoadData) {

        }

    }

    /**
     * Menu, center and enter show the name overlay for 5000 ms and call playerView.F(). Center and
     * enter also enable the controller. Back closes the info panel if it is open; otherwise it
     * needs two presses within 3000 ms to exit. Any other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_MENU:
                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);
                playerView.F();
                return true;

            case KeyEvent.KEYCODE_BACK:
                // An open info panel takes the back press on its own and leaves exitPending
                // unchanged.
                if (infoLayout.getVisibility() == View.VISIBLE){

                    infoLayout.setVisibility(View.GONE);
                    return false;
                }
                // The first press only arms the exit; the reset is posted through
                // movieNameLayout's handler, so it runs on the main thread 3000 ms later.
                if (!exitPending) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_LONG).show();
                    exitPending = true;
                    movieNameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 3000);

                }else{
                    try {
                        // Resume data is saved only when player.S() is above 5000. movieId must
                        // parse as an Integer, and both long values are cast to int. Any exception
                        // is swallowed so that the exit still happens.
                        if (player.S() > 5000) {
                            database.updateResumePosition(Integer.valueOf(movieId), (int) player.S(), (int) player.I());
                            database.saveMovieInfo(movieId, movieName , parentCode, channel , genre, description,
                                    actors ,  date, dateAired,logoUrl,thumbUrl,trailerUrl,rate,multiLangText, multiSubText);
                        }
                    } catch (Exception ignored) {}
                    // Release comes before finish, so the player stops at once; the release in
                    // onDestroy then finds player null and does nothing.
                    releasePlayer();
                    finish();
                }
                return false;
            // Center and enter share one path; unlike menu, they also turn the controller back on,
            // which lifts the lock set by the resume prompt.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);
                playerView.F();
                playerView.setUseController(true);
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // The position is kept whether playing or paused, so onResume can seek back to it.
            playbackPosition = player.S();
            // onResume re-applies whatever play flag it finds, so a movie paused here stays paused
            // after the activity returns.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; does nothing if the back-key exit has already released
        // the player.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs after onCreate, so the position loaded from a resume row
        // reaches player.W here. The current play flag is read before that call and set again
        // after it.
        if (player != null) {
            // Seek to the stored playback position
            boolean playWhenReady = player.getPlayWhenReady();
            player.W(playbackPosition);
            player.setPlayWhenReady(playWhenReady);
        } else {
            player.W(playbackPosition);
            player.setPlayWhenReady(false);
        }
    }

}
