/*
 * Tests that server changes made while screens are open reach them: bids by other dealers on the
 * Active cards, auctions closing and opening, a bidding screen following its own auction, and a
 * refresh broadcast for one card. Server changes come from DealerClient calls against BASE or from
 * the market itself, and each test then awaits the screen's text or counts. Destroying a screen
 * must stop its updates, which is checked by changing the server afterwards.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import auctionserver.DealerClient;

import com.velralin.home.HomePager;
import com.velralin.main.BiddingScreen;
import com.velralin.notifications.RefreshDataNotify;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LiveUpdatesTest {

    /**
     * Base address of the test server, also used by FollowedAndClickToBuyTest for its DealerClient
     * calls.
     */
    static final String BASE = "http://localhost:8089";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Home with the Active list shown and its live listeners told the tree.
     */
    static RecyclerView liveList(HomePager home) {
        RecyclerView list = HomeTest.cards(home.getWindow().getDecorView(), R.id.rcv_active, 20);
        // cards() waits only for the list; the fixed pause follows, so the caller's server changes
        // come after it.
        TestSupport.idle(1500);
        return list;
    }

    static void awaitCard(RecyclerView list, String price, String message) {
        TestSupport.await(() -> {
            // Null until position 0 is laid out; price and label must both match before the wait
            // ends.
            View card = list.getLayoutManager().findViewByPosition(0);
            return card != null && HomeTest.text(card, R.id.tv_amount).equals(price) && HomeTest.text(card, R.id.tv_winning).equals(message);
        }, 5000);
    }

    @Test
    public void otherBidsEndedAndNewAuctionsShowOnTheActiveTab() throws Exception {
        ActivityController<HomePager> screen = HomeTest.homeScreen("dealer1", "Velra@123");
        HomePager home = screen.get();
        RecyclerView list = liveList(home);
        DealerClient other = new DealerClient(BASE, "dealer4", "Velra@456");
        other.bid("1001", 251000);
        awaitCard(list, "₹ 2,51,000", "START BIDDING");
        // dealer1's bid goes through a separate client, not the app, yet the card must still
        // switch to winning.
        new DealerClient(BASE, "dealer1", "Velra@123").bid("1001", 252000);
        awaitCard(list, "₹ 2,52,000", "YOU ARE WINNING");
        other.bid("1001", 253000);
        awaitCard(list, "₹ 2,53,000", "YOU HAVE BEEN OUTBID");

        server.server.market.closeNow("1001");
        // Closing 1001 drops the loaded list from 20 to 19 and the Active badge from 26 to 25.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 19 && HomeTest.tabCount(home, 0).equals("25"), 5000);

        // An opened auction shows a refresh banner rather than a new card; tapping it restores 20
        // cards and 26.
        server.server.market.openNow("1041");
        View banner = home.findViewById(R.id.linear_refresh);
        TestSupport.await(() -> banner.getVisibility() == View.VISIBLE, 5000);
        home.findViewById(R.id.txt_refresh).performClick();
        TestSupport.await(() -> banner.getVisibility() == View.GONE && list.getAdapter().getItemCount() == 20
                && HomeTest.tabCount(home, 0).equals("26"), 10000);

        // The adapter is kept past destroy so its count can be checked after 1002 closes; it must
        // stay 20.
        RecyclerView.Adapter<?> cards = list.getAdapter();
        screen.destroy();
        server.server.market.closeNow("1002");
        TestSupport.idle(1500);
        assertEquals(20, cards.getItemCount());
    }

    @Test
    public void biddingScreenFollowsItsAuction() throws Exception {
        HomeTest.home("dealer1", "Velra@123");
        ActivityController<BiddingScreen> screen = Robolectric.buildActivity(BiddingScreen.class, new Intent()
                .putExtra("auction_id", "1002").putExtra("auction_event_id", "501").putExtra("from", "main")).setup();
        BiddingScreen bidding = screen.get();
        TextView price = bidding.findViewById(R.id.txt_cur_price);
        TestSupport.await(() -> price.getText().toString().equals("₹ 3,23,000"), 10000);
        TestSupport.idle(1000);
        DealerClient other = new DealerClient(BASE, "dealer4", "Velra@456");
        other.bid("1002", 330000);
        TestSupport.await(() -> price.getText().toString().equals("₹ 3,30,000"), 5000);
        assertEquals("Current price updated to ₹ 330000", ShadowToast.getTextOfLatestToast());

        screen.destroy();
        other.bid("1002", 335000);
        TestSupport.idle(1500);
        // After destroy, a further bid must not produce the toast for 335000.
        assertFalse(ShadowToast.showedToast("Current price updated to ₹ 335000"));
    }

    @Test
    public void refreshBroadcastRefreshesThatCard() throws Exception {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        liveList(home);
        // The watch list is changed on the server directly, and after a pause the Followed badge
        // still shows 3.
        new DealerClient(BASE, "dealer1", "Velra@123").call("action", "loadallauctions", "action_type", "removewatchlist", "auction_id", "1001");
        TestSupport.idle(1000);
        assertEquals("3", HomeTest.tabCount(home, 1));
        // An explicit broadcast to RefreshDataNotify for 1001 brings the badge down to 2.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), RefreshDataNotify.class)
                .putExtra("auction_id", "1001"));
        TestSupport.await(() -> HomeTest.tabCount(home, 1).equals("2"), 5000);
    }
}
