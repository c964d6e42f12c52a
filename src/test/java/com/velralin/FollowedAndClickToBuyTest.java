/*
 * Tests for the home screen's Followed tab (index 1) and Click to buy tab (index 2), run with
 * AppTestRunner against the server started by ServerRule. Each test logs dealer1 in through
 * HomeTest.home, selects a tab and waits for its cards. It then acts on a card and checks the
 * started intents, dialogs, toasts and tab badges, together with what the server's market
 * recorded. Changes made on the server mid-test, by closing or opening auctions or by offers from
 * dealer4 through DealerClient, are awaited in the list and badge counts. Started activities are
 * only recorded, so detail screens are built here from the captured intent.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velralin.home.HomePager;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.main.BiddingScreen;
import com.velralin.main.BuyNowAuctionDetailsPage;
import com.velralin.main.DesiredQuote;

import auctionserver.DealerClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FollowedAndClickToBuyTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Selecting the tab does not wait for data; the list is looked up from the window's decor view
     * and returned only once it holds at least atLeast items with a child laid out.
     */
    static RecyclerView tab(HomePager home, int tab, int listId, int atLeast) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        return HomeTest.cards(home.getWindow().getDecorView(), listId, atLeast);
    }

    static View card(RecyclerView list) {
        // findViewByPosition gives null until position 0 is laid out; the lookup goes through
        // TestSupport.await, whose return value is the view found.
        return TestSupport.await(() -> list.getLayoutManager().findViewByPosition(0), 5000);
    }

    @Test
    public void followedAuctionsUnfollowBidOpenAndSwitchToNewVehicles() {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        RecyclerView list = tab(home, 1, R.id.rcv_followed, 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2014 Hyundai Creta", HomeTest.text(card(list), R.id.tv_title));
        // The pattern accepts any remaining time from 40:00 to 49:59 minutes, so the exact second
        // the card shows does not matter.
        TestSupport.await(() -> HomeTest.text(card(list), R.id.time_left).matches("00h:4\\dm:\\d\\ds left"), 3000);

        card(list).findViewById(R.id.img_fav).performClick();
        TestSupport.await(() -> "Auction is removed from followed successfully.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Both the adapter and the badge must show 2, since either one could update before the
        // other.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 2 && HomeTest.tabCount(home, 1).equals("2"), 5000);

        // Waiting for the title change makes card(list) the next auction rather than the removed
        // one.
        TestSupport.await(() -> HomeTest.text(card(list), R.id.tv_title).equals("2023 Maruti Suzuki Swift"), 5000);
        card(list).findViewById(R.id.btn_bidnow).performClick();
        // Bid now starts BiddingScreen for a result; its intent carries auction id 1004, the card
        // now first.
        Intent bid = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BiddingScreen.class.getName(), bid.getComponent().getClassName());
        assertEquals("1004", bid.getStringExtra("auction_id"));
        card(list).performClick();
        Intent details = TestSupport.nextStartedActivity(2000);
        assertEquals(AuctionDetailsPage.class.getName(), details.getComponent().getClassName());
        assertEquals("followed", details.getStringExtra("from_screen"));

        TestSupport.idle(1500);
        server.server.market.closeNow("1004");
        // Closing 1004 on the server must drop Followed to 1 while Click to buy keeps its starting
        // 6.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 1 && HomeTest.tabCount(home, 1).equals("1")
                && HomeTest.tabCount(home, 2).equals("6"), 5000);
        // A newly opened auction is not added here; a refresh banner appears instead, and tapping
        // it switches the pager to the Active tab, index 0.
        server.server.market.openNow("1041");
        View banner = home.findViewById(R.id.ff_linear_refresh);
        TestSupport.await(() -> banner.getVisibility() == View.VISIBLE, 5000);
        home.findViewById(R.id.ff_txt_refresh).performClick();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void clickToBuyListBuysAtTheReserveAndSearches() throws Exception {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        RecyclerView list = tab(home, 2, R.id.rcv_buynow, 6);
        View first = card(list);
        assertEquals("2015 Toyota Innova Crysta", HomeTest.text(first, R.id.tv_title));
        first.findViewById(R.id.btn_buy).performClick();
        // The confirm dialog is found by its button id; it shows the price the buy will use,
        // 998000 in Indian grouping.
        Dialog confirm = TestSupport.dialog(R.id.btn_confirm);
        assertEquals("₹ 9,98,000", ((TextView) confirm.findViewById(R.id.tv_buy_amount)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        Dialog done = TestSupport.dialog(R.id.txt_bid_text);
        assertTrue(((TextView) done.findViewById(R.id.txt_bid_text)).getText().toString().startsWith("Congratulations! You have bought"));
        // The buy is recorded against auction 1027, the first card, as one entry with 101 and the
        // same 998000 the dialog showed.
        assertEquals("[101:998000]", server.server.market.bids("1027").toString());
        // The card stays in the list after the buy; its sold label becomes visible with the text
        // SOLD.
        TestSupport.await(() -> card(list).findViewById(R.id.btn_bought).getVisibility() == View.VISIBLE
                && HomeTest.text(card(list), R.id.btn_bought).equals("SOLD"), 5000);

        ListView suggestions = home.findViewById(R.id.search_list_active);
        // The suggestions adapter may not be set yet, hence the null check; its six entries match
        // the six cards.
        TestSupport.await(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 6, 5000);
        suggestions.performItemClick(null, 2, 2);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 1, 10000);
        assertEquals("2021 Tata Nexon", HomeTest.text(card(list), R.id.tv_title));

        TestSupport.idle(1000);
        card(list).findViewById(R.id.btn_buy).performClick();
        // The confirm popup is closed without confirming, so this card only leaves the list
        // through the offer below.
        TestSupport.dialog(R.id.btn_confirm).findViewById(R.id.img_close_popup).performClick();
        // dealer4 offers 1164000 on 1029, the figure desiredQuoteSendsTheChosenAmount reads as the
        // top of that auction's range; the filtered list must then become empty.
        new DealerClient(LiveUpdatesTest.BASE, "dealer4", "Velra@456").offer("1029", 1164000);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 0, 5000);
    }

    @Test
    public void buyNowDetailsShowTheCarAndBuyIt() throws Exception {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        RecyclerView list = tab(home, 2, R.id.rcv_buynow, 6);
        list.scrollToPosition(1);
        TestSupport.await(() -> list.getLayoutManager().findViewByPosition(1), 5000).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("1028", request.intent.getStringExtra("auction_id"));
        // The started intent is only recorded, so the details activity is built from it and set up
        // here.
        BuyNowAuctionDetailsPage details = Robolectric.buildActivity(BuyNowAuctionDetailsPage.class, request.intent).setup().get();
        TextView price = details.findViewById(R.id.tv_amount);
        TestSupport.await(() -> price.getText().toString().equals("₹ 10,81,000"), 10000);
        ViewPager slides = details.findViewById(R.id.viewpagers);
        assertEquals(6, slides.getAdapter().getCount());
        assertEquals("http://localhost:8089/pages/auction/1028", shadowOf((WebView) details.findViewById(R.id.web_details)).getLastLoadedUrl());

        TestSupport.idle(1500);
        // An offer by dealer4 while the page is open must reach it as an "Auction Updated" toast,
        // and the slide count checked after stays 6.
        new DealerClient(LiveUpdatesTest.BASE, "dealer4", "Velra@456").offer("1028", 1030000);
        TestSupport.await(() -> "Auction Updated".equals(ShadowToast.getTextOfLatestToast()), 5000);
        TestSupport.idle(1000);
        assertEquals(6, ((ViewPager) details.findViewById(R.id.viewpagers)).getAdapter().getCount());

        details.findViewById(R.id.btn_buy).performClick();
        TestSupport.dialog(R.id.btn_confirm).findViewById(R.id.btn_confirm).performClick();
        TestSupport.dialog(R.id.txt_bid_text).findViewById(R.id.btn_showactivecars).performClick();
        // Entries come in the order made: dealer4's offer of 1030000, then this dealer's buy at
        // the shown 1081000.
        assertEquals("[104:1030000, 101:1081000]", server.server.market.bids("1028").toString());
        TestSupport.idle(2000);
        // Results are not passed between activities here, so the details page's result code and
        // intent are fed to home by hand; the list then drops from 6 to 5 and position 1 holds the
        // next auction.
        shadowOf(home).receiveResult(request.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        TestSupport.await(() -> list.getAdapter().getItemCount() == 5 && HomeTest.tabCount(home, 2).equals("5"), 10000);
        assertEquals("2021 Tata Nexon", HomeTest.text(TestSupport.await(() -> list.getLayoutManager().findViewByPosition(1), 5000), R.id.tv_title));
    }

    @Test
    public void desiredQuoteSendsTheChosenAmount() {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        RecyclerView list = tab(home, 2, R.id.rcv_buynow, 6);
        list.scrollToPosition(2);
        View third = TestSupport.await(() -> list.getLayoutManager().findViewByPosition(2), 5000);
        third.findViewById(R.id.offer_desired_quote).performClick();
        // Offer desired quote starts DesiredQuote for a result, and the activity is built from
        // that intent.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DesiredQuote.class.getName(), intent.getComponent().getClassName());
        DesiredQuote quote = Robolectric.buildActivity(DesiredQuote.class, intent).setup().get();
        TextView min = quote.findViewById(R.id.min_amnt);
        TestSupport.await(() -> min.getText().toString().equals("₹ 10,95,000"), 10000);
        assertEquals("₹ 11,64,000", ((TextView) quote.findViewById(R.id.max_amnt)).getText().toString());
        SeekBar bar = quote.findViewById(R.id.seekbar_bid);
        // The bar's maximum is the range span: 1164000 − 1095000 = 69000.
        assertEquals(69000, bar.getMax());
        bar.setProgress(10500);
        // For progress 10500 the shown price is 1105000, 10000 above the minimum, not 1095000 +
        // 10500 = 1105500.
        assertEquals("₹ 11,05,000", ((TextView) quote.findViewById(R.id.et_price)).getText().toString());
        assertEquals("BID NOW", ((TextView) quote.findViewById(R.id.btn_buytobid)).getText().toString());
        quote.findViewById(R.id.btn_buytobid).performClick();
        Dialog done = TestSupport.dialog(R.id.txt_bid_text);
        assertTrue(((TextView) done.findViewById(R.id.txt_bid_text)).getText().toString().startsWith("Your offer of Rs. 1105000 is recorded"));
        assertEquals("[101:1105000]", server.server.market.bids("1029").toString());
    }
}
