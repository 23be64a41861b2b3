/*
 * Declares no constructor or setters: Gson creates instances and sets the private fields by
 * reflection, matching each JSON key to a field name exactly, so renaming a field stops that key
 * from being read. A key absent from the JSON leaves its field null. HistoryActivity parses its
 * history items into this type.
 */
package com.obsator.taxi.driver.obj;

/** The driver's current order, as checkOrder's "items" gives it (parsed with Gson). */
public class DriverJob {
    private String status_orders, nama_customers, telephone_customers, location_detail, d_location_detail,
            id_customers, latitude, longitude, d_latitude, d_longitude, distance_far, price, id, photo;

    public String getStatusOrders() { return status_orders; }
    public String getNamaCustomers() { return nama_customers; }
    public String getTelephoneCustomers() { return telephone_customers; }
    public String getLocationDetail() { return location_detail; }
    public String getDLocationDetail() { return d_location_detail; }
    public String getIdCustomers() { return id_customers; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getDLatitude() { return d_latitude; }
    public String getDLongitude() { return d_longitude; }
    public String getDistanceFar() { return distance_far; }
    public String getPrice() { return price; }
    public String getId() { return id; }
    public String getPhoto() { return photo; }
}
