/*
 * Binds CostumerData orders to item_order rows; HistoryActivity hands it the list that it fills
 * from the server.
 */
package com.obsator.taxi.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsator.taxi.driver.R;
import com.obsator.taxi.driver.obj.CostumerData;

import java.util.ArrayList;

/** Order rows: the customer's name, the pick-up and the price. */
public class OrderAdapter extends ArrayAdapter<CostumerData> {

    public OrderAdapter(Context context, ArrayList<CostumerData> orders) {
        super(context, R.layout.item_order, orders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the ListView passes back and inflates item_order only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order, parent, false);
        }
        // All three views are set each time, so a recycled row shows only this order. The price
        // String is set as text, not as a resource id.
        CostumerData order = getItem(position);
        ((TextView) convertView.findViewById(R.id.client_name)).setText(order.getFull_name());
        ((TextView) convertView.findViewById(R.id.txt_alamat)).setText(order.getLocation_detail());
        ((TextView) convertView.findViewById(R.id.txt_price)).setText(order.getPrice());
        return convertView;
    }
}
