/*
 * Robolectric tests that the manifest's application starts with Firebase and Crashlytics ready,
 * and that the launcher activity opens login or home depending on whether the dealer is remembered
 * in Pref. startFromLauncher builds whatever activity the package's launch intent names and
 * returns the next activity that activity starts, waiting up to six seconds for it.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velralin.home.HomePager;
import com.velralin.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAsTheManifestApplicationWithCrashlytics() {
        App_cte app = (App_cte) RuntimeEnvironment.getApplication();
        // The application object must have stored itself in App_cte.appctx, which helpers such as
        // SpUtil read.
        assertSame(app, App_cte.appctx);
        assertNotNull(FirebaseApp.getInstance());
        assertNotNull(FirebaseCrashlytics.getInstance());
    }

    @Test
    public void launcherOpensLoginWhenTheDealerIsNotRemembered() throws Exception {
        assertEquals(LoginActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void launcherOpensHomeWhenTheDealerIsRemembered() throws Exception {
        // Set before launching so the launcher sees the remembered flag; AppTestRunner clears Pref
        // after each test.
        Pref.getIn().setRemember(true);
        Intent home = startFromLauncher();
        assertEquals(HomePager.class.getName(), home.getComponent().getClassName());
        assertEquals("", home.getStringExtra("from"));
        // Builds home from the launcher's own intent to check that it sets up with its pager.
        HomePager homePager = Robolectric.buildActivity(HomePager.class, home).setup().get();
        assertNotNull(homePager.findViewById(R.id.viewpager));
    }

    /**
     * Starts the activity that the manifest names as the launcher and returns the one it opens.
     */
    static Intent startFromLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velralin");
        // The launcher class is read from the manifest at run time, so the test never names it.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup();
        return TestSupport.nextStartedActivity(6000);
    }
}
