/*
 * Tests how the app routes on launch. SplashActivity finishes during setup and starts the login
 * screen or home, depending on the session's login flag. The login tests fill in the form and tap
 * login against the dispatch server, then wait on the main looper for its answer: success finishes
 * the screen and leads to home with the driver's name, and failure toasts the server's message.
 */
package com.obsator.taxi.driver;

import static com.obsator.taxi.driver.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obsator.taxi.driver.db.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = TestRig.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent launch() {
        // Splash must finish while being set up and leave exactly the next start to follow.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Returns right after the tap, before the server's answer is handled, so callers must wait for
     * the outcome.
     */
    private static AuthActivity logIn(String email, String password) {
        Intent next = launch();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        ((EditText) auth.findViewById(R.id.email)).setText(email);
        ((EditText) auth.findViewById(R.id.password)).setText(password);
        auth.findViewById(R.id.btn_login).performClick();
        return auth;
    }

    @Test
    public void aGoodLoginFromTheLauncherReachesHomeWithTheDriversName() throws Exception {
        AuthActivity auth = logIn("budi@taksi.id", "rahasia");
        // Finishing is the sign that the server accepted the login.
        waitFor(auth::isFinishing);
        Intent next = shadowOf(auth).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("Budi Santoso", ((TextView) home.findViewById(R.id.left_drawer).findViewById(R.id.nama)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        AuthActivity auth = logIn("budi@taksi.id", "salah");
        // The toast text is the server's message, shown as it comes.
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(new SessionManager(auth).isLoggedIn());
    }

    @Test
    public void aLoggedInDriverStartsAtHome() {
        // Only the flag is set, with no driver stored, and that alone routes splash to home.
        new SessionManager(TestRig.app()).setLogin(true);
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
