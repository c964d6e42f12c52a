/*
 * Shows the splash image and ends at once, without navigating, on a device that RootUtils reports
 * as rooted. Otherwise it waits three seconds on a background thread, then opens HomePager if the
 * stored remember flag is set, or LoginActivity if not. The default shared preferences are held in
 * a public static field that is reassigned on every onCreate.
 */
package com.velralin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.velralin.home.HomePager;
import com.velralin.util.Pref;
import com.velralin.util.RootUtils;
import com.google.android.material.navigation.NavigationView;

public class DefaultSplashScreenActivity extends AppConstants implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    String str_URL = "";

    public static SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_activity);
        AppCompatImageView splash_layout = findViewById(R.id.splash_layout);
        splash_layout.setBackgroundResource(R.mipmap.splash_screen_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        try {

            // getStringExtra returns null rather than throwing when the "url" extra is absent, so
            // str_URL can be null here.
            str_URL = getIntent().getStringExtra("url");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // On a rooted device the activity just shows a toast and finishes, so no later screen is
        // ever opened.
        if (RootUtils.isDeviceRooted()) {
            Toast.makeText(this, "This app is not supported to Rooted Device", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            splashIntent();
        }

    }

    /**
     * Runs the delay on a new thread so the three-second sleep does not block the UI thread, then
     * picks the next screen from Pref's remember flag.
     */
    public void splashIntent() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    // Checking after the sleep stops navigation when the activity was closed
                    // during the wait, for example by a back press.
                    if (isFinishing() || isDestroyed())
                        return;
                    if (Pref.getIn().getRemember()) {
                        Intent i = new Intent(DefaultSplashScreenActivity.this, HomePager.class);
                        i.putExtra("from", "");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                        finish();
                    } else {
                        Intent i = new Intent(DefaultSplashScreenActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                        finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
