/*
 * Main screen: it inflates activity_start, keeps the display on through StartupHelper and installs
 * the toolbar, titled with the app name, as the action bar.
 */
package com.obriria.nightlamppro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import helpers.StartupHelper;

/**
 * The main screen, opened once the policy is accepted.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Created only for its effect on this activity's window; the instance is not kept.
        new StartupHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
    }
}
