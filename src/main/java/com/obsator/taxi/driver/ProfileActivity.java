/*
 * Fills the profile screen from the driver row stored at login, reading the database once in
 * onCreate.
 */
package com.obsator.taxi.driver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.obj.Driver;
import com.squareup.picasso.Picasso;

/** The stored driver: name, email and photo. */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Driver driver = new SQLiteHandler(this).getUserDetails();
        ((TextView) findViewById(R.id.nama)).setText(driver.getFullName());
        ((TextView) findViewById(R.id.txt_email)).setText(driver.getEmail());
        // getPhoto() is not null here, because SQLiteHandler turns null columns and a missing row
        // into empty strings. With no photo the avatar keeps its layout image; otherwise Picasso
        // loads the URL and shows the placeholder meanwhile.
        if (!driver.getPhoto().isEmpty()) {
            Picasso.with(this).load(driver.getPhoto()).placeholder(R.drawable.default_avatar_circle)
                    .into((ImageView) findViewById(R.id.avatar));
        }
    }
}
