/*
 * Tests LocationService together with home's map. openHome builds HomeActivity, takes the
 * LocationService intent it started and creates that service directly, then captures home's
 * GoogleMap. A simulated GPS fix is turned into a marker, the camera target and two address lines
 * through the service's geocoder. With both location providers off, home offers the location
 * settings. The status dot's colour follows connectivity broadcasts.
 */
package com.obsator.taxi.driver.service;

import static com.obsator.taxi.driver.TestRig.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obsator.taxi.driver.HomeActivity;
import com.obsator.taxi.driver.R;
import com.obsator.taxi.driver.TestRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.Locale;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private DispatchServer server;
    /**
     * Set by openHome, which every test calls before using these fields.
     */
    private HomeActivity home;
    private GoogleMap map;
    private LocationService service;

    @Before
    public void startServer() throws Exception {
        server = TestRig.startServer();
        TestRig.logIn("7", "Budi Santoso", "budi@taksi.id", "rahasia");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens home and runs the service it starts, as the system would. */
    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Only create() is run, which is where the service starts its location and network work.
        service = Robolectric.buildService(LocationService.class, started).create().get();
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void aFixWithItsAddressPutsTheTaxiAndCameraOnItAndTheGoButtonAgain() {
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Jl. Medan Merdeka");
        address.setSubLocality("Gambir");
        address.setSubAdminArea("Jakarta Pusat");
        address.setAdminArea("DKI Jakarta");
        openHome();
        // The service's own geocoder is stubbed so any lookup returns this one address.
        shadowOf(service.geocoder).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.1754);
        fix.setLongitude(106.8272);
        // Delivers the fix to listeners registered with the LocationManager.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestRig.idle();
        assertEquals(-6.1754, map.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(106.8272, map.getCameraPosition().target.longitude, 1e-9);
        // Street and sub-locality form the first line, and sub-admin and admin area the second,
        // each joined with ", ".
        assertEquals("Jl. Medan Merdeka, Gambir", text(R.id.txt_alamat));
        assertEquals("Jakarta Pusat, DKI Jakarta", text(R.id.txt_kota));

        map.clear();
        // After the map is cleared, the go button redraws one marker at the last fix and zooms to
        // 15.
        home.findViewById(R.id.icon_go).performClick();
        assertEquals(1, map.markers.size());
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void withBothProvidersOffHomeOffersTheLocationSettings() {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both GPS and network providers off, home shows a dialog with the location-settings
        // message.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openHome();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.dialog_gps_mess), message.getText().toString());
    }

    @Test
    public void theStatusDotFollowsTheNetwork() {
        openHome();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network turns the dot green; with no active network, the next
        // broadcast turns it red.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestRig.idle();
        // The drawable's source resource id identifies the colour shown.
        assertEquals(R.drawable.circle_green, shadowOf(home.findViewById(R.id.status).getBackground()).getCreatedFromResId());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestRig.idle();
        assertEquals(R.drawable.circle_red, shadowOf(home.findViewById(R.id.status).getBackground()).getCreatedFromResId());
    }
}
