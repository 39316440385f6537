package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.dratatix.smartx2.ui.Movies_classic;
import com.dratatix.smartx2.ui.Movies_modern;
import com.dratatix.smartx2.ui.PlayerMovie;
import com.dratatix.smartx2.ui.Series_modern;
import com.dratatix.smartx2.ui.Vod;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.db.IptvDatabaseHelper;
import server.StandInServer;

/**
 * Every test starts StandIn and grants access. The tests write movie.json in the app files
 * directory beforehand to steer the catalogue check.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    private StandInServer server;
    private final File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "movie.json");

    @Before
    public void granted() throws Exception {
        server = StandIn.start(StandIn.DATA);
        StandIn.grant(server);
    }

    @After
    public void stop() {
        // server can be null here, because one test stops it and clears the field itself.
        if (server != null) server.stop();
    }

    // The catalogue as the stand-in serves it.
    private String served() throws Exception {
        // The file on disk has {server} where the running address goes, so it is replaced before
        // comparing.
        return new String(Files.readAllBytes(new File(StandIn.DATA, "catalogues/movie.json").toPath()), "UTF-8")
                .replace("{server}", server.address());
    }

    /**
     * The tests treat mode_list "3" as kids mode. commit() writes it before the next screen is
     * built.
     */
    private static void kidsMode() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("mode_list", "3").commit();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Brings the item to the middle of the carousel, as a swipe would.
    private static View item(RecyclerView list, int position) throws Exception {
        // The view holder exists only after layout, so wait for it after scrolling.
        list.scrollToPosition(position);
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) throws Exception {
        return ((TextView) item(list, position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Calls onKeyDown directly, so only the down event is sent.
     */
    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Opens pack 102 with Menu's extras and waits until the carousel has an adapter.
     */
    private Movies_modern packs() throws Exception {
        Movies_modern modern = Robolectric.buildActivity(Movies_modern.class, StandIn.menuExtras(Movies_modern.class)
                .putExtra("PACK_ID", "102")).setup().get();
        RecyclerView list = modern.findViewById(R.id.list_horizontal);
        StandIn.waitFor(() -> list.getAdapter() != null);
        return modern;
    }

    @Test
    public void vodOpensMoviesAndSeriesAndOnlyMoviesInKidsMode() throws Exception {
        // Two items: movies (pack 102) and series (pack 101). In kids mode only one remains.
        Vod vod = Robolectric.buildActivity(Vod.class, StandIn.menuExtras(Vod.class).putExtra("PACK_ID", "")).setup().get();
        RecyclerView list = vod.findViewById(R.id.list_horizontal);
        assertEquals(2, list.getAdapter().getItemCount());
        item(list, 0).findViewById(R.id.profilePicture).performClick();
        assertEquals("102", started(vod, Movies_modern.class).getStringExtra("PACK_ID"));
        item(list, 1).findViewById(R.id.profilePicture).performClick();
        Intent series = started(vod, Series_modern.class);
        assertEquals("101", series.getStringExtra("PACK_ID"));
        assertEquals(StandIn.CODE, series.getStringExtra("ACTIVECODE"));

        kidsMode();
        Vod kids = Robolectric.buildActivity(Vod.class, StandIn.menuExtras(Vod.class)).setup().get();
        assertEquals(1, ((RecyclerView) kids.findViewById(R.id.list_horizontal)).getAdapter().getItemCount());
    }

    @Test
    public void moviesModernDownloadsAChangedCatalogueAndOpensPacksWithTheCheckKeys() throws Exception {
        Movies_modern modern = packs();
        // A changed catalogue is saved to movie.json exactly as served.
        assertEquals(served(), new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
        RecyclerView list = modern.findViewById(R.id.list_horizontal);
        assertEquals(3, list.getAdapter().getItemCount());

        item(list, 2).findViewById(R.id.logo).performClick(); // the "Collections" folder opens in place
        // Opening a folder swaps the list for its children instead of starting a screen.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Classics", name(list, 0));
        item(list, 0).findViewById(R.id.logo).performClick();
        // Opening a pack passes the stream host, key, IV and IP from the catalogue as SH, SK, SI
        // and IP.
        Intent pack = started(modern, Movies_classic.class);
        assertEquals("106", pack.getStringExtra("PACK_ID"));
        assertEquals(server.address() + "/stream/", pack.getStringExtra("SH"));
        assertEquals("stand-in stream key", pack.getStringExtra("SK"));
        assertEquals("stand-in stream iv", pack.getStringExtra("SI"));
        assertEquals("127.0.0.1", pack.getStringExtra("IP"));

        back(modern); // climbs to the root, then leaves for Vod
        // Back from the folder restores the three root items.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // From position 0, right, right, left gives 0 + 1 + 1 - 1 = 1.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT}) {
            modern.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        StandIn.waitFor(() -> ((CarouselLayoutManager) list.getLayoutManager()).getCenterItemPosition() == 1);
        // At the root, Back leaves for Vod and passes the code.
        back(modern);
        assertEquals(StandIn.CODE, started(modern, Vod.class).getStringExtra("ACTIVECODE"));
    }

    @Test
    public void moviesModernKeepsAnUnchangedCacheAndListsKidsPacksOnly() throws Exception {
        // Same length as the served catalogue, so the check answers "no": the cached names stay.
        Files.write(cache.toPath(), served().replace("Kids Pack", "Kids Show").getBytes("UTF-8"));
        // Kids mode applies on top of the kept cache, so only the renamed kids pack is listed.
        kidsMode();
        RecyclerView list = packs().findViewById(R.id.list_horizontal);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Kids Show", name(list, 0));
    }

    @Test
    public void aFailedDownloadKeepsTheCachedPacks() throws Exception {
        Files.write(cache.toPath(), served().replace("Kids Pack", "Kids Packs").getBytes("UTF-8")); // another length: "yes"
        new File(cache.getParentFile(), "movie.tar.gz").mkdir(); // the archive cannot be written
        RecyclerView list = packs().findViewById(R.id.list_horizontal);
        // The toast shows, yet the three cached packs are still listed.
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void whenTheCheckFailsTheCachedPacksShowAndAPackStillOpens() throws Exception {
        // The cache matches what was served. Stopping the server then makes the check itself fail.
        Files.write(cache.toPath(), served().getBytes("UTF-8"));
        server.stop();
        // Set to null so that stop() in @After skips it.
        server = null;
        Movies_modern modern = packs();
        RecyclerView list = modern.findViewById(R.id.list_horizontal);
        assertEquals(3, list.getAdapter().getItemCount());
        item(list, 0).findViewById(R.id.logo).performClick();
        Intent pack = started(modern, Movies_classic.class);
        Movies_classic classic = Robolectric.buildActivity(Movies_classic.class, pack).setup().get();
        GridView grid = classic.findViewById(R.id.gridview_movies);
        // The pack's three movies come from the cache alone.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        Files.write(cache.toPath(), "{\"data\":[]}".getBytes("UTF-8")); // a catalogue without its arrays
        Movies_classic broken = Robolectric.buildActivity(Movies_classic.class, pack).setup().get();
        // A catalogue without its arrays makes Movies_classic show a toast and finish instead of
        // listing.
        StandIn.waitFor(broken::isFinishing);
        assertEquals("No file was found", ShadowToast.getTextOfLatestToast());
    }

    private Movies_classic actionPack() throws Exception {
        // Movies_classic reads from movie.json, so it is written first. The extras are the ones
        // Movies_modern passes for pack 103.
        Files.write(cache.toPath(), served().getBytes("UTF-8"));
        Intent intent = StandIn.menuExtras(Movies_classic.class).putExtra("PACK_ID", "103").putExtra("PACK_NAME", "Action Pack")
                .putExtra("SH", server.address() + "/stream/").putExtra("SK", "stand-in stream key")
                .putExtra("SI", "stand-in stream iv").putExtra("IP", "127.0.0.1").putExtra("S_TRAILER", "S_TRAILER");
        Movies_classic classic = Robolectric.buildActivity(Movies_classic.class, intent).setup().get();
        GridView grid = classic.findViewById(R.id.gridview_movies);
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        return classic;
    }

    /**
     * Clicks a genre row, then waits until the grid holds count movies.
     */
    private static void genre(Movies_classic classic, int row, int count) throws Exception {
        ListView genres = classic.findViewById(R.id.listview_genre);
        genres.performItemClick(null, row, row);
        GridView grid = classic.findViewById(R.id.gridview_movies);
        StandIn.waitFor(() -> grid.getAdapter().getCount() == count);
    }

    @Test
    public void moviesClassicListsGenresAndHistory() throws Exception {
        // One watched movie in pack 103, which the "Still for watching" row should list.
        new IptvDatabaseHelper(RuntimeEnvironment.getApplication()).insertMovieWatchedAll("5002", "Night Harbour", "103", "", "Drama",
                "", "", "2018", "2019-06-01 10:00:00", "", "", "", "5", "Anglais", "", "1h30", "720p", "900 MB");
        Movies_classic classic = actionPack();
        ListView genres = classic.findViewById(R.id.listview_genre);
        assertEquals(6, genres.getAdapter().getCount()); // All, recently added, still watching, 3 categories
        genre(classic, 1, 1); // "Recently added": the 2099 movie only
        ((SearchView) classic.findViewById(R.id.movies_search)).setQuery("night", false); // searches all movies
        // The search looks through all movies, so one match shows even with "Recently added"
        // selected.
        StandIn.waitFor(() -> ((GridView) classic.findViewById(R.id.gridview_movies)).getAdapter().getCount() == 1);
        genre(classic, 2, 1); // "Still for watching": the database row
        genre(classic, 4, 2); // "Drama"
        // Row 0, "All", brings back all three movies.
        genre(classic, 0, 3);
    }

    @Test
    public void moviesClassicFindsAMovieByNameAndPlaysItsLink() throws Exception {
        Movies_classic classic = actionPack();
        ((SearchView) classic.findViewById(R.id.movies_search)).setQuery("fast", false);
        GridView grid = classic.findViewById(R.id.gridview_movies);
        StandIn.waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0); // "Fast Lane" has no datea
        assertEquals(View.VISIBLE, classic.findViewById(R.id.single_movie).getVisibility());
        // With no datea, the date field stays empty.
        assertEquals("", ((TextView) classic.findViewById(R.id.movie_date_a)).getText().toString());
        // MULTI_LANG is "Espagnol" for this movie, so the Spanish multi-language icon shows.
        assertEquals(View.VISIBLE, classic.findViewById(R.id.icon_spain_multi_lang).getVisibility());
        classic.findViewById(R.id.trailer_button).performClick();
        // The trailer opens as the data URI of a started intent.
        assertEquals("http://www.youtube.com/watch?v=xyz789", shadowOf(classic).getNextStartedActivity().getDataString());

        classic.findViewById(R.id.play_button).performClick();
        Intent play = started(classic, PlayerMovie.class);
        assertEquals("5003", play.getStringExtra("ID"));
        assertEquals("Espagnol", play.getStringExtra("MULTI_LANG"));
        assertEquals("Français", play.getStringExtra("MULTI_SUB"));

        ActivityController<PlayerMovie> player = Robolectric.buildActivity(PlayerMovie.class, play).setup();
        SimpleExoPlayer exo = (SimpleExoPlayer) ((PlayerView) player.get().findViewById(R.id.player_view)).getPlayer();
        StandIn.waitFor(() -> exo.getPlaybackState() == Player.STATE_READY); // the stand-in decoded the link
        // The player must play exactly the CH link from the intent.
        assertEquals(play.getStringExtra("CH"), ((ExtractorMediaSource) exo.getMediaSource()).getUri().toString());
        player.destroy(); // closed without Back
        // Destroying the screen alone returns the player to idle.
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
    }

    @Test
    public void playerMovieResumesTheStoredPositionAndStoresItOnBack() throws Exception {
        IptvDatabaseHelper db = new IptvDatabaseHelper(RuntimeEnvironment.getApplication());
        // Movie 5001 at 120000 ms (2:00) of 3600000 ms (1:00:00).
        db.insertMovieWatched(5001, 120000, 3600000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerMovie.class).putExtra("ACTIVECODE", StandIn.CODE)
                .putExtra("ID", "5001").putExtra("NAME", "The Long Road").putExtra("PARENT", "103")
                .putExtra("CH", server.address() + "/stream.mp4").putExtra("DATEA", "2099-01-01 10:00:00").putExtra("RATE", "7.3")
                .putExtra("MULTI_LANG", "Anglais").putExtra("MULTI_SUB", "").putExtra("DUR", "1h45").putExtra("RES", "1080p")
                .putExtra("IP", "127.0.0.1");
        ActivityController<PlayerMovie> screen = Robolectric.buildActivity(PlayerMovie.class, intent).setup();
        PlayerMovie player = screen.get();
        SimpleExoPlayer exo = (SimpleExoPlayer) ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        // A stored position shows the resume layout and seeks there before playback.
        assertEquals(View.VISIBLE, player.findViewById(R.id.vod_layout_btn_reprendre).getVisibility());
        assertEquals(120000, exo.getCurrentPosition());
        StandIn.waitFor(() -> exo.getPlaybackState() == Player.STATE_READY);
        // Resume starts playback.
        player.findViewById(R.id.vod_button_reseme).performClick();
        assertTrue(exo.getPlayWhenReady());
        player.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, player.findViewById(R.id.vod_layout_movie_name).getVisibility());
        LinearLayout controls = player.findViewById(R.id.controls_root);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(2, controls.getChildCount()); // the audio track button and "more info"
        controls.getChildAt(0).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        exo.seekTo(600000);
        exo.setPlayWhenReady(false); // paused with the controller, then the app is left and opened again
        // Pausing and resuming the activity must keep the 600000 ms (10:00) position.
        screen.pause().resume();
        assertEquals(600000, exo.getCurrentPosition());
        // Two Back presses are needed before the screen finishes.
        back(player);
        back(player);
        assertTrue(player.isFinishing());
        Cursor rows = db.getMovieWatched("5001");
        assertTrue(rows.moveToLast());
        // Column 2 holds the saved position, at least the 600000 seeked to. Column 3 holds the
        // duration.
        assertTrue(rows.getInt(2) >= 600000);
        assertEquals(3600000, rows.getInt(3));
        // Leaving also records the movie once in pack 103's history.
        assertEquals(1, db.getMovieWatchedAll(103).getCount());
    }
}
