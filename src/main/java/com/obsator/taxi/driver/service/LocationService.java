/*
 * Runs as a started service that, in onCreate, registers for GPS and network location updates and
 * for connectivity changes, and removes both in onDestroy. Each fix is reverse-geocoded to one
 * address, written to SQLiteHandler as the single device location, then announced. Listeners read
 * the stored row, since the broadcast carries no position. Connectivity changes are re-announced
 * with a boolean extra.
 */
package com.obsator.taxi.driver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.obj.DeviceLocation;

import java.io.IOException;
import java.util.List;

/**
 * Started with the home screen: stores each location fix, with its address, as the device location
 * and announces it with "locationhome"; announces each change of the network with "statusconn".
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager locationManager;
    private SQLiteHandler db;
    Geocoder geocoder;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The active network is read fresh rather than taken from the broadcast; with no
            // active network, "connected" is false.
            NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // setPackage limits delivery to receivers in this app.
            sendBroadcast(new Intent("statusconn").setPackage(getPackageName())
                    .putExtra("connected", network != null && network.isConnected()));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        db = new SQLiteHandler(this);
        geocoder = new Geocoder(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Asks each provider for updates no closer than 10000 ms and 10 m apart. Both feed this
        // listener, so the latest fix from either overwrites the stored location.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate before super.onDestroy; a receiver left
        // registered would leak with the service.
        locationManager.removeUpdates(this);
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        String jalan = "", kecamatan = "", kabupaten = "", provinsi = "";
        try {
            // Asks for a single result, and only the first address is used.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                jalan = orEmpty(address.getThoroughfare());
                kecamatan = orEmpty(address.getSubLocality());
                // kabupaten falls back to the locality when the sub-admin area is missing, so an
                // address with only a city name gives that city.
                kabupaten = orEmpty(address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getLocality());
                provinsi = orEmpty(address.getAdminArea());
            }
        } catch (IOException e) {
            Log.d("TAKSI", "geocoder: " + e.getLocalizedMessage());
        }
        // Also runs after an IOException, so a failed lookup still stores the fix, with empty
        // address parts.
        db.setDeviceLocation(new DeviceLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                jalan, kecamatan, kabupaten, provinsi));
        sendBroadcast(new Intent("locationhome").setPackage(getPackageName()));
    }

    private static String orEmpty(String part) {
        return part == null ? "" : part;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: clients only start and stop it.
        return null;
    }
}
