/*
 * Robolectric tests against a local auction server started by ServerRule. They open auction
 * details from a home card, from the closed list and from a push, place a bid through the bidding
 * screen and check that the server records it, and reject invalid bids. They also convert amounts
 * to Indian-numbered words, zoom slides, play video full screen, and drive the dealer profile's
 * web pages and their JavaScript bridge. Because Robolectric records started activities without
 * launching them, the tests build each next activity by hand from the intent the code under test
 * started.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import auctionserver.DealerClient;

import com.google.android.exoplayer2.ui.PlayerView;
import com.velralin.home.FR_BuyNow;
import com.velralin.home.HomePager;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.main.BiddingScreen;
import com.velralin.main.DealerDetailsActivity;
import com.velralin.main.Full_screen_video;
import com.velralin.main.ZoomImageAct;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AuctionDetailsTest {

    /**
     * Tests reach the running server through server.server, whose market holds the bids that were
     * placed.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Builds and sets up the details screen for an auction and event, with from_screen telling the
     * screen where it was opened from.
     */
    static AuctionDetailsPage details(String auctionId, String eventId, String fromScreen) {
        return Robolectric.buildActivity(AuctionDetailsPage.class, new Intent().putExtra("auction_id", auctionId)
                .putExtra("auction_event_id", eventId).putExtra("from_screen", fromScreen)).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheAuctionFromACardAnEndedRowAndAPush() throws Exception {
        // Logs in and lands on home; cards waits until the active list holds 20 cards.
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        RecyclerView list = HomeTest.cards(home.getWindow().getDecorView(), R.id.rcv_active, 20);
        // Clicking the first card starts the details screen, whose recorded intent is then built
        // into an activity.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent fromCard = TestSupport.nextStartedActivity(2000);
        assertEquals("active", fromCard.getStringExtra("from_screen"));
        ActivityController<AuctionDetailsPage> liveScreen = Robolectric.buildActivity(AuctionDetailsPage.class, fromCard).setup();
        AuctionDetailsPage live = liveScreen.get();
        // The price appears only after the details request returns, hence the wait; amounts use
        // Indian digit grouping, so 250000 shows as 2,50,000.
        TestSupport.await(() -> text(live, R.id.tv_details_cprice).equals("₹ 2,50,000"), 10000);
        ViewPager slides = live.findViewById(R.id.viewpagers);
        assertEquals(4, slides.getAdapter().getCount());
        // The timer counts down, so only its pattern is checked: zero hours and a minute count in
        // the forties.
        TestSupport.await(() -> text(live, R.id.tv_details_timer).matches("00h:4\\dm:\\d\\ds"), 3000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.btn_details_bidnow).getVisibility());
        WebView page = live.findViewById(R.id.web_details);
        assertEquals("http://localhost:8089/pages/auction/1001", shadowOf(page).getLastLoadedUrl());
        // A tel link tapped in the page is expected to go to the dialler instead of being loaded.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:5550100001");
        Intent dial = TestSupport.nextStartedActivity(2000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100001", dial.getDataString());

        // Opened from the closed list, the screen shows ENDED in the timer and hides the bid
        // button.
        AuctionDetailsPage ended = details("1033", "401", "closed");
        TestSupport.await(() -> text(ended, R.id.tv_details_timer).equals("ENDED"), 10000);
        assertEquals(View.GONE, ended.findViewById(R.id.btn_details_bidnow).getVisibility());

        // Opened from a notification, the close button must return to home with from set to
        // details.
        AuctionDetailsPage pushed = details("1002", "501", "notification");
        TestSupport.await(() -> text(pushed, R.id.tv_details_cprice).equals("₹ 3,23,000"), 10000);
        pushed.findViewById(R.id.bt_close_header).performClick();
        Intent back = TestSupport.nextStartedActivity(2000);
        assertEquals(HomePager.class.getName(), back.getComponent().getClassName());
        assertEquals("details", back.getStringExtra("from"));

        // After the live screen is destroyed, another dealer's bid must raise no price-update
        // toast, which shows the screen has stopped listening.
        liveScreen.destroy();
        // Bids 251000 on auction 1001, 1000 above its 250000 price.
        new DealerClient(LiveUpdatesTest.BASE, "dealer4", "Velra@456").bid("1001", 251000);
        // Gives the update time to arrive before the test checks that no toast was shown.
        TestSupport.idle(1500);
        assertFalse(ShadowToast.showedToast("Current price updated to ₹ 251000"));
    }

    @Test
    public void dealerBidsFromBidNowAndTheServerRecordsIt() {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        RecyclerView list = HomeTest.cards(home.getWindow().getDecorView(), R.id.rcv_active, 20);
        // Bid now on a card starts the bidding screen for a result, so its intent is read from the
        // recorded result requests.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_bidnow).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        BiddingScreen bidding = Robolectric.buildActivity(BiddingScreen.class, intent).setup().get();
        // The bid field is prefilled with the lowest valid bid, 1000 above the current price.
        TestSupport.await(() -> text(bidding, R.id.et_bid).equals("₹ 2,51,000"), 10000);
        bidding.findViewById(R.id.btn_bid).performClick();
        // TestSupport.dialog waits for a showing dialog that contains the given view.
        Dialog confirm = TestSupport.dialog(R.id.alert_text);
        assertEquals("CONFIRM YOUR BID", ((TextView) confirm.findViewById(R.id.alert_title)).getText().toString());
        // The confirmation also spells the amount out in words.
        assertTrue(((TextView) confirm.findViewById(R.id.alert_text)).getText().toString()
                .contains("(Rupees Two Lakhs Fifty One Thousand Only)"));
        confirm.findViewById(R.id.btn_ok).performClick();
        Dialog done = TestSupport.dialog(R.id.txt_bid_text);
        assertEquals("Your bid has been placed.", ((TextView) done.findViewById(R.id.txt_bid_text)).getText().toString());
        // The server lists bids as dealer id and amount; 101 is the id in dealer1's profile URL
        // further below.
        assertEquals("[101:251000]", server.server.market.bids("1001").toString());
        done.findViewById(R.id.btn_showactivecars).performClick();
        // Leaving the done dialog finishes the bidding screen with RESULT_OK for home to receive.
        assertTrue(bidding.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(bidding).getResultCode());

        // The details screen opens bidding itself once its bid button is visible, and tags the
        // intent as coming from details.
        AuctionDetailsPage page = details("1002", "501", "active");
        TestSupport.await(() -> page.findViewById(R.id.btn_details_bidnow).getVisibility() == View.VISIBLE, 10000);
        page.findViewById(R.id.btn_details_bidnow).performClick();
        Intent fromDetails = TestSupport.nextStartedActivity(2000);
        assertEquals(BiddingScreen.class.getName(), fromDetails.getComponent().getClassName());
        assertEquals("details", fromDetails.getStringExtra("from"));
    }

    @Test
    public void bidChecksAndAmountsInWords() {
        // loggedIn stores a session without going through home.
        LoginTest.loggedIn("dealer1", "Velra@123");
        BiddingScreen bidding = Robolectric.buildActivity(BiddingScreen.class, new Intent().putExtra("auction_id", "1001")
                .putExtra("auction_event_id", "501").putExtra("from", "main")).setup().get();
        TextView bid = bidding.findViewById(R.id.et_bid);
        TestSupport.await(() -> bid.getText().toString().equals("₹ 2,51,000"), 10000);
        // Each pair is an entered amount and the alert it must raise: empty, zero, not above the
        // 250000 price, and not a multiple of 1000.
        String[][] checks = {{"", "Bid Amount"}, {"0", " Valid Bid Amount"}, {"250000", "Bid amount greater than current price."},
                {"251500", "Bid amount should be multiple of 1000 "}};
        for (String[] check : checks) {
            bid.setText(check[0]);
            bidding.findViewById(R.id.btn_bid).performClick();
            assertEquals(check[1], TestSupport.alertText());
            // Each alert is dismissed so that the next check finds its own dialog.
            TestSupport.dialog(R.id.alert_text).dismiss();
        }
        // None of the rejected amounts may reach the server.
        assertTrue(server.server.market.bids("1001").isEmpty());

        // The converter takes digits as a string and groups them Indian style into crore, lakh,
        // thousand and hundred; some results end with a space, hence the trim.
        assertEquals("Two Lakhs Fifty One Thousand", FR_BuyNow.NumberToWordConverter("251000").trim());
        assertEquals("Twelve Lakhs Thirty Four Thousand Five Hundred Sixty Seven", FR_BuyNow.NumberToWordConverter("1234567"));
        assertEquals("One Crore Twenty Lakhs", FR_BuyNow.NumberToWordConverter("12000000").trim());
        assertEquals("Twelve Crore Thirty Four Lakhs Twenty Thousand", FR_BuyNow.NumberToWordConverter("123420000").trim());
        assertEquals("Twenty Crore", FR_BuyNow.NumberToWordConverter("200000000").trim());
        // 999999999, nine digits, is the largest value checked.
        assertEquals("Ninety Nine Crore Ninety Nine Lakhs Ninety Nine Thousand Nine Hundred Ninety Nine",
                FR_BuyNow.NumberToWordConverter("999999999"));
    }

    @Test
    public void slidesZoomAndTheVideoPlaysFullScreen() {
        LoginTest.loggedIn("dealer1", "Velra@123");
        AuctionDetailsPage page = details("1001", "501", "active");
        ViewPager slides = page.findViewById(R.id.viewpagers);
        // Slides load asynchronously, so the test waits for the adapter and at least one page
        // view.
        TestSupport.await(() -> slides.getAdapter() != null && slides.getChildCount() > 0, 10000);
        slides.getChildAt(0).performClick();
        Intent zoom = TestSupport.nextStartedActivity(2000);
        assertEquals(ZoomImageAct.class.getName(), zoom.getComponent().getClassName());
        ZoomImageAct zoomed = Robolectric.buildActivity(ZoomImageAct.class, zoom).setup().get();
        // The zoom screen receives the auction title and the same four slides.
        assertEquals("2014 Hyundai Creta", text(zoomed, R.id.txt_zoom_title));
        ViewPager pages = zoomed.findViewById(R.id.viewpager_zoom);
        assertEquals(4, pages.getAdapter().getCount());
        // The player's fullscreen button appears only once the video slide's player view has been
        // inflated.
        View video = TestSupport.await(() -> zoomed.findViewById(R.id.exo_fullscreen_button), 5000);
        video.performClick();
        Intent full = TestSupport.nextStartedActivity(2000);
        // The full-screen screen receives the video URL in its path extra.
        assertEquals("http://localhost:8089/files/1001_engine.mp4", full.getStringExtra("path"));
        ActivityController<Full_screen_video> fullScreen = Robolectric.buildActivity(Full_screen_video.class, full).setup();
        // Full_screen_video plays inside a dialog, so its player is found through the latest
        // dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        PlayerView player = shown.findViewById(R.id.video_player_view);
        assertEquals("http://localhost:8089/files/1001_engine.mp4", player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayer().getPlayWhenReady());
        // Recreation, as on rotation, must close the old dialog and show a new one.
        fullScreen.recreate();
        assertFalse(shown.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dealerProfileLoadsItsPageAndTheBridgeOpensItsDialogs() throws Exception {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        // The profile item in the navigation opens the dealer details screen.
        HomeTest.select(home, R.id.nav_profile);
        DealerDetailsActivity profile = Robolectric.buildActivity(DealerDetailsActivity.class, TestSupport.nextStartedActivity(2000)).setup().get();
        WebView page = profile.findViewById(R.id.webview_dealer_details);
        assertEquals("http://localhost:8089/pages/dealer/101", shadowOf(page).getLastLoadedUrl());

        String summary = "http://localhost:8089/pages/dealer/101/mobile_monthsummary";
        // The month summary link opens in a popup WebView dialog instead of in the main page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, summary);
        WebView popup = TestSupport.dialog(R.id.api_webView).findViewById(R.id.api_webView);
        assertEquals(summary, shadowOf(popup).getLastLoadedUrl());

        String financeUrl = "http://localhost:8089/pages/dealer/101/mobile_finance_details";
        String finance;
        // Reads the finance page straight from the server to get the argument its script passes to
        // the bridge.
        try (InputStream in = new URL(financeUrl).openStream()) {
            finance = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the single-quoted argument of the page's openAndroidDialog call.
        Matcher call = Pattern.compile("AndroidFunction\\.openAndroidDialog\\('([^']*)'\\)").matcher(finance);
        assertTrue(call.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, financeUrl);
        WebView financePopup = TestSupport.dialog(R.id.api_webView).findViewById(R.id.api_webView);
        assertEquals(financeUrl, shadowOf(financePopup).getLastLoadedUrl());
        // The popup registers a JavaScript interface named AndroidFunction, which the test calls
        // by reflection.
        Object bridge = shadowOf(financePopup).getJavascriptInterface("AndroidFunction");
        Method open = bridge.getClass().getMethod("openAndroidDialog", String.class);
        // In a real WebView, bridge calls arrive off the main thread, so the call is made on a
        // separate thread here.
        TestSupport.onBridgeThread(() -> open.invoke(bridge, call.group(1)));
        // The bridge call must end in the success dialog carrying the statement message.
        TextView message = TestSupport.dialog(R.id.tv_success_msg).findViewById(R.id.tv_success_msg);
        assertEquals("Your statement has been sent to arun@arunmotors.example", message.getText().toString());
    }
}
