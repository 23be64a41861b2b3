package com.obsator.taxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obsator.taxi.driver.api.RestClient;
import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.db.SessionManager;
import com.obsator.taxi.driver.gcm.GcmIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

/** What the tests share: the dispatch stand-in on a free port, a logged-in driver, pushes, and waiting for answers. */
public final class TestRig {

    /** Starts the stand-in with its seed, points the app at it, and gives the tones a length, as a device's codec would. */
    public static DispatchServer startServer() throws IOException {
        // Port 0 lets the system pick a free port. The seed path is relative to the working
        // directory.
        DispatchServer server = DispatchServer.start(Paths.get("stubs/dispatch-server/seed.txt"), 0);
        // Set on every start, since the port changes each time.
        RestClient.BASE_URL = "http://localhost:" + server.port() + "/";
        // Gives every media source a 300 ms length and no preparation delay. Without a provider,
        // setting a data source fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        return server;
    }

    public static void logIn(String id, String fullName, String email, String password) {
        // addUser replaces any stored driver. The empty last value is the photo.
        new SQLiteHandler(app()).addUser(id, fullName, email, password, "");
        new SessionManager(app()).setLogin(true);
    }

    /** Delivers an order push as GCM does: the RECEIVE broadcast, then the service that the receiver starts. */
    public static void push(String apiType, String idOrders) {
        // Plain-number price and distance, which the request dialog formats.
        push(apiType, idOrders, "25000", "2.4");
    }

    public static void push(String apiType, String idOrders, String price, String distanceFar) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("api_type", apiType).putExtra("full_name", "Ani Wijaya").putExtra("phone", "081234567890")
                .putExtra("location_detail", "Jl. Thamrin 1, Jakarta").putExtra("d_location_detail", "Monas, Jakarta")
                .putExtra("id_customers", "21").putExtra("latitude", "-6.1925").putExtra("longitude", "106.8230")
                .putExtra("d_latitude", "-6.1754").putExtra("d_longitude", "106.8272")
                .putExtra("distance_far", distanceFar).putExtra("price", price).putExtra("id_orders", idOrders).putExtra("photo", "");
        // Clears earlier starts so the next read returns the service this broadcast started.
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(push);
        // The receiver runs on the main looper, so it must run before the started service is read.
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        // handleIntent runs on this thread, so the push is fully handled when push returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        idle();
    }

    /** Runs the main thread until the condition holds, as the server's answers come back there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 s of wall time. Answers arrive from other threads and are
        // posted to the main looper, which idle runs.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void idle() {
        // Runs only tasks due now. Delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
