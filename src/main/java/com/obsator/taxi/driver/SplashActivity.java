package com.obsator.taxi.driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obsator.taxi.driver.db.SessionManager;

/** The launcher: a logged-in driver goes home, any other to the login screen. */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set, because this screen only routes.
        boolean loggedIn = new SessionManager(this).isLoggedIn();
        startActivity(new Intent(this, loggedIn ? HomeActivity.class : AuthActivity.class));
        // Finishing means Back from the next screen leaves the app instead of landing here.
        finish();
    }
}
