/*
 * Sets up process-wide state when the app starts: onCreate keeps the application context in a
 * static field for other classes, tags crash reports with the dealer name read from Pref, and
 * turns on Crashlytics collection before asking the runtime to collect garbage.
 */
package com.velralin;

import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.velralin.util.Pref;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class App_cte extends MultiDexApplication {
    public static Context appctx;
    public static String TAG = "Application Base";
    public static int firebaseDBCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // appctx stays null until onCreate runs, so static readers must not use it earlier.
        appctx = getApplicationContext();
        FirebaseCrashlytics.getInstance().setUserId(Pref.getIn().getDealername());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder1.build());
        freeMemory();
    }
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
        System.gc();
    }
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
