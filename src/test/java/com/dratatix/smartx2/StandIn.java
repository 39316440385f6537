package com.dratatix.smartx2;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.StandInServer;

// Starts the stand-in server from its data folder and points the app's `server` setting at it.
final class StandIn {
    /**
     * A relative path, resolved against the directory the tests run from.
     */
    static final File DATA = new File("stubs/server/data");

    static StandInServer start(File data) throws Exception {
        StandInServer server = new StandInServer(data).start();
        Context context = RuntimeEnvironment.getApplication();
        // The app reads its server address from the default prefs under `server`.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server", server.address()).commit();
        return server;
    }

    /**
     * The activation code and UID that the grant and the menu extras share.
     */
    static final String CODE = "123456", UID = "0a:1b:2c:3d:4e:5f+NA";

    // Stores the prefs that ui.Enter writes after a granted activation ("001"), with the stand-in's addresses and keys.
    static void grant(StandInServer server) throws Exception {
        Global app = (Global) RuntimeEnvironment.getApplication();
        JSONObject version = new JSONObject(new String(Files.readAllBytes(new File(DATA, "version.json").toPath())));
        // These values are stored encrypted; REP, HR and CN are set but empty.
        String[][] encrypted = {{"AUTH", server.address() + "/auth"}, {"K1", version.getString("k1")},
                {"K2", version.getString("k2")}, {"ACTIVECODE_SHARE", CODE}, {"CHECK", server.address() + "/check"},
                {"REP", ""}, {"EPS", server.address() + "/eps"}, {"HR", ""}, {"CN", ""},
                {"EVE", server.address() + "/eve"}, {"UPHIDE", "uphide"}};
        SharedPreferences.Editor prefs = app.getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE).edit();
        for (String[] pair : encrypted) {
            // Encrypted with the app's key and IV, then base64-encoded, which is the form the app
            // reads back.
            prefs.putString(pair[0], app.base64EncodeUtf8(Global.aesEncrypt(pair[1], app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
        }
        // These are stored in plain text.
        prefs.putString("UID_SHARE", UID).putString("SERVER_OK", "true").putString("ACCOUNT_VALIDE", "true")
                .putString("A", server.address()).putString("AL", server.address() + "/al").putBoolean("FIRST", true).commit();
    }

    // The extras ui.Enter passes to ui.Menu after a granted activation.
    static Intent menuExtras(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ACTIVECODE", CODE).putExtra("UID", UID)
                .putExtra("SERIAL", "serial").putExtra("MODEL", "model").putExtra("MSG", "Subscription valid");
    }

    // Runs the main looper until the condition holds: the app's tasks answer from background threads.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds of sleep, before failing.
        for (int i = 0; i < 500; i++) {
            // Idling first lets results posted from background threads land before the check.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
