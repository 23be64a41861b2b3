/*
 * Shows the accepted order's customer, phone, pick-up, destination and price, read once from
 * StateManager when the screen is created.
 */
package com.obsator.taxi.driver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obsator.taxi.driver.db.StateManager;
import com.obsator.taxi.driver.obj.CostumerData;

/** The trip on the way: the order HomeActivity stored when it was accepted. */
public class RideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride);
        CostumerData order = new StateManager(this).getDataCostumer();
        ((TextView) findViewById(R.id.client_name)).setText(order.getFull_name());
        ((TextView) findViewById(R.id.txt_phone)).setText(order.getPhone());
        ((TextView) findViewById(R.id.txt_alamat)).setText(order.getLocation_detail());
        ((TextView) findViewById(R.id.txt_destination)).setText(order.getDlocation_detail());
        ((TextView) findViewById(R.id.txt_price)).setText(order.getPrice());
    }
}
