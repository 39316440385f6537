package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratatix.smartx2.ui.Events;
import com.dratatix.smartx2.ui.Menu;
import com.dratatix.smartx2.ui.Quran;
import com.dratatix.smartx2.ui.Radio;
import com.dratatix.smartx2.ui.Settings;
import com.dratatix.smartx2.ui.Vod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

/**
 * Every test opens Menu with StandIn granted, write storage allowed, an active Wi-Fi network and a
 * -50 RSSI signal, then drains the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private StandInServer server;
    private Menu menu;
    /**
     * Holds the AsyncTask work instead of running it, so a test chooses when the speed test runs
     * and on which thread.
     */
    private final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void grantedMenu() throws Exception {
        server = StandIn.start(StandIn.DATA);
        StandIn.grant(server);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
        // -50 is the signal level checked against the cnx_strenght_3 icon below.
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ShadowPausedAsyncTask.overrideExecutor(tasks::add); // the speed test waits for its test
        menu = Robolectric.buildActivity(Menu.class, StandIn.menuExtras(Menu.class)).setup().get();
        // Lets the work posted during setup run before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sends a full key press, down then up, then runs what the press posted to the main looper.
     */
    private void press(int keyCode) {
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started screen, checks its class, and checks that StandIn's code and UID were
     * passed on.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(StandIn.CODE, intent.getStringExtra("ACTIVECODE"));
        assertEquals(StandIn.UID, intent.getStringExtra("UID"));
        return intent;
    }

    @Test
    public void theDpadAndEnterOpenTheCentredItemWithTheExtras() {
        // Each pair is a count of D-pad moves (positive right, negative left), then Enter and the
        // screen expected. Moves count from where the previous step left the carousel, so order
        // matters. From the centre: +1 and +1 reach two right, -4 reaches two left, -1 the first
        // item. The last -1 shows that the carousel stops at its first item instead of wrapping.
        Object[][] walk = {{0, Player_more.class}, {1, Events.class}, {1, Radio.class}, {-4, Quran.class},
                {-1, Settings.class}, {-1, Settings.class}};
        for (Object[] step : walk) {
            int moves = (Integer) step[0];
            for (int i = 0; i < Math.abs(moves); i++) press(moves > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
            press(KeyEvent.KEYCODE_ENTER);
            Intent intent = started((Class<?>) step[1]);
            // Events is the only screen here whose MSG, SERIAL and MODEL extras are not checked.
            if (step[1] != Events.class) {
                assertEquals("Subscription valid", intent.getStringExtra("MSG"));
                assertEquals("serial", intent.getStringExtra("SERIAL"));
                assertEquals("model", intent.getStringExtra("MODEL"));
            }
        }
    }

    @Test
    public void aTapOnAPictureOpensItsScreen() {
        RecyclerView list = menu.findViewById(R.id.list_horizontal);
        // Seven items. Position 2 is the Vod picture.
        assertEquals(7, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.profilePicture).performClick();
        assertTrue(started(Vod.class).hasExtra("PACK_ID"));
    }

    @Test
    public void theStatusLinesShowTheAccountTheConnectionAndTheMeasuredSpeed() throws Exception {
        assertEquals("Subscription valid", ((TextView) menu.findViewById(R.id.userAccountInformation)).getText().toString());
        assertEquals("Wi-Fi", ((TextView) menu.findViewById(R.id.userTYpeConnection)).getText().toString());
        // Checks the icon by the resource it was created from. The -50 set up above yields
        // cnx_strenght_3.
        assertEquals(R.drawable.cnx_strenght_3, shadowOf(((ImageView) menu.findViewById(R.id.img_type_cnx)).getDrawable()).getCreatedFromResId());
        TextView speed = menu.findViewById(R.id.userSpeedConnection);
        // A thread-safe list, because the watcher may be called from another thread.
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        speed.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // Runs the first held task, the speed test, on a fresh thread, so the text change can be
        // seen arriving from off the main thread.
        new Thread(tasks.get(0)).start();
        StandIn.waitFor(() -> !onMainThread.isEmpty());
        // A number with dots or commas, a space, an optional K, M or G, then B, such as "Download
        // speed: 12.5 MB".
        assertTrue(speed.getText().toString().matches("Download speed: [0-9.,]+ [KMG]?B"));
        assertFalse(onMainThread.contains(false)); // JSpeedTest reports on its own thread
    }

    @Test
    public void exitAsksThenGoesHome() {
        // Three moves right from the centre reach the last item, which asks before leaving.
        for (int i = 0; i < 3; i++) press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_ENTER);
        // Enter on it only shows a dialog. Nothing starts until the positive button is pressed.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving starts the home screen and finishes Menu.
        assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theFifthBackClearsTheFiles() throws Exception {
        // movie.json is one of the files the fifth Back removes.
        File cached = new File(menu.getFilesDir(), "movie.json");
        assertTrue(cached.createNewFile());
        // Four presses leave files alone. Only the fifth one clears them.
        for (int i = 0; i < 4; i++) press(KeyEvent.KEYCODE_BACK);
        assertTrue(cached.exists());
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(cached.exists());
        // HASH is reset to an empty string, not removed, and Menu stays open.
        assertEquals("", menu.getSharedPreferences("MyPrefsNew", 0).getString("HASH", null));
        assertFalse(menu.isFinishing());
    }
}
