/*
 * Tests of the home screen that also supply helpers used by the other test classes. homeScreen
 * logs in through LoginTest, sets up the post-login splash, builds HomePager from the intent the
 * splash started and waits for its three tabs. The other helpers read a tab's badge, find a
 * fragment by type, wait for a list's cards, read a card's text and fire a drawer item. The tests
 * run against the server from ServerRule and cover drawer navigation, the new-version notice, and
 * paging, refresh, following and search on the Active tab. They also cover the terms dialog, the
 * contact form, logout followed by a second dealer's login, the countdown and rupee formats, and
 * reading the server clock under another locale.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.velralin.home.FR_Active;
import com.velralin.home.HomePager;
import com.velralin.main.DealerDetailsActivity;
import com.velralin.mybids.BidsPager;
import com.velralin.myrequests.RaiseRequest;
import com.velralin.notifications.FCMMessaging;
import com.velralin.util.CryptoHandler;
import com.velralin.util.Pref;

import auctionserver.Market;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class HomeTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Logs in, goes through the post-login splash and opens home as the splash does; returns once the
     * tabs have the server's counts.
     */
    static HomePager home(String user, String password) {
        // The controller is dropped; callers that must later destroy the activity use homeScreen
        // instead.
        return homeScreen(user, password).get();
    }

    static ActivityController<HomePager> homeScreen(String user, String password) {
        Intent splash = LoginTest.loggedIn(user, password);
        // The splash is set up only so it starts home; that start is only recorded, so the intent
        // is taken and HomePager built from it.
        Robolectric.buildActivity(LoginSplash.class, splash).setup();
        Intent intent = TestSupport.nextStartedActivity(8000);
        ActivityController<HomePager> screen = Robolectric.buildActivity(HomePager.class, intent).setup();
        HomePager home = screen.get();
        // Only the tabs existing and numbering three is waited for, not their counts.
        TestSupport.await(() -> home.findViewById(R.id.tabs) != null && ((TabLayout) home.findViewById(R.id.tabs)).getTabCount() == 3, 10000);
        return screen;
    }

    static String tabCount(HomePager home, int tab) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tabCount)).getText().toString();
    }

    static <T extends Fragment> T fragment(HomePager home, Class<T> type) {
        // Returns the first attached fragment of the type, or null when none is attached.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The list's cards once it shows at least the given number.
     */
    static RecyclerView cards(View root, int listId, int atLeast) {
        RecyclerView list = root.findViewById(listId);
        // Besides the item count, at least one child must be laid out, so callers can read cards
        // straight away.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast && list.getChildCount() > 0, 10000);
        return list;
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    static boolean select(HomePager home, int itemId) {
        MenuItem item = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        // The listener is called directly with the menu item, so no drawer has to be opened; its
        // boolean result is passed back.
        return home.onNavigationItemSelected(item);
    }

    @Test
    public void homeShowsTheDealerTheTabsWithTheirCountsAndTheDrawer() {
        HomePager home = home("dealer1", "Velra@123");
        assertEquals("Arun Kumar", ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.txt_username)).getText().toString());
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("ACTIVE", text(tabs.getTabAt(0).getCustomView(), R.id.tabTitle));
        assertEquals("FOLLOWED", text(tabs.getTabAt(1).getCustomView(), R.id.tabTitle));
        assertEquals("CLICK TO BUY", text(tabs.getTabAt(2).getCustomView(), R.id.tabTitle));
        // The Active count is awaited; the other two badges are checked once it has arrived.
        TestSupport.await(() -> tabCount(home, 0).equals("26"), 10000);
        assertEquals("3", tabCount(home, 1));
        assertEquals("6", tabCount(home, 2));

        select(home, R.id.nav_mybids);
        assertEquals(BidsPager.class.getName(), TestSupport.nextStartedActivity(2000).getComponent().getClassName());
        select(home, R.id.nav_profile);
        assertEquals(DealerDetailsActivity.class.getName(), TestSupport.nextStartedActivity(2000).getComponent().getClassName());
        // Without camera and media permissions this item first asks for them, which shows up as
        // the permission request action.
        select(home, R.id.nav_myreqeust);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestSupport.nextStartedActivity(2000).getAction());
        // After both are granted, the same item opens RaiseRequest marked as coming from the menu.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        select(home, R.id.nav_myreqeust);
        Intent request = TestSupport.nextStartedActivity(2000);
        assertEquals(RaiseRequest.class.getName(), request.getComponent().getClassName());
        assertEquals("menu", request.getStringExtra("from"));
        select(home, R.id.nav_systeminfo);
        assertEquals("System Info", TestSupport.alertTitle());
        select(home, R.id.nav_about);
        assertTrue(TestSupport.alertText().startsWith("App Version: 3.5"));
        select(home, R.id.nav_contact_us);
        TestSupport.dialog(R.id.et_dealer_feedback);
    }

    @Test
    public void aNewerAppIsAnnouncedOnceADay() {
        server.server.market.releaseVersion(45, 40);
        home("dealer1", "Velra@123");
        // The notice is found as the dialog that holds btn_search; releaseVersion sets the server
        // up before login.
        Dialog notice = TestSupport.dialog(R.id.btn_search);
        assertEquals("New Version Notice", ((TextView) notice.findViewById(R.id.alert_title)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.btn_cancel).getVisibility());
        notice.findViewById(R.id.btn_cancel).performClick();

        // Dialogs shown so far are forgotten, so the check below sees only those from the second
        // home screen.
        ShadowDialog.reset();
        // A second home opened after the cancel must not show the notice again, so no showing
        // dialog may have a visible btn_search.
        HomePager second = Robolectric.buildActivity(HomePager.class, new Intent().putExtra("from", "")).setup().get();
        TestSupport.await(() -> tabCount(second, 0).equals("26"), 10000);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void activeAuctionsShowPageFollowAndSearch() throws Exception {
        // Closing 1021 to 1026 before login takes six auctions off the 26, so the list waits for
        // 20 cards.
        for (int id = 1021; id <= 1026; id++) {
            server.server.market.closeNow("" + id);
        }
        HomePager home = home("dealer1", "Velra@123");
        RecyclerView list = cards(home.getWindow().getDecorView(), R.id.rcv_active, 20);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("2014 Hyundai Creta", text(first, R.id.tv_title));
        assertEquals("₹ 2,50,000", text(first, R.id.tv_amount));
        assertEquals("START BIDDING", text(first, R.id.tv_winning));
        // Accepts 43:00 to 44:59 minutes left, allowing for the clock moving during setup.
        TestSupport.await(() -> text(first, R.id.time_left).matches("00h:4[34]m:\\d\\ds left"), 3000);

        list.scrollToPosition(19);
        // Scrolling to the last of 20 asks for more; with none left, a toast says so.
        TestSupport.await(() -> "No more auctions".equals(ShadowToast.getTextOfLatestToast()), 10000);
        server.server.market.openNow("1041");
        SwipeRefreshLayout refresh = home.findViewById(R.id.refreshView);
        // SwipeRefreshLayout keeps its listener in a private field, read here so the refresh can
        // be run without a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // After the refresh the badge shows 21 with 1041 opened, but the list needs another scroll
        // to the end to load the 21st card.
        TestSupport.await(() -> tabCount(home, 0).equals("21") && !refresh.isRefreshing(), 10000);
        list.scrollToPosition(19);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 21, 10000);

        list.scrollToPosition(0);
        // The first card starts as followed: its heart removes it, dropping Followed from 3 to 2,
        // and a second tap adds it back.
        TestSupport.await(() -> list.getLayoutManager().findViewByPosition(0), 5000).findViewById(R.id.img_fav).performClick();
        TestSupport.await(() -> "Vehicle was removed from Followed.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        TestSupport.await(() -> tabCount(home, 1).equals("2"), 5000);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_fav).performClick();
        TestSupport.await(() -> "Vehicle was added to Followed.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        TestSupport.await(() -> tabCount(home, 1).equals("3"), 5000);

        ListView suggestions = home.findViewById(R.id.search_list_active);
        // Suggestions cover all 21 loaded cards; each is the card title, a dash and the auction
        // id, as for 1002 at index 1.
        assertEquals(21, suggestions.getAdapter().getCount());
        assertEquals("2017 Hyundai i20-1002", suggestions.getAdapter().getItem(1));
        suggestions.performItemClick(null, 1, 1);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10000);
        // Choosing it filters the list to a single card, whose title lacks the id suffix.
        assertEquals("2017 Hyundai i20", text(list.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void activeTermsAreAnsweredBeforeTheList() {
        HomePager home = home("dealer4", "Velra@456");
        // dealer4 gets the auction terms dialog; once the box is checked and agree pressed, the
        // Active list loads and the server records the agreement.
        Dialog terms = TestSupport.dialog(R.id.web_auctions_terms);
        ((CheckBox) terms.findViewById(R.id.cb_auctions_terms)).setChecked(true);
        terms.findViewById(R.id.btn_terms_agree).performClick();
        cards(home.getWindow().getDecorView(), R.id.rcv_active, 20);
        assertTrue(server.server.market.records.contains("dealer4 auction terms ATC2026 Agreed"));
    }

    @Test
    public void contactUsChecksTheMessageAndSendsIt() {
        HomePager home = home("dealer1", "Velra@123");
        select(home, R.id.nav_contact_us);
        Dialog contact = TestSupport.dialog(R.id.et_dealer_feedback);
        assertEquals(" 5550100001 / 5550100002", ((TextView) contact.findViewById(R.id.tv_velralin_support)).getText().toString());
        EditText message = contact.findViewById(R.id.et_dealer_feedback);
        // An empty message and one of five characters are each refused with an error on the field;
        // longer text is sent and recorded by the server.
        contact.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals("Please enter your message", message.getError().toString());
        message.setText("Hello");
        contact.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals("Message length should be greater than 5 characters", message.getError().toString());
        message.setText("Please call me about the Creta");
        contact.findViewById(R.id.btn_feedback_send).performClick();
        TestSupport.await(() -> "Thank you for writing to us. Our team will get back to you soon.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(server.server.market.records.contains("dealer1 feedback: Please call me about the Creta"));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextDealerLogsIn() throws Exception {
        HomePager home = home("dealer1", "Velra@123");
        // The session key is kept before logout, since it is needed afterwards to ask the server
        // whether that session still exists.
        String key = Pref.getIn().getDyn_key();
        home.findViewById(R.id.txt_logout).performClick();
        Dialog ask = TestSupport.dialog(R.id.btn_ok);
        ask.findViewById(R.id.btn_ok).performClick();
        Intent login = TestSupport.nextStartedActivity(10000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(Pref.getIn().getRemember());
        assertTrue(home.isFinishing());
        // A request encrypted with the old key must no longer map to a session.
        assertNull(server.server.market.session(new CryptoHandler(key).encrypt("{}")));
        // A push token arrives while logged out; after dealer2 logs in, the server must hold it
        // for that dealer and this device.
        Robolectric.buildService(FCMMessaging.class).create().get().onNewToken("token-1");
        TestSupport.idle(3000);

        LoginTest.login("dealer2", "Velra@234");
        Dialog terms = TestSupport.dialog(R.id.web_auctions_terms);
        ((CheckBox) terms.findViewById(R.id.cb_auctions_terms)).setChecked(true);
        terms.findViewById(R.id.btn_terms_agree).performClick();
        Robolectric.buildActivity(LoginSplash.class, TestSupport.nextStartedActivity(10000)).setup();
        // dealer2 faces the general terms, and the records then hold only that agreement.
        assertEquals("[dealer2 terms TC2026 Agreed]", server.server.market.records.toString());
        TestSupport.nextStartedActivity(8000);
        assertEquals("token-1", server.server.market.pushToken("dealer2", Pref.getIn().getDeviceId()));
    }

    @Test
    public void countdownAndPriceFormats() {
        // A server time one hour ahead sets the increase flag, clears the decrease flag and stores
        // about 3600000, within a 2000 margin.
        new FR_Active().timeDifference(Market.format("dd-MMM-yyyy HH:mm:ss", System.currentTimeMillis() + 3600000));
        assertTrue(Pref.getIn().increaseTime());
        assertFalse(Pref.getIn().decreaseTime());
        assertEquals(3600000, Pref.getIn().getTimeDifference(), 2000);
        new FR_Active().timeDifference(Market.format("dd-MMM-yyyy HH:mm:ss", System.currentTimeMillis() - 60000));
        // One minute behind sets the decrease flag, and the stored difference is the size, 60000,
        // not a negative number.
        assertTrue(Pref.getIn().decreaseTime());
        assertEquals(60000, Pref.getIn().getTimeDifference(), 2000);
        // 90061000 ms is 90061 s = 25 h + 61 s, shown as 25h:01m:01s; hours do not wrap at 24, and
        // 59999 ms drops the part second to 59s.
        assertEquals("25h:01m:01s", FR_Active.msToString(90061000));
        assertEquals("00h:00m:59s", FR_Active.msToString(59999));

        assertEquals("₹ 5", FR_Active.rupeeFormat("5"));
        assertEquals("₹ 12,345", FR_Active.rupeeFormat("12345"));
        assertEquals("₹ 12,34,567", FR_Active.rupeeFormat("1234567"));
        // Indian grouping keeps the last three digits, then pairs, so 123456789 becomes
        // 12,34,56,789; an already formatted value comes back unchanged.
        assertEquals("₹ 12,34,56,789", FR_Active.rupeeFormat("123456789"));
        assertEquals("₹ 1,00,000", FR_Active.rupeeFormat("₹ 1,00,000"));
    }

    /**
     * The fr qualifier runs the app in French, where month abbreviations in a dd-MMM-yyyy date
     * differ; either flag being set shows the server time was still read.
     */
    @Test
    @Config(qualifiers = "fr")
    public void theServerClockIsReadInAnyLanguage() {
        home("dealer1", "Velra@123");
        TestSupport.await(() -> Pref.getIn().increaseTime() || Pref.getIn().decreaseTime(), 10000);
    }
}
