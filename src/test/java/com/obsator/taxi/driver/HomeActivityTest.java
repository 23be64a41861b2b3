/*
 * Robolectric tests of the driver's home screen against a dispatch server that is started on a
 * free port before each test and stopped after it. Most tests store a logged-in driver through
 * TestRig.logIn, build HomeActivity, and drive it through the drawer, the home menu item, the
 * order button and the back key. They then check which activity was started, the state kept in
 * SQLiteHandler, StateManager or SessionManager, and any toasts shown. Server answers are handled
 * on the main looper, so network-bound checks poll with TestRig.waitFor, which idles that looper
 * between tries. Some tests stop the server part-way through to reach the network-problem paths.
 */
package com.obsator.taxi.driver;

import static com.obsator.taxi.driver.TestRig.app;
import static com.obsator.taxi.driver.TestRig.logIn;
import static com.obsator.taxi.driver.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obsator.taxi.driver.api.RestClient;
import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.db.SessionManager;
import com.obsator.taxi.driver.db.StateManager;
import com.obsator.taxi.driver.obj.CostumerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private DispatchServer server;
    /**
     * Opened on the same application context as the app, so it reads the block-order state and
     * driver id that HomeActivity writes.
     */
    private SQLiteHandler db;

    @Before
    public void startServer() throws Exception {
        server = TestRig.startServer();
        db = new SQLiteHandler(app());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup() takes the activity through creation and resume, so anything HomeActivity starts or
     * shows while launching is already recorded when this returns.
     */
    private static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String startedActivity(HomeActivity home) {
        // Consumes the next recorded start, so a second call returns the start after it; it throws
        // if nothing was started, so callers must expect a start.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTheLoggedInDriverInTheDrawerHeader() {
        // The driver must be stored before HomeActivity launches, because without a login it
        // finishes itself, as the next test shows.
        logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        HomeActivity home = startHome();
        ListView drawerList = (ListView) home.findViewById(R.id.left_drawer);
        // The name view is looked up inside the drawer list, where the stored driver's full name
        // is shown.
        assertEquals("Budi Santoso", ((TextView) drawerList.findViewById(R.id.nama)).getText().toString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void loggedOutStartFinishesHome() {
        assertTrue(startHome().isFinishing());
    }

    @Test
    public void homeButtonOpensTheDrawerAndBackClosesIt() {
        logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        HomeActivity home = startHome();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Simulates a tap on the action bar's home button.
        shadowOf(home).clickMenuItem(android.R.id.home);
        // The drawer slides open over time, and nothing moves it under Robolectric unless frames
        // are run.
        drawFrames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer open, back only closes the drawer and the activity keeps running.
        home.onBackPressed();
        drawFrames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(home.isFinishing());
    }

    @Test
    public void profileRowAndAvatarOpenTheStoredDriversProfile() {
        logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        HomeActivity home = startHome();
        ListView drawerList = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer position 1 is the profile row; the avatar click below is a second way to open the
        // same screen.
        shadowOf(drawerList).performItemClick(1);
        assertEquals(ProfileActivity.class.getName(), startedActivity(home));
        drawerList.findViewById(R.id.avatar).performClick();
        // The row's intent was already consumed by startedActivity, so this one comes from the
        // avatar click.
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Building the profile from that intent checks that it shows what logIn stored.
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        assertEquals("Budi Santoso", ((TextView) screen.findViewById(R.id.nama)).getText().toString());
        assertEquals("budi@taksi.id", ((TextView) screen.findViewById(R.id.txt_email)).getText().toString());
    }

    @Test
    public void historyListsTheAcceptedOrderAndShowsNetworkProblemWithTheServerDown() throws Exception {
        logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        HomeActivity home = startHome();
        // Drawer position 2 opens the order history.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(2);
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // Accepts order 101 for driver 7 synchronously on the test thread, so the server has an
        // accepted order for the history to list.
        assertTrue(RestClient.getClient().acceptOrder("101", "7", "21").execute().isSuccessful());
        ListView orders = (ListView) Robolectric.buildActivity(HistoryActivity.class, history).setup().get().findViewById(R.id.list_order);
        // The history loads asynchronously, so this polls until exactly one row has arrived.
        waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals("Ani Wijaya", ((CostumerData) orders.getAdapter().getItem(0)).getFull_name());

        server.stop();
        // A second history screen built from the same intent, now with the server down, must
        // report the network problem.
        Robolectric.buildActivity(HistoryActivity.class, history).setup();
        waitFor(() -> home.getString(R.string.network_problem).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTripOnTheServerOpensTheRideScreenOnStart() throws Exception {
        // Driver 8 is used because the test expects the server to report an active trip for that
        // id, which home checks on start.
        logIn("8", "Sari Dewi", "sari@taksi.id", "sari123");
        HomeActivity home = startHome();
        // peek leaves the intent queued so that startedActivity can still read it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RideActivity.class.getName(), startedActivity(home));
        // The trip's order id is stored in StateManager before the ride screen opens.
        assertEquals("103", new StateManager(home).getDataCostumer().getId_orders());
    }

    @Test
    public void aStoredTripOpensTheRideScreenWithoutAsking() {
        logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        // With the trip flag already stored and the server down, the ride screen must open from
        // local state alone.
        new StateManager(app()).setOtwActive(true);
        server.stop();
        assertEquals(RideActivity.class.getName(), startedActivity(startHome()));
    }

    @Test
    public void rejectAndAllowOrdersFlipTheSwitchThroughTheServer() throws Exception {
        logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        Button toggle = (Button) startHome().findViewById(R.id.btn_order);
        assertEquals("Reject orders", toggle.getText().toString());
        // The first tap asks for confirmation; the positive button sends the block to the server.
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The flag is written only after the server answers, and the button label changes with it.
        waitFor(() -> db.getState("blockorder"));
        assertEquals("Allow orders", toggle.getText().toString());
        // No confirmation is clicked here, so allowing orders goes straight to the server.
        toggle.performClick();
        waitFor(() -> !db.getState("blockorder"));
        assertEquals("Reject orders", toggle.getText().toString());
    }

    @Test
    public void logoutClearsTheDriverAndOpensLogin() throws Exception {
        logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        HomeActivity home = startHome();
        // Drawer position 3 logs out through the server.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(3);
        waitFor(home::isFinishing);
        assertEquals(AuthActivity.class.getName(), startedActivity(home));
        assertFalse(new SessionManager(app()).isLoggedIn());
        // An empty driver id means the stored driver rows were deleted.
        assertEquals("", db.getUserID());
    }

    @Test
    public void logoutWithTheServerDownShowsNetworkProblemAndClearsNothing() throws Exception {
        logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        server.stop();
        HomeActivity home = startHome();
        String networkProblem = home.getString(R.string.network_problem);
        // With the server down, home's startup request already fails with this toast.
        waitFor(() -> networkProblem.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast lets the next wait see the logout's own failure and not the startup
        // one.
        ShadowToast.reset();
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(3);
        waitFor(() -> networkProblem.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new SessionManager(app()).isLoggedIn());
        assertEquals("7", db.getUserID());
        assertFalse(home.isFinishing());
    }

    /** Runs the frames a device would draw, which move the drawer's slide; nothing draws under Robolectric. */
    private static void drawFrames(View view) {
        // Sixty 16 ms frames give about 0.96 s of main-looper time for the slide to finish;
        // computeScroll moves the drawer one step toward its target on each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }
}
