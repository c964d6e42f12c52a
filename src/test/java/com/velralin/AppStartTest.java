package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velralin.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAsTheManifestApplicationWithCrashlytics() {
        App_cte app = (App_cte) RuntimeEnvironment.getApplication();
        assertSame(app, App_cte.appctx);
        assertNotNull(FirebaseApp.getInstance());
        assertNotNull(FirebaseCrashlytics.getInstance());
    }

    @Test
    public void prefLiteralSettersMeetTheIndexGetters() {
        Pref pref = Pref.getIn();
        pref.setUpdate_version("1");
        pref.setNewversion_notice("2");
        pref.setVelralin_helpline1("5550199991");
        pref.setVelralin_helpline2("5550199992");
        pref.setDealership_details_url("http://localhost/dealer");
        assertEquals("1", pref.getUpdate_version());
        assertEquals("2", pref.getNewversion_notice());
        assertEquals("5550199991", pref.getVelralin_helpline1());
        assertEquals("5550199992", pref.getVelralin_helpline2());
        assertEquals("http://localhost/dealer", pref.getDealership_details_url());
    }
}
