package com.prinelia.agency.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. Each one is kept in ActivityManager while it lives, so a restart can
 * finish them all.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }
}
