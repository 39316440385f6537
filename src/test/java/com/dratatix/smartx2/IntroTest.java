package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dratatix.smartx2.ui.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void touchOpensUpdate() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (10, 10) is enough; no ACTION_DOWN comes first.
        intro.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(Update.class.getName(), next.getComponent().getClassName());
        // Intro must finish itself once it has started Update.
        assertTrue(intro.isFinishing());
    }
}
