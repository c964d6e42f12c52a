/*
 * Shows a splash image, then after a short wait opens the home screen, or just closes if the
 * device is found to be rooted. If Pref shows registration has not been sent yet, it is sent 2
 * seconds after the screen opens.
 */
package com.velralin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.AppCompatImageView;

import com.velralin.home.HomePager;
import com.velralin.util.Pref;
import com.velralin.util.RootUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class LoginSplash extends AppConstants {

    AppCompatImageView splash_layout;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_activity);
        splash_layout = findViewById(R.id.splash_layout);
        intent = getIntent();
        // The saved splash image loads through Glide, and the bundled image shows until it is
        // ready.
        Glide.with(this)
                .load(Pref.getIn().getSplashscreen())
                .apply(new RequestOptions().placeholder(R.mipmap.splash_screen_main))
                .into(splash_layout);

        if (!Pref.getIn().isFCMCalled()) {
            // Posted on the main looper so the registration runs on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRegistrationToServer(getApplicationContext());
                }
            }, 2000);
        }
        // Sleeping runs on a worker thread so the UI stays responsive during the 3 second wait.
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    if (RootUtils.isDeviceRooted()) {
                        finish();
                    } else {
                        Intent intent = new Intent(LoginSplash.this, HomePager.class);
                        // The local intent shadows the field, so LoginSplash.this.intent is used
                        // to read "key" from the launching intent. It is false when the caller did
                        // not set it.
                        intent.putExtra("key", LoginSplash.this.intent.getBooleanExtra("key", false));
                        intent.putExtra("update", Pref.getIn().getNewversion_notice());
                        intent.putExtra("from", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                        finish();
                    }
                } catch (InterruptedException e) {
                    // If the thread is interrupted, nothing is opened and the screen stays.
                    e.printStackTrace();
                }
            }
        });
        // start a thread
        t1.start();
    }
}
