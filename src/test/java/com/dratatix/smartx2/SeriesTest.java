package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratatix.smartx2.ui.PlayerSerie;
import com.dratatix.smartx2.ui.Series_classic;
import com.dratatix.smartx2.ui.Series_modern;
import com.dratatix.smartx2.ui.Vod;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import app.db.IptvDatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    private StandInServer server;
    private JSONObject keys;
    private final Global app = (Global) RuntimeEnvironment.getApplication();
    private final IptvDatabaseHelper db = new IptvDatabaseHelper(app);

    @Before
    public void granted() throws Exception {
        // The server starts before the grant because grant stores this run's server address in the
        // prefs.
        server = StandIn.start(StandIn.DATA);
        StandIn.grant(server);
        // The keys sk and si from check.json are what the app uses to encrypt stream links, so
        // decode needs them to read a link.
        keys = new JSONObject(read(new File(StandIn.DATA, "check.json")));
    }

    @After
    public void stop() {
        // Each test starts its own server, so each one has to be stopped here.
        server.stop();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private void cacheCatalogue() throws Exception {
        String text = read(new File(StandIn.DATA, "catalogues/serie.json")).replace("{server}", server.address());
        Files.write(new File(app.getFilesDir(), "serie.json").toPath(), text.getBytes("UTF-8"));
    }

    private Series_modern modern() {
        return Robolectric.buildActivity(Series_modern.class, StandIn.menuExtras(Series_modern.class).putExtra("PACK_ID", "101")).setup().get();
    }

    // Waits for the carousel to show these captions, then taps the logo at position tap (if >= 0).
    private void carousel(Activity screen, int tap, String... names) throws Exception {
        RecyclerView list = screen.findViewById(R.id.list_horizontal);
        // Waits for the last holder to be bound, not just for the item count, because
        // findViewHolderForAdapterPosition gives null until a row is laid out.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == names.length
                && list.findViewHolderForAdapterPosition(names.length - 1) != null);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText());
        }
        if (tap >= 0) list.findViewHolderForAdapterPosition(tap).itemView.findViewById(R.id.logo).performClick();
    }

    /**
     * Sends both halves of a key press, then idles so that whatever the key posted to the main
     * looper runs before the next check.
     */
    private static void press(Activity screen, int key) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        ShadowLooper.idleMainLooper();
    }

    // Series_classic as Series_modern opens it for the pack US Drama.
    private Series_classic classic() throws Exception {
        // The catalogue has to be cached before the screen starts, since it lists its series at
        // setup.
        cacheCatalogue();
        Intent intent = StandIn.menuExtras(Series_classic.class).putExtra("PACK_ID", "210").putExtra("PACK_NAME", "US Drama")
                .putExtra("SH", server.address() + "/stream/").putExtra("SK", keys.getString("sk"))
                .putExtra("SI", keys.getString("si")).putExtra("IP", "127.0.0.1");
        Series_classic screen = Robolectric.buildActivity(Series_classic.class, intent).setup().get();
        waitRows(screen, R.id.listview_series, 2);
        return screen;
    }

    private static ListView waitRows(Activity screen, int list, int rows) throws Exception {
        ListView view = screen.findViewById(list);
        StandIn.waitFor(() -> view.getCount() == rows);
        return view;
    }

    // Counts the notices the list's adapter sends to its list.
    private static AtomicInteger changes(ListView list) {
        AtomicInteger count = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { count.incrementAndGet(); }
        });
        return count;
    }

    // The name a row shows.
    private static String row(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        // getChildAt counts only visible children, so the first visible position is subtracted:
        // position 3 with row 1 at the top is child 2. Idling first lets the layout catch up with
        // the latest data.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.name)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Opens Harbour Lights, its first season, and plays its second episode.
    private Intent play() throws Exception {
        Series_classic screen = classic();
        ((ListView) screen.findViewById(R.id.listview_series)).performItemClick(null, 1, 1);
        waitRows(screen, R.id.listview_season, 2).performItemClick(null, 0, 0);
        waitRows(screen, R.id.listview_episodes, 3).performItemClick(null, 1, 1);
        // The player is started from a background result, so this waits for it; peek leaves the
        // intent in place for get to take.
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    // The last stored position and length of an episode.
    private String[] watched(String id) {
        Cursor rows = db.getMovieWatched(id);
        // Takes the most recent row; columns 2 and 3 hold the position and the length.
        rows.moveToLast();
        return new String[] {rows.getString(2), rows.getString(3)};
    }

    @Test
    public void packsComeFromAChangedCatalogueAndOpenInPlaceOrInTheBrowserWithTheKeys() throws Exception {
        // A catalogue that differs from the server's makes the screen download and unpack the
        // archive.
        Files.write(new File(app.getFilesDir(), "serie.json").toPath(), "{\"b_ser\":[]}".getBytes()); // an older catalogue
        Series_modern screen = modern();
        carousel(screen, -1, "Drama", "Comedy");
        assertFalse(new File(app.getFilesDir(), "serie.tar.gz").exists()); // unpacked, then deleted

        // Right then Left brings the focus back to Drama, and Enter opens it.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ENTER}) press(screen, key);
        carousel(screen, 0, "US Drama"); // Enter opened the category Drama in place; a tap opens its pack
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Series_classic.class.getName(), browser.getComponent().getClassName());
        String[][] extras = {{"PACK_ID", "210"}, {"PACK_NAME", "US Drama"}, {"ACTIVECODE", StandIn.CODE}, {"UID", StandIn.UID},
                {"SH", server.address() + "/stream/"}, {"SK", keys.getString("sk")}, {"SI", keys.getString("si")}, {"IP", "127.0.0.1"}};
        // The extra's name is the assertion message, so a failure names the missing extra.
        for (String[] extra : extras) assertEquals(extra[0], extra[1], browser.getStringExtra(extra[0]));

        press(screen, KeyEvent.KEYCODE_BACK);
        carousel(screen, -1, "Drama", "Comedy");
        // The first Back only leaves the category and starts nothing; the second one opens Vod and
        // finishes.
        assertNull(shadowOf(screen).getNextStartedActivity());
        press(screen, KeyEvent.KEYCODE_BACK);
        assertEquals(Vod.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedDownloadKeepsTheCachedPacks() throws Exception {
        cacheCatalogue();
        File cached = new File(app.getFilesDir(), "serie.json");
        Files.write(cached.toPath(), read(cached).replace("Comedy", "Comedies").getBytes("UTF-8")); // another length: "yes"
        new File(app.getFilesDir(), "serie.tar.gz").mkdir(); // the archive cannot be written
        Series_modern screen = modern();
        // The edited cached names are still shown after the download fails.
        carousel(screen, -1, "Drama", "Comedies");
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutACatalogueTheSeriesListIsEmpty() throws Exception {
        Intent intent = StandIn.menuExtras(Series_classic.class).putExtra("PACK_ID", "210").putExtra("PACK_NAME", "US Drama");
        Series_classic screen = Robolectric.buildActivity(Series_classic.class, intent).setup().get();
        // A count of 0 holds from the start, so the test waits for the right pane to show that
        // loading has ended.
        StandIn.waitFor(() -> screen.findViewById(R.id.right).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview_series)).getCount());
    }

    @Test
    public void withTheServerDownTheCachedPacksStillOpen() throws Exception {
        cacheCatalogue();
        for (String key : new String[] {"CHECK", "EPS"}) { // an address where nothing answers
            // These are encoded the same way StandIn.grant stores them, so the app reads port 1 as
            // its check and episode addresses.
            app.getSharedPreferences("MyPrefsNew", 0).edit().putString(key, app.base64EncodeUtf8(
                    Global.aesEncrypt("http://127.0.0.1:1/", app.deriveKeyFromTokenG(), app.deriveIvFromTokenH()))).commit();
        }
        Series_modern screen = modern();
        carousel(screen, 1, "Drama", "Comedy");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        // With the check unreachable, no stream key is passed to the browser.
        assertNull(browser.getStringExtra("SK"));

        Series_classic classic = Robolectric.buildActivity(Series_classic.class, browser).setup().get();
        ListView series = waitRows(classic, R.id.listview_series, 1);
        assertEquals("Laugh Track", row(series, 0));
        series.performItemClick(null, 0, 0); // its episodes request fails: an empty list, no crash
        ListView episodes = classic.findViewById(R.id.listview_episodes);
        // The episode list starts empty, so the test waits for an adapter notice rather than for a
        // row count.
        AtomicInteger listed = changes(episodes);
        StandIn.waitFor(() -> listed.get() > 0);
        assertEquals(0, episodes.getCount());
    }

    @Test
    public void aSeriesListsItsSeasonsAndASeasonItsEpisodesWithTheirProgress() throws Exception {
        // 900000 of 3600000 ms is 25%, the progress asserted for this episode below.
        db.insertMovieWatched(9002, 900000, 3600000);
        Series_classic screen = classic();
        ListView series = screen.findViewById(R.id.listview_series);
        assertEquals("Night Shift", row(series, 0));
        assertEquals("US Drama", text(screen, R.id.movie_bouq));

        series.setSelection(1); // the D-pad moves to Harbour Lights, then clicks it
        ShadowLooper.idleMainLooper();
        series.performItemClick(null, 1, 1);
        ListView seasons = waitRows(screen, R.id.listview_season, 2);
        assertEquals("Harbour Lights 2", row(seasons, 1));
        // Before any season is selected, the date shown is the first season's.
        assertEquals("2020-03-05", text(screen, R.id.movie_added_at)); // the first season's date
        seasons.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Harbour Lights Season 2", text(screen, R.id.movie_name));
        assertEquals("2021-02-01", text(screen, R.id.movie_added_at));

        seasons.performItemClick(null, 0, 0);
        ListView episodes = waitRows(screen, R.id.listview_episodes, 3);
        assertEquals("1- Pilot", row(episodes, 0));
        assertEquals("3- The Lighthouse", row(episodes, 2));
        assertEquals(25, ((ProgressBar) episodes.getChildAt(1).findViewById(R.id.progress)).getProgress());
        assertEquals("A stranger arrives.", ((TextView) episodes.getChildAt(0).findViewById(R.id.desc)).getText().toString());
        // The fetched episodes are cached in episodes.json.
        assertTrue(read(new File(app.getFilesDir(), "episodes.json")).contains("\"9003\""));

        server.stop(); // the second season's episodes cannot be fetched: none are listed, not the first season's
        seasons.performItemClick(null, 1, 1);
        // The list had 3 rows, so waiting for 0 shows the first season's episodes were cleared.
        waitRows(screen, R.id.listview_episodes, 0);
    }

    @Test
    public void theGenresAndTheSearchRefillTheSeriesList() throws Exception {
        // A watched main series, so that "Still for watching" has Harbour Lights to list.
        db.insertWatchedSeries("3001", "Harbour Lights", "", "", "2", "210", "1", "p", "8.1", "", "");
        Series_classic screen = classic();
        ListView series = screen.findViewById(R.id.listview_series);
        series.performItemClick(null, 1, 1); // its seasons: the series list keeps its own adapter
        waitRows(screen, R.id.listview_season, 2);
        RecyclerView genres = screen.findViewById(R.id.recycle_view_genres);
        // Registered after the seasons load, so only genre and search refreshes are counted.
        AtomicInteger refreshed = changes(series);

        genres.findViewHolderForAdapterPosition(1).itemView.performClick(); // Recently added
        StandIn.waitFor(() -> refreshed.get() > 0);
        assertEquals(1, series.getCount());
        assertEquals("Night Shift", row(series, 0));
        genres.findViewHolderForAdapterPosition(2).itemView.performClick(); // Still for watching
        // The count is already 1 from the previous genre, so the name is checked too.
        StandIn.waitFor(() -> series.getCount() == 1 && row(series, 0).equals("Harbour Lights"));
        genres.findViewHolderForAdapterPosition(0).itemView.performClick(); // All Series
        waitRows(screen, R.id.listview_series, 2);
        ((SearchView) screen.findViewById(R.id.movies_search)).setQuery("nigh", false);
        waitRows(screen, R.id.listview_series, 1);
        assertEquals("Night Shift", row(series, 0));
    }

    private String decode(String link) throws Exception {
        // Strips the stream prefix, then decrypts the base64 token with keys derived from sk and
        // si.
        String token = link.substring((server.address() + "/stream/").length());
        return Global.aesDecrypt(app.base64DecodeNoWrap(token), app.hashLower32(keys.getString("sk")), app.hashLower16(keys.getString("si")));
    }

    private SimpleExoPlayer player(PlayerSerie screen) throws Exception {
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        StandIn.waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        return player;
    }

    @Test
    public void playingAnEpisodePlaysItsSeasonFromThereAndMovesOn() throws Exception {
        Intent play = play();
        File saved = new File(app.getFilesDir(), "episodes.json");
        JSONObject stored = new JSONObject(read(saved));
        // The file is edited before the player is built, so the player reads the edited list.
        stored.getJSONArray("data").getJSONObject(0).remove("actors"); // an episode without actors is still listed
        Files.write(saved.toPath(), stored.toString().getBytes("UTF-8"));
        assertEquals(PlayerSerie.class.getName(), play.getComponent().getClassName());
        String[][] extras = {{"ID", "9002"}, {"SELECTED_ID", "1"}, {"NAME", "2- Low Tide"}, {"GLOBAL_PACK_ID", "3002"},
                {"GLOBAL_PACK_ID_TOP", "3001"}, {"GLOBAL_PACK_MAIN_TOP", "1"}, {"SK", keys.getString("sk")}, {"IP", "127.0.0.1"}};
        for (String[] extra : extras) assertEquals(extra[0], extra[1], play.getStringExtra(extra[0]));
        // The link decodes to id*code*ip.
        assertEquals("9002*" + StandIn.CODE + "*127.0.0.1", decode(play.getStringExtra("CH")));

        ActivityController<PlayerSerie> screen = Robolectric.buildActivity(PlayerSerie.class, play).setup();
        SimpleExoPlayer player = player(screen.get()); // the stand-in took the link
        ConcatenatingMediaSource season = (ConcatenatingMediaSource) player.getMediaSource();
        // The whole season is queued, and each entry decodes to id*code without the IP.
        assertEquals(3, season.getSize());
        for (int i = 0; i < 3; i++) {
            assertEquals("900" + (i + 1) + "*" + StandIn.CODE, decode(((ExtractorMediaSource) season.getMediaSource(i)).getUri().toString()));
        }
        // Window 1 is the episode that was tapped, the second one.
        assertEquals(1, player.getCurrentWindowIndex());
        assertTrue(player.getPlayWhenReady());

        player.playToNextWindow();
        ShadowLooper.idleMainLooper();
        assertEquals(2, player.getCurrentWindowIndex());
        assertEquals("3600000", watched("9002")[0]); // the finished episode counts as watched to its end
        screen.destroy(); // closed without Back
        // Destroying the screen leaves the player idle.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void thePlayerResumesFromTheStoredPositionAndStoresItOnTheSecondBack() throws Exception {
        // A stored position of 2 minutes into a 60-minute episode.
        db.insertMovieWatched(9002, 120000, 3600000);
        PlayerSerie screen = Robolectric.buildActivity(PlayerSerie.class, play()).setup().get();
        SimpleExoPlayer player = player(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vod_layout_btn_reprendre).getVisibility());
        // The player waits paused at the stored position until the resume button is pressed.
        assertFalse(player.getPlayWhenReady());
        assertEquals(120000, player.getCurrentPosition());
        screen.findViewById(R.id.vod_button_reseme).performClick();
        assertTrue(player.getPlayWhenReady());

        press(screen, KeyEvent.KEYCODE_BACK);
        // The first Back does not close the player.
        assertFalse(screen.isFinishing());
        press(screen, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
        String[] stored = watched("9002");
        // Playback may have moved on since resuming, so only the lower bound is fixed.
        assertTrue(Integer.parseInt(stored[0]) >= 120000);
        assertEquals("3600000", stored[1]);
        // 3002 is the season's id and 3001 is the main series.
        Cursor all = db.getMovieWatchedAll(3002), main = db.getWatchedMainSeries(); // main: for "Still for watching"
        assertTrue(all.moveToNext() && main.moveToNext());
        assertEquals(server.address() + "/logo.png", all.getString(all.getColumnIndex("LOGO")));
        assertEquals("3001", main.getString(0));
    }
}
