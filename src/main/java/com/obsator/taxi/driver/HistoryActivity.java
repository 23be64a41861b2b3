package com.obsator.taxi.driver;

import android.support.v7.app.AppCompatActivity;

public class HistoryActivity extends AppCompatActivity {
}
