package com.obsator.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.db.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeShowsTheLoggedInDriverInTheDrawerHeader() {
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addUser("7", "Budi Santoso", "budi@taksi.id", "rahasia", "");
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawerList = (ListView) home.findViewById(R.id.left_drawer);
        assertEquals("Budi Santoso", ((TextView) drawerList.findViewById(R.id.nama)).getText().toString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void loggedOutStartFinishesHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeButtonOpensTheDrawerAndBackClosesIt() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        shadowOf(home).clickMenuItem(android.R.id.home);
        drawFrames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        home.onBackPressed();
        drawFrames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(home.isFinishing());
    }

    /** Runs the frames a device would draw, which move the drawer's slide; nothing draws under Robolectric. */
    private static void drawFrames(View view) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }
}
