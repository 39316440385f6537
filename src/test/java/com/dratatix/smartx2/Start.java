package com.dratatix.smartx2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/*
 * The start command (mvn -q test -Dtest=Start [-Dcode=...]): starts the stand-in server, points the app's `server`
 * setting at it and launches Intro in Robolectric, then follows the screens the app opens, printing each one's class and
 * text, up to Login. With -Dcode, the code is typed into Login and sent on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Toasts already printed. ShadowToast counts for the whole test, so only a rise in the count
     * means a new one.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        StandInServer server = StandIn.start(StandIn.DATA);
        System.out.println("stand-in server: " + server.address());
        Activity screen = show(Robolectric.buildActivity(Intro.class).setup().get());
        // Robolectric's VideoView never finishes playing, so the completion listener is called by
        // hand to move Intro on.
        shadowOf((VideoView) screen.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        // Two screens are followed from Intro to reach Login.
        screen = follow(follow(screen));
        String code = System.getProperty("code", "");
        if (code.isEmpty()) {
            System.out.println("Login waits for an activation code (run again with -Dcode=<code>)");
        } else {
            ((EditText) screen.findViewById(R.id.editText_login)).setText(code);
            screen.findViewById(R.id.button_login_ok).performClick();
            follow(follow(screen));
        }
        server.stop();
    }

    private Activity follow(Activity from) throws Exception {
        // Peek only looks, leaving the intent for getNextStartedActivity, which takes it so the
        // next follow waits for a new start.
        StandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the started intent, so the screen gets the extras it was sent.
        return show(Robolectric.buildActivity(next, intent).setup().get());
    }

    private Activity show(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        return screen;
    }

    private void print(View view) {
        // isShown also skips views under a hidden parent.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
