package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dratatix.smartx2.ui.Login;
import com.dratatix.smartx2.ui.Menu;
import com.dratatix.smartx2.ui.Settings;
import com.dratatix.smartx2.ui.Update;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.db.IptvDatabaseHelper;
import server.StandInServer;

/**
 * Robolectric tests of the settings screen and of the history store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;
    private Settings settings;
    private PreferenceFragment screen;

    @Before
    public void grantedSettings() throws Exception {
        server = StandIn.start(StandIn.DATA);
        StandIn.grant(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void open() {
        settings = Robolectric.buildActivity(Settings.class, StandIn.menuExtras(Settings.class)).setup().get();
        screen = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("Setting_fragment");
    }

    // What choosing an entry of a list does.
    private void choose(String key, String value) {
        Preference preference = screen.findPreference(key);
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Class<?> screen) {
        // Each call takes the next started intent, so repeated calls check screens in order.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theScreenShowsTheAccountAndBackReturnsToMenu() {
        open();
        assertEquals("Subscription valid / Your code is : " + StandIn.CODE, screen.findPreference("acount_info_list").getSummary().toString());
        // "2" is the lock being off, and then its info entry is disabled.
        assertEquals("2", ((ListPreference) screen.findPreference("security_list")).getValue());
        assertFalse(screen.findPreference("security_info_list").isEnabled());

        // Only the key down is sent, so Back acts on the down event.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent menu = started(Menu.class);
        assertEquals(StandIn.CODE, menu.getStringExtra("ACTIVECODE"));
        assertEquals("Subscription valid", menu.getStringExtra("MSG"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theResetsClearTheHistoryOrTheFilesAndOpenLogin() throws Exception {
        IptvDatabaseHelper history = new IptvDatabaseHelper(RuntimeEnvironment.getApplication());
        history.insertMovieWatched(7, 60, 120);
        open();
        choose("reset_history_list", "1");
        assertEquals("History was deleted", ShadowToast.getTextOfLatestToast());
        started(Login.class);
        assertEquals(0, history.getMovieWatchedCount("7"));

        File cached = new File(settings.getFilesDir(), "movie.json");
        assertTrue(cached.createNewFile());
        choose("force_update_list", "1");
        started(Login.class);
        assertFalse(cached.exists());
        // The hash is kept as an empty string, not removed, since a missing key would give null.
        assertEquals("", settings.getSharedPreferences("MyPrefsNew", 0).getString("HASH_MOV", null));
    }

    @Test
    public void changeCodeForgetsTheCodeAndTheVersionTapsOfferTheUpdate() {
        open();
        choose("change_code_list", "1");
        Intent update = started(Update.class);
        // -1 as the default tells a missing RESET apart from 0.
        assertEquals(0, update.getIntExtra("RESET", -1));
        SharedPreferences prefs = settings.getSharedPreferences("MyPrefsNew", 0);
        assertFalse(prefs.contains("ACTIVECODE_SHARE") || prefs.contains("UID_SHARE"));

        Preference version = screen.findPreference("version_list");
        // Five taps on the version bring up the update dialog.
        for (int i = 0; i < 5; i++) version.getOnPreferenceClickListener().onPreferenceClick(version);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(Update.class);
    }

    @Test
    public void theLockStaysOnAfterAWrongPassword() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsNew", 0);
        prefs.edit().putString("STORAGE_PASSWORD", "1234").commit();
        // The lock is on ("1") in the default prefs, which the list preference reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("security_list", "1").commit();
        open();
        ListPreference lock = (ListPreference) screen.findPreference("security_list");
        lock.setValue("2");
        LinearLayout fields = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) fields.getChildAt(0)).setText("0000");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("1", lock.getValue());
        assertTrue(screen.findPreference("security_info_list").isEnabled());
    }

    @Test
    public void theLockGoesBackOffWhenItsNewPasswordIsCancelled() {
        open();
        ListPreference lock = (ListPreference) screen.findPreference("security_list");
        // Turning the lock on asks for a new password, and the negative button cancels it.
        lock.setValue("1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", lock.getValue());
        assertFalse(screen.findPreference("security_info_list").isEnabled());
    }

    @Test
    public void theHistoryStoreKeepsWatchedItemsUntilDropped() {
        IptvDatabaseHelper history = new IptvDatabaseHelper(RuntimeEnvironment.getApplication());
        // Both rows share category 102; the later insert comes back first.
        assertTrue(history.insertMovieWatchedAll("5", "Old", "102", "ch", "g", "d", "a", "2020", "x", "l", "t", "tr", "7", "", "", "", "", ""));
        assertTrue(history.insertMovieWatchedAll("9", "New", "102", "ch", "g", "d", "a", "2021", "x", "l", "t", "tr", "7", "", "", "", "", ""));
        assertTrue(history.insertWatchedSeries("3", "Serie", "l", "t", "s", "0", "1", "a", "7", "d", "a"));
        assertTrue(history.insertIptvLock("4", "Locked", "l", "t", "0", "0", "0", "1"));
        // A second insert of series 3 is refused.
        assertFalse(history.insertWatchedSeries("3", "Serie", "l", "t", "s", "0", "1", "a", "7", "d", "a"));
        try (Cursor movies = history.getMovieWatchedAll(102); Cursor series = history.getWatchedMainSeries()) {
            assertTrue(movies.moveToFirst());
            assertEquals("New", movies.getString(1));
            assertEquals(2, movies.getCount());
            assertEquals(1, series.getCount());
        }
        history.dropAllTables();
        try (Cursor movies = history.getMovieWatchedAll(102)) {
            assertEquals(0, movies.getCount());
        }
        assertFalse(history.hasIptvLock(4));
        // After the drop, inserts still succeed.
        assertTrue(history.insertMovieWatched(5, 1, 2));
    }
}
