package com.dratatix.smartx2;

import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.StandInServer;

// Starts the stand-in server from its data folder and points the app's `server` setting at it.
final class StandIn {
    static final File DATA = new File("stubs/server/data");

    static StandInServer start(File data) throws Exception {
        StandInServer server = new StandInServer(data).start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server", server.address()).commit();
        return server;
    }

    // Runs the main looper until the condition holds: the app's tasks answer from background threads.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
