/*
 * Holds one order as thirteen strings, set once in the constructor and only read afterwards.
 * Coordinates, distance and price stay text, exactly as the server or the database gave them.
 */
package com.obsator.taxi.driver.obj;

/**
 * An order as the driver sees it: stored in the pending-orders table and, as JSON, by StateManager.
 */
public class CostumerData {
    private String full_name, phone, location_detail, dlocation_detail, id_customers, latitude, longitude,
            dlatitude, dlongitude, dist, price, id_orders, photo;

    /**
     * The parameter order is shared with SQLiteHandler's ORDER_COLUMNS, its f[0]..f[12] read,
     * addOrder's field array and HistoryActivity's mapping from DriverJob; reordering here means
     * reordering all of them. The d-prefixed values are the second point, which RideActivity shows
     * as the destination.
     */
    public CostumerData(String full_name, String phone, String location_detail, String dlocation_detail,
            String id_customers, String latitude, String longitude, String dlatitude, String dlongitude,
            String dist, String price, String id_orders, String photo) {
        this.full_name = full_name;
        this.phone = phone;
        this.location_detail = location_detail;
        this.dlocation_detail = dlocation_detail;
        this.id_customers = id_customers;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dlatitude = dlatitude;
        this.dlongitude = dlongitude;
        this.dist = dist;
        this.price = price;
        this.id_orders = id_orders;
        this.photo = photo;
    }

    public String getFull_name() { return full_name; }
    public String getPhone() { return phone; }
    public String getLocation_detail() { return location_detail; }
    public String getDlocation_detail() { return dlocation_detail; }
    public String getId_customers() { return id_customers; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getDlatitude() { return dlatitude; }
    public String getDlongitude() { return dlongitude; }
    public String getDist() { return dist; }
    public String getPrice() { return price; }
    public String getId_orders() { return id_orders; }
    public String getPhoto() { return photo; }
}
