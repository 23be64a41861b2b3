/*
 * One device position with its address parts, all as text. LocationService writes lat and lng with
 * String.valueOf of the fix's doubles, and leaves the four address parts empty when geocoding
 * finds nothing or fails.
 */
package com.obsator.taxi.driver.obj;

/** The device's last fix and its address parts, as SQLiteHandler stores it. */
public class DeviceLocation {
    private String lat, lng, jalan, kecamatan, kabupaten, provinsi;

    public DeviceLocation(String lat, String lng, String jalan, String kecamatan, String kabupaten, String provinsi) {
        this.lat = lat;
        this.lng = lng;
        this.jalan = jalan;
        this.kecamatan = kecamatan;
        this.kabupaten = kabupaten;
        this.provinsi = provinsi;
    }

    public String getLat() { return lat; }
    public String getLng() { return lng; }
    public String getJalan() { return jalan; }
    public String getKecamatan() { return kecamatan; }
    public String getKabupaten() { return kabupaten; }
    public String getProvinsi() { return provinsi; }
}
