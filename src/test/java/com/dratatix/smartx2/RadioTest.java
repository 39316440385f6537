package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dratatix.smartx2.ui.Menu;
import com.dratatix.smartx2.ui.Quran;
import com.dratatix.smartx2.ui.Radio;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * Each test starts StandIn and grants access before a Radio screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private StandInServer server;

    @Before
    public void startBehindTheLicence() throws Exception {
        server = StandIn.start(StandIn.DATA);
        StandIn.grant(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    // Starts the screen with its caller's extras and waits for its packs.
    private static <T extends Radio> T open(Class<T> screen, Intent extras, int packs) throws Exception {
        T radio = Robolectric.buildActivity(screen, extras).setup().get();
        ListView list = radio.findViewById(R.id.listview_pack_radio);
        // Ready means the expected pack count and a GONE loading layout. Checking both keeps a
        // half-loaded screen from passing.
        StandIn.waitFor(() -> list.getAdapter().getCount() == packs
                && radio.findViewById(R.id.relative_layout_loading).getVisibility() == View.GONE);
        return radio;
    }

    // Menu's Radio item passes Menu's PACK_ID, null after ui.Enter.
    private static Radio radio() throws Exception {
        // The cast picks the String overload of putExtra, so PACK_ID is present with a null value.
        return open(Radio.class, StandIn.menuExtras(Radio.class).putExtra("PACK_ID", (String) null), 2);
    }

    private static String row(Radio radio, int list, int position, int view) {
        ListView rows = radio.findViewById(list);
        // Builds the row straight from the adapter, so rows that are not on screen can be read
        // too.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(view)).getText().toString();
    }

    private static String text(Radio radio, int view) {
        return ((TextView) radio.findViewById(view)).getText().toString();
    }

    private String served() throws Exception {
        return new String(Files.readAllBytes(new File(StandIn.DATA, "catalogues/radio.json").toPath()), "UTF-8")
                .replace("{server}", server.address());
    }

    @Test
    public void downloadsTheCatalogueListsItsPacksAndBackOpensMenu() throws Exception {
        Radio radio = radio();

        assertEquals("France", row(radio, R.id.listview_pack_radio, 0, R.id.name));
        assertEquals("Morocco", row(radio, R.id.listview_pack_radio, 1, R.id.name));
        assertEquals(served(), new String(Files.readAllBytes(new File(radio.getFilesDir(), "radio.json").toPath()), "UTF-8"));
        // Only radio.json is left. The downloaded archive is not kept.
        assertFalse(new File(radio.getFilesDir(), "radio.tar.gz").exists());

        // Back from the pack list starts Menu with the code and finishes Radio.
        radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent toMenu = shadowOf(radio).getNextStartedActivity();
        assertEquals(Menu.class.getName(), toMenu.getComponent().getClassName());
        assertEquals(StandIn.CODE, toMenu.getStringExtra("ACTIVECODE"));
        assertTrue(radio.isFinishing());
    }

    @Test
    public void aPackListsItsStationsAndTheChosenOnePlaysWithItsStatus() throws Exception {
        Radio radio = radio();
        ListView packs = radio.findViewById(R.id.listview_pack_radio), stations = radio.findViewById(R.id.listview_channels_radio);
        packs.performItemClick(null, 0, 0);
        StandIn.waitFor(() -> stations.getAdapter().getCount() == 2);
        // Choosing a pack hides the pack list.
        assertEquals(View.GONE, packs.getVisibility());
        // Station names carry their 1-based number.
        assertEquals("1. Radio Paris", row(radio, R.id.listview_channels_radio, 0, R.id.name));
        assertEquals("FR", row(radio, R.id.listview_channels_radio, 0, R.id.country));
        assertEquals("French", row(radio, R.id.listview_channels_radio, 0, R.id.language));

        stations.performItemClick(null, 0, 0);
        // The player is read through reflection from Radio's field named player.
        SimpleExoPlayer player = ReflectionHelpers.getField(radio, "player");
        assertEquals(server.address() + "/stream.mp4", ((ExtractorMediaSource) player.getMediaSource()).getUri().toString());
        assertEquals("1. Radio Paris", text(radio, R.id.image_text_center));
        StandIn.waitFor(() -> text(radio, R.id.image_text_center_status).equals(radio.getString(R.string.Radio_java_status_playing)));
        // Two one-second advances of the clock make the timer read 00:00:02.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:00:02", text(radio, R.id.image_text_center_timer));

        stations.performItemClick(null, 1, 1); // its link is refused
        StandIn.waitFor(() -> text(radio, R.id.image_text_center_status).equals(radio.getString(R.string.Radio_java_status_failed)));

        // Back from the stations returns to the packs rather than leaving.
        radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, packs.getVisibility());
        assertEquals(View.GONE, stations.getVisibility());
        assertFalse(radio.isFinishing());

        // The same row position in another pack plays that pack's station.
        packs.performItemClick(null, 1, 1);
        StandIn.waitFor(() -> stations.getAdapter().getCount() == 2);
        assertEquals("1. Radio Rabat", row(radio, R.id.listview_channels_radio, 0, R.id.name));
        // Position 1 in the second pack plays "2. Quran Karim", not the first pack's second
        // station.
        stations.performItemClick(null, 1, 1);
        assertEquals("2. Quran Karim", text(radio, R.id.image_text_center));
        StandIn.waitFor(() -> text(radio, R.id.image_text_center_status).equals(radio.getString(R.string.Radio_java_status_playing)));
    }

    @Test
    public void searchFindsAStationByName() throws Exception {
        Radio radio = radio();
        ListView stations = radio.findViewById(R.id.listview_channels_radio);
        ((SearchView) radio.findViewById(R.id.search_movie)).setQuery("rabat", false);
        StandIn.waitFor(() -> stations.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, stations.getVisibility());
        assertEquals("1. Radio Rabat", row(radio, R.id.listview_channels_radio, 0, R.id.name));
    }

    @Test
    public void usesTheCachedCatalogueWhenItIsCurrentOrTheDownloadFails() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "radio.json");
        // Same length as the served one: the server answers "no", the cached packs show.
        Files.write(cached.toPath(), served().replace("France", "Franca").getBytes("UTF-8"));
        Radio radio = radio();
        // The cached name shows, so the catalogue was not downloaded again.
        assertEquals("Franca", row(radio, R.id.listview_pack_radio, 0, R.id.name));

        // Another length, and the archive cannot be written: the download fails and the cached packs still show.
        Files.write(cached.toPath(), served().replace("France", "Gaul").getBytes("UTF-8"));
        // A directory at the archive path makes writing the archive fail.
        new File(cached.getParentFile(), "radio.tar.gz").mkdir();
        radio = radio();
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Gaul", row(radio, R.id.listview_pack_radio, 0, R.id.name));
    }

    @Test
    public void menusQuranItemOpensQuran() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class, StandIn.menuExtras(Menu.class)).setup().get();
        RecyclerView carousel = menu.findViewById(R.id.list_horizontal);
        for (int left = 0; left < 2; left++) { // from the middle item (live) to the Quran item
            menu.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        StandIn.waitFor(() -> carousel.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is the Quran picture.
        carousel.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.profilePicture).performClick();
        Intent toQuran = shadowOf(menu).getNextStartedActivity();
        assertEquals(Quran.class.getName(), toQuran.getComponent().getClassName());
        assertEquals(StandIn.CODE, toQuran.getStringExtra("ACTIVECODE"));
        // Quran is opened through the same helper as Radio and must list two packs.
        open(Quran.class, toQuran, 2);
    }
}
