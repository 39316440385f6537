package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dratatix.smartx2.util.ActivityRunOnStartup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void startsIntroOnBootOnlyWhenAutoLaunchIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With no saved preference, a boot broadcast must start nothing.
        new ActivityRunOnStartup().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The value "2" is what switches auto launch on. commit writes synchronously, so the
        // second onReceive reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_launcher_list", "2").commit();
        new ActivityRunOnStartup().onReceive(app, boot);
        assertEquals(Intro.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
