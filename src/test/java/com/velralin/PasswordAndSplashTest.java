/*
 * Robolectric tests for the splash screen that follows login and for the change-password screen.
 * The splash test gives FCMMessaging a token before login, then checks that the splash sends it to
 * the server for this device and that a later token replaces it. The password tests follow a
 * dealer whose login asks for a new password through ChangePwdActivity. They also check the
 * screen's field rules, which come from its intent and are checked without a server call.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralin.home.HomePager;
import com.velralin.notifications.FCMMessaging;
import com.velralin.util.Pref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PasswordAndSplashTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void splashRegistersThePushTokenAndOpensHome() {
        // The token arrives before login, and the server must hold it once the splash has run.
        FCMMessaging messaging = Robolectric.buildService(FCMMessaging.class).create().get();
        messaging.onNewToken("token-1");
        Intent splash = LoginTest.loggedIn("dealer1", "Velra@123");

        LoginSplash activity = Robolectric.buildActivity(LoginSplash.class, splash).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.splash_layout)).getDrawable());
        // The splash moves on to HomePager within the wait, and marks the registration as done in
        // Pref.
        Intent home = TestSupport.nextStartedActivity(8000);
        assertEquals(HomePager.class.getName(), home.getComponent().getClassName());
        assertTrue(Pref.getIn().isFCMCalled());
        // The server keys push tokens by dealer and device, so the device id stored in Pref is
        // used to look the token up.
        String device = Pref.getIn().getDeviceId();
        assertEquals("token-1", server.server.market.pushToken("dealer1", device));

        // A token that arrives after login must reach the server without another splash.
        messaging.onNewToken("token-2");
        TestSupport.await(() -> "token-2".equals(server.server.market.pushToken("dealer1", device)), 8000);
    }

    /**
     * Fills all three fields. Error views are read right after this without any click, so the
     * screen's checks run as the text changes.
     */
    static void type(ChangePwdActivity activity, String old, String password, String confirm) {
        ((TextView) activity.findViewById(R.id.et_old_pwd)).setText(old);
        ((TextView) activity.findViewById(R.id.et_new_pwd)).setText(password);
        ((TextView) activity.findViewById(R.id.et_cnf_psw)).setText(confirm);
    }

    @Test
    public void dealerWhoseDataAsksForItChangesThePasswordAndLogsInWithTheNewOne() {
        // dealer3's login answers with a dialog asking for a new password. Its OK opens
        // ChangePwdActivity with ga set to login and a minimum length of 8.
        LoginTest.login("dealer3", "Velra@345");
        Dialog change = TestSupport.dialog(R.id.btn_ok);
        change.findViewById(R.id.btn_ok).performClick();
        Intent intent = TestSupport.nextStartedActivity(2000);
        assertEquals(ChangePwdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("login", intent.getStringExtra("ga"));
        assertEquals("8", intent.getStringExtra("min"));

        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        // The server rejects a wrong old password with an alert, and the same screen is reused for
        // the retry.
        type(activity, "not-my-password", "Newpass@1", "Newpass@1");
        activity.findViewById(R.id.btn_continue).performClick();
        TestSupport.await(() -> TestSupport.alertText().equals("Your old password is incorrect"), 10000);

        type(activity, "Velra@345", "Newpass@1", "Newpass@1");
        activity.findViewById(R.id.btn_continue).performClick();
        TestSupport.await(() -> TestSupport.alertText().startsWith("Your password has been changed"), 10000);
        // Confirming the success alert returns to LoginActivity, and the new password must then
        // log in.
        TestSupport.dialog(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStartedActivity(2000).getComponent().getClassName());

        Intent next = LoginTest.loggedIn("dealer3", "Newpass@1");
        assertEquals(LoginSplash.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newPasswordChecks() {
        // The intent supplies the rules: a regex needing a letter, a digit and one of !@#$, using
        // only those characters, with a minimum of 8 and a maximum of 16.
        Intent intent = new Intent().putExtra("validate_string", "(?=.*[A-Za-z])(?=.*[0-9])(?=.*[!@#$])[A-Za-z0-9!@#$]+")
                .putExtra("ga", "login").putExtra("min", "8").putExtra("max", "16");
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        TextView error = activity.findViewById(R.id.tv_new_pwd_error);
        TextView confirmError = activity.findViewById(R.id.tv_cnf_new_pwd_error);

        // Each bad value shows one message: 4 characters is too short, ABCPD1234E gets the PAN
        // message, and a value with no special character gets the character rule.
        type(activity, "Velra@345", "Ab1!", "");
        assertEquals("Password must be at least 8 characters", error.getText().toString());
        type(activity, "Velra@345", "ABCPD1234E", "");
        assertEquals("Password must be different from PAN", error.getText().toString());
        type(activity, "Velra@345", "abcdefgh1", "");
        assertEquals("Password must contain at least one alphabet, one number, and one special character (only !@#$)",
                error.getText().toString());

        // A valid new password hides its error. A differing confirmation keeps the mismatch
        // message, and continue only toasts it, which the zero server call count confirms.
        type(activity, "Velra@345", "Newpass@1", "Newpass@2");
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Passwords do not match", confirmError.getText().toString());
        activity.findViewById(R.id.btn_continue).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.server.calls.get());

        type(activity, "Velra@345", "Newpass@1", "Newpass@1");
        assertEquals(View.GONE, confirmError.getVisibility());
    }
}
