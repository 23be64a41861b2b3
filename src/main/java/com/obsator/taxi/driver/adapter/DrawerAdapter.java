/*
 * Binds DrawerItem rows to the item_drawer layout for the navigation drawer's list.
 */
package com.obsator.taxi.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsator.taxi.driver.R;
import com.obsator.taxi.driver.obj.DrawerItem;

import java.util.ArrayList;

/** The drawer menu's rows: an icon and a title each. */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        super(context, R.layout.item_drawer, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row scrolled out of view comes back as convertView and is reused. The layout is
        // inflated only when there is none, with attachToRoot false because the ListView attaches
        // it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawer, parent, false);
        }
        // Icon and title are both set on every call, so a reused row never keeps the previous
        // item's content.
        DrawerItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        return convertView;
    }
}
