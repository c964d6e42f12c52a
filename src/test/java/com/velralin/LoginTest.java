/*
 * Robolectric tests for the dealer login screen, run against the auction server that ServerRule
 * supplies for each test. The static helper login fills the username and password fields of a
 * freshly set-up LoginActivity and clicks the login button. loggedIn then waits for the next
 * started activity, and the other test classes reuse both helpers to get a logged-in session. The
 * tests cover field checks made before any server call, the terms dialog, the forgot-password and
 * terms links, key renewal in RetrofitClient, and how failed calls end. State passes between steps
 * through Pref and through the server's call counter and market records.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;
import android.webkit.WebView;

import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.Pref;
import com.velralin.util.WebAct;

import auctionserver.AuctionServer;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Tests read the call counter and market records through this rule's server field, and
     * reassign the field after stopping and restarting the server.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Builds a new LoginActivity on every call. The field checks answer synchronously, since
     * alerts are read right after the click. The server call answers later, so callers must wait
     * for its effects.
     */
    static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_username)).setText(user);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Logs the dealer in through LoginActivity and waits for LoginSplash.
     */
    static Intent loggedIn(String user, String password) {
        // The activity itself is dropped. Only the activity that a successful login starts
        // matters, and it is polled for with a 10000 timeout.
        login(user, password);
        return TestSupport.nextStartedActivity(10000);
    }

    /**
     * An answer that adds each result to the list, a failure as "failure <result>".
     */
    static APIResponse into(List<String> answers) {
        // The callback only records strings, so a test can count answers to check that each call
        // was answered exactly once. Failures carry a prefix, so a test can tell them apart with
        // startsWith("failure").
        return new APIResponse() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailure(String result) {
                answers.add("failure " + result);
            }
        };
    }

    @Test
    public void loginChecksTheFieldsThenTheServerAndOpensTheSplash() {
        // Each empty field gets its own alert. The zero call count checked below shows that
        // neither attempt reached the server.
        login("", "Velra@123");
        assertEquals("Please enter username", TestSupport.alertText());
        login("dealer1", "");
        assertEquals("Please enter password", TestSupport.alertText());
        assertEquals(0, server.server.calls.get());

        // The server rejects a wrong password with an alert, and remember stays false, so a failed
        // login stores no session.
        login("dealer1", "wrong-password");
        TestSupport.await(() -> TestSupport.alertText().equals("Invalid user name or password"), 10000);
        assertFalse(Pref.getIn().getRemember());

        // On success, Pref holds the user name, dealer id 101 and the dealer name from the server
        // reply, and remember is set.
        Intent next = loggedIn("dealer1", "Velra@123");
        assertEquals(LoginSplash.class.getName(), next.getComponent().getClassName());
        assertTrue(Pref.getIn().getRemember());
        assertEquals("dealer1", Pref.getIn().getUser_name());
        assertEquals(101, Pref.getIn().getDealer_id());
        assertEquals("Arun Motors", Pref.getIn().getDealername());
    }

    @Test
    public void dealerAcceptsTheTermsAtLogin() {
        // At login, dealer2 gets the terms dialog before the splash can open. The test finds the
        // dialog through the web view inside it.
        login("dealer2", "Velra@234");
        Dialog terms = TestSupport.dialog(R.id.web_auctions_terms);
        WebView page = terms.findViewById(R.id.web_auctions_terms);
        assertEquals("http://localhost:8089/pages/terms", shadowOf(page).getLastLoadedUrl());
        // Two history entries are pushed so the web view has a page to go back to. A non-back key
        // must not go back, while the back key steps the page back once and leaves the dialog
        // open.
        shadowOf(page).pushEntryToHistory("http://localhost:8089/pages/terms");
        shadowOf(page).pushEntryToHistory("http://localhost:8089/pages/terms/privacy");
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(terms.isShowing());

        // Agreeing without ticking the checkbox only shows a toast and leaves remember unset.
        terms.findViewById(R.id.btn_terms_agree).performClick();
        assertEquals("Please Agree to VelraLin Auction Terms", ShadowToast.getTextOfLatestToast());
        assertFalse(Pref.getIn().getRemember());

        ((CheckBox) terms.findViewById(R.id.cb_auctions_terms)).setChecked(true);
        // With the box ticked, the server records user, terms id and status as one string, the
        // splash opens and remember is set.
        terms.findViewById(R.id.btn_terms_agree).performClick();
        Intent next = TestSupport.nextStartedActivity(10000);
        assertEquals(LoginSplash.class.getName(), next.getComponent().getClassName());
        assertTrue(server.server.market.records.contains("dealer2 terms TC2026 Agreed"));
        assertTrue(Pref.getIn().getRemember());
    }

    @Test
    public void forgotPasswordAndTheTermsPagesOpenTheirAddresses() throws Exception {
        // Each link click is read back from the shadow's queue of started activities, in click
        // order.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_psw).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(Registration_Activity.class.getName(), forgot.getComponent().getClassName());
        // The forgot-password intent is fed into a Registration_Activity so the test can check the
        // address its web view loads.
        Registration_Activity registration = Robolectric.buildActivity(Registration_Activity.class, forgot).setup().get();
        assertEquals("https://www.portal.example/mob/forgot_password/andriod/velralin/",
                shadowOf((WebView) registration.findViewById(R.id.api_webView)).getLastLoadedUrl());
        // The page's JavaScript bridge is reached by reflection, the way a page script would call
        // it, and runs on TestSupport's bridge thread. A first argument of "200" with a message
        // makes the screen show a success dialog holding that message.
        Object bridge = shadowOf((WebView) registration.findViewById(R.id.api_webView)).getJavascriptInterface("AndroidFunction");
        TestSupport.onBridgeThread(() -> bridge.getClass().getMethod("openAndroidDialog", String.class, String.class)
                .invoke(bridge, "200", "Your new password has been sent"));
        assertEquals("Your new password has been sent",
                ((TextView) TestSupport.dialog(R.id.tv_success_msg).findViewById(R.id.tv_success_msg)).getText().toString());

        // The terms link opens WebAct with a title extra, and the web view that WebAct sets up
        // loads the terms address.
        activity.findViewById(R.id.tv_tnc_click).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAct.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms and Conditions", terms.getStringExtra("webTitle"));
        WebAct page = Robolectric.buildActivity(WebAct.class, terms).setup().get();
        assertEquals("https://www.auction-portal.example/mob/bjterms/app/",
                shadowOf((WebView) page.findViewById(R.id.webview_act)).getLastLoadedUrl());

        // Privacy uses the same screen. Here only the title and url extras are checked, and no
        // activity is started.
        activity.findViewById(R.id.tv_privacy_click).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("Privacy Policy", privacy.getStringExtra("webTitle"));
        assertEquals("https://www.auction-portal.example/mob/bjterms/privacy", privacy.getStringExtra("webUrl"));
    }

    @Test
    public void anEndedSessionGetsANewKeyAndTheCallIsAnsweredOnce() {
        // The stored Dyn_key is kept before the server ends every session of dealer1, so the key
        // Pref holds is now stale.
        loggedIn("dealer1", "Velra@123");
        String oldKey = Pref.getIn().getDyn_key();
        server.server.market.endSessions("dealer1");

        List<String> answers = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("action", "submituseragreement");
        params.put("tc_id", "TC2026");
        params.put("tc_status", "Agreed");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // doBackProcess has to get past the ended session on its own, and its callback must still
        // fire exactly once.
        RetrofitClient.getInstance().doBackProcess(activity, params, "online", into(answers));
        TestSupport.await(() -> !answers.isEmpty(), 10000);
        // The test waits for exactly one server record before checking the answer count. Both
        // checks would fail if the agreement were answered or recorded twice.
        TestSupport.await(() -> server.server.market.records.size() == 1, 2000);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).contains("\"details\":\"ok\""));
        // A different Dyn_key in Pref shows that the renewed key was stored.
        assertFalse(oldKey.equals(Pref.getIn().getDyn_key()));
    }

    @Test
    @Config(qualifiers = "xlarge-xhdpi")
    public void loginSendsTheScreenDensity() {
        // The xhdpi qualifier set by the Config annotation must come back from getScreenDensity as
        // the bucket name.
        assertEquals("xhdpi", Robolectric.buildActivity(LoginActivity.class).setup().get().getScreenDensity());
    }

    @Test
    public void failedCallsCloseTheirProgressAndKeepTheCertificatePin() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        APIResponse answer = into(answers);
        Map<String, String> params = new HashMap<>();
        params.put("action", "submiterror");
        params.put("err_page", "login");

        // Even with an unparsable certificate pin in Pref, the call succeeds against the test
        // server.
        Pref.getIn().setCrt("not-a-pin");
        RetrofitClient.getInstance().doBackProcess(activity, new HashMap<>(params), "", answer);
        TestSupport.await(() -> answers.size() == 1, 10000);
        assertTrue(answers.get(0).contains("\"details\":\"ok\""));

        // The test server is stopped and TestSupport.unavailable takes its place, so the next call
        // fails. The failure must reach the callback, and the progress dialog must be closed.
        server.server.stop();
        HttpServer busy = TestSupport.unavailable();
        try {
            RetrofitClient.getInstance().doBackProcess(activity, new HashMap<>(params), "", answer);
            TestSupport.await(() -> answers.size() == 2, 10000);
            assertTrue(answers.get(1).startsWith("failure"));
            // A short idle lets a dismissal posted to the main looper run before the dialog is
            // checked.
            TestSupport.idle(500);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopped in finally, so later steps run with no server on the port even if an
            // assertion fails.
            busy.stop(0);
        }

        // With a well-formed pin stored and no server listening, the call ends in the
        // connection-failure toast. The stored pin must be left unchanged.
        String pin = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
        Pref.getIn().setCrt(pin);
        RetrofitClient.getInstance().doBackProcess(activity, new HashMap<>(params), "", answer);
        TestSupport.await(() -> "Oops! Connection Failure".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(pin, Pref.getIn().getCrt());
        // Restarts the server and puts it back into the rule, so the rule holds a running server
        // again.
        server.server = AuctionServer.start(AuctionServer.PORT);
    }
}
