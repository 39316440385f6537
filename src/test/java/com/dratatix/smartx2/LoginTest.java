package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dratatix.smartx2.ui.Enter;
import com.dratatix.smartx2.ui.Login;
import com.dratatix.smartx2.ui.Update;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Each test starts StandIn with the shared data and runs Update first, so Login sees the state
 * left after the version check.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void versionCheck() throws Exception {
        server = StandIn.start(StandIn.DATA);
        Update update = Robolectric.buildActivity(Update.class).setup().get();
        StandIn.waitFor(() -> shadowOf(update).getNextStartedActivity() != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void anEmptyCodeDoesNotGoOn() {
        // With the code field left empty, pressing OK must start no screen.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.button_login_ok).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theStandInRefusesATypedCode() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_login)).setText("123456");
        login.findViewById(R.id.button_login_ok).performClick();
        Intent toEnter = shadowOf(login).getNextStartedActivity();
        assertEquals(Enter.class.getName(), toEnter.getComponent().getClassName());
        assertEquals("123456", toEnter.getStringExtra("ACTIVECODE"));

        // Enter is built from Login's own intent, so it gets the typed code through the ACTIVECODE
        // extra.
        Enter enter = Robolectric.buildActivity(Enter.class, toEnter).setup().get();
        StandIn.waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(enter).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Info : This activation code is not valid", ShadowToast.getTextOfLatestToast());
        // The refusal is stored in MyPrefsNew as the string "false" under ACCOUNT_VALIDE, not as a
        // boolean.
        assertEquals("false", enter.getSharedPreferences("MyPrefsNew", 0).getString("ACCOUNT_VALIDE", null));

        Robolectric.buildActivity(Intro.class).setup(); // the next start: the saved code is still read
        // The refused code is filled in again, but Login does not move on until OK is pressed.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("123456", ((EditText) again.findViewById(R.id.editText_login)).getText().toString());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
