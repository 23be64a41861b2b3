/*
 * Tests of GCM order pushes reaching a logged-in driver. TestRig.push sends the receive broadcast
 * and then runs the GcmIntentService started by the receiver, so each push is fully handled when
 * it returns. With HomeActivity shown, a push opens a request dialog. The tests cover accepting
 * it, an order the server refuses, the dialog's countdown ending, and an expiry push. When the
 * app's process is reported as cached, pushes are stored in SQLite and announced by a
 * notification, and later listed when home opens.
 */
package com.obsator.taxi.driver;

import static com.obsator.taxi.driver.TestRig.app;
import static com.obsator.taxi.driver.TestRig.push;
import static com.obsator.taxi.driver.TestRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.db.StateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPushTest {
    private DispatchServer server;
    private SQLiteHandler db;

    @Before
    public void startServer() throws Exception {
        server = TestRig.startServer();
        // Every test runs as driver 7, whose id is sent with an accept.
        TestRig.logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
        db = new SQLiteHandler(app());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pushWhileHomeIsShownOpensTheRequestAndAcceptRidesIt() throws Exception {
        // Home must already be shown so the push opens its request dialog over it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The default push carries price "25000" and distance "2.4", which the dialog shows as
        // "Rp. 25,000" and "2.4 Km".
        push("api_request_order", "101");
        Dialog request = ShadowDialog.getLatestDialog();
        assertEquals("Ani Wijaya", text(request, R.id.client_name));
        assertEquals("Jl. Thamrin 1, Jakarta", text(request, R.id.txt_alamat));
        assertEquals("Monas, Jakarta", text(request, R.id.txt_destination));
        assertEquals("Rp. 25,000", text(request, R.id.txt_price));
        assertEquals("2.4 Km", text(request, R.id.txt_dist));

        // Accepting calls the server, and its answer comes back on the main looper, hence the
        // wait.
        request.findViewById(R.id.btn_accept).performClick();
        TestRig.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent ride = shadowOf(home).getNextStartedActivity();
        assertEquals(RideActivity.class.getName(), ride.getComponent().getClassName());
        assertTrue(new StateManager(home).isOtwActive());
        RideActivity rideScreen = Robolectric.buildActivity(RideActivity.class, ride).setup().get();
        assertEquals("Ani Wijaya", ((TextView) rideScreen.findViewById(R.id.client_name)).getText().toString());
        assertEquals("Rp. 25,000", ((TextView) rideScreen.findViewById(R.id.txt_price)).getText().toString());
    }

    @Test
    public void anOrderPushWithNumbersThatAreNotPlainStillOpensTheRequest() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A price of "25,000" and a distance of "2,4" still open the dialog, but the price field
        // is left empty.
        push("api_request_order", "101", "25,000", "2,4");
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request.isShowing());
        assertEquals("Ani Wijaya", text(request, R.id.client_name));
        assertEquals("", text(request, R.id.txt_price));
    }

    @Test
    public void anOrderTakenByAnotherDriverShowsTheServersMessage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The test expects the server to refuse order 103 with the message below, so no ride
        // starts and the trip flag stays false.
        push("api_request_order", "103");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        TestRig.waitFor(() -> "Order already taken by another driver".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(new StateManager(home).isOtwActive());
    }

    @Test
    public void theCountdownsEndClosesTheRequestAndAnOrderArrivingWithItAndReleasesTheTones() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the app creates so every tone can be checked for release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.buildActivity(HomeActivity.class).setup();
        push("api_request_order", "101");
        // An "order" broadcast carrying only a name stands for a second order arriving while the
        // first request is counting down.
        app().sendBroadcast(new Intent("order").putExtra("fullname", "Rudi"));
        // Twelve seconds of looper time run past the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        for (Dialog request : ShadowDialog.getShownDialogs()) {
            assertFalse(request.isShowing());
        }
        assertFalse(db.getState("incoming"));
        // Without this, the release check below would pass with no players at all.
        assertFalse(players.isEmpty());
        for (MediaPlayer player : players) {
            // END is the state a player enters after release().
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void anExpiryPushClosesTheShownRequest() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        push("api_request_order", "101");
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request.isShowing());
        // An expiry push with the same order id closes the open request.
        push("api_expired_orders", "101");
        assertFalse(request.isShowing());
    }

    @Test
    public void pushesInTheBackgroundAreStoredNotifiedOnceAndListedBackHome() {
        // Reporting the app's only process as cached makes the app treat itself as in the
        // background, so pushes are stored and not shown.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, new String[]{app().getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        push("api_request_order", "101");
        // Order 101 is pushed twice, but only two rows are stored from three pushes and only one
        // notification is posted.
        push("api_request_order", "101");
        push("api_request_order", "102");
        assertEquals(2, db.getRowOrderCount());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Opening home with stored orders shows them in a pending-orders dialog.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog pending = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) pending.findViewById(R.id.list_order)).getAdapter().getCount());
        push("api_expired_orders", "101");
        // Cancel clears all stored orders, including those left after 101 expired, and closes the
        // dialog.
        pending.findViewById(R.id.btn_cancel).performClick();
        assertEquals(0, db.getRowOrderCount());
        assertFalse(pending.isShowing());
    }
}
