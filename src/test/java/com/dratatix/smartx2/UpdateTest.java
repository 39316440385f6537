package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dratatix.smartx2.ui.Login;
import com.dratatix.smartx2.ui.Update;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    /**
     * Each test must start a server, or this throws a NullPointerException.
     */
    @After
    public void stop() {
        server.stop();
    }

    /**
     * Undoes how Update stores a value: Base64-decoded, then decrypted with the key and IV the app
     * derives.
     */
    private String stored(Update update, String key) {
        Global app = (Global) update.getApplication();
        SharedPreferences prefs = update.getSharedPreferences("MyPrefsNew", 0);
        return Global.aesDecrypt(new String(android.util.Base64.decode(prefs.getString(key, ""), 0)),
                app.deriveKeyFromTokenG(), app.deriveIvFromTokenH());
    }

    @Test
    public void storesTheActivationKeysAndOpensLogin() throws Exception {
        server = StandIn.start(StandIn.DATA);
        Update update = Robolectric.buildActivity(Update.class).setup().get();
        StandIn.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);

        assertEquals(Login.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.address() + "/auth", stored(update, "AUTH"));
        assertEquals("stand-in key one", stored(update, "K1"));
        assertEquals("stand-in key two", stored(update, "K2"));
    }

    @Test
    public void asksTheNextServerWhenOneAnswersAnError() throws Exception {
        server = StandIn.start(StandIn.DATA);
        // Only the first version request answers an error; AUTH still being stored shows a later
        // request succeeded.
        server.failVersionRequests(1);
        Update update = Robolectric.buildActivity(Update.class).setup().get();
        StandIn.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);

        assertEquals("*", ShadowToast.getTextOfLatestToast());
        assertEquals(server.address() + "/auth", stored(update, "AUTH"));
    }

    // Serves version 2 with its package and taps "Update now".
    private Update downloadTheUpdate() throws Exception {
        // A folder of its own, so version 2 is served without changing StandIn.DATA for the other
        // tests.
        File data = folder.newFolder("data");
        Files.copy(new File(StandIn.DATA, "activation.json").toPath(), new File(data, "activation.json").toPath());
        new File(data, "files").mkdir();
        Files.write(new File(data, "files/SmartX2.apk").toPath(), "new version".getBytes());
        Files.write(new File(data, "version.json").toPath(),
                "{\"version\":\"2\",\"name\":\"n\",\"date\":\"d\",\"file\":\"SmartX2.apk\",\"k1\":\"a\",\"k2\":\"b\"}".getBytes());
        server = StandIn.start(data);
        Update update = Robolectric.buildActivity(Update.class).setup().get();
        // The dialog shows only once the version answer has arrived.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return update;
    }

    @Test
    public void aHigherVersionDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
        Update update = downloadTheUpdate();
        StandIn.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);

        Intent installer = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The package is saved in the cache folder under the name given by the version file's file
        // field.
        assertEquals("new version", new String(Files.readAllBytes(new File(update.getCacheDir(), "SmartX2.apk").toPath())));
    }

    @Test
    public void anInstallThatFailsSaysSo() throws Exception {
        // With checkActivities on, starting an intent no activity can handle throws, as on a
        // device without an installer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        downloadTheUpdate();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Install failed", ShadowToast.getTextOfLatestToast());
    }
}
