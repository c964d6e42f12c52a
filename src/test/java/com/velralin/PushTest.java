/*
 * Robolectric tests for push handling. FCMMessaging turns data messages into notifications, and
 * tapping one opens the Notification_BroadCast activity, which routes by push_type. The message
 * helper builds a RemoteMessage from key and value pairs. open starts the router with a full set
 * of extras and returns the intent it started, and screen reduces that intent to a class name or
 * to an action and data string. Routing depends on the remember flag in Pref, and opened pushes
 * are reported to the server as records only while it is set.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.velralin.home.HomePager;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.main.BiddingScreen;
import com.velralin.main.BuyNowAuctionDetailsPage;
import com.velralin.mybids.BidsPager;
import com.velralin.notifications.FCMMessaging;
import com.velralin.notifications.Notification_BroadCast;
import com.velralin.util.Pref;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PushTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException when
     * the last key has no value.
     */
    static RemoteMessage message(String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("104729000044@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        return builder.build();
    }

    /**
     * Reads every notification posted so far through Robolectric's shadow of the notification
     * manager.
     */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pushesBecomeNotificationsThatOpenTheRouter() {
        LoginTest.loggedIn("dealer1", "Velra@123");
        FCMMessaging messaging = Robolectric.buildService(FCMMessaging.class).create().get();
        // A message carrying only a title posts no notification.
        messaging.onMessageReceived(message("push_title", "Only the title"));
        assertTrue(notifications().isEmpty());

        // For a full push, push_type becomes the channel id, title and message become the
        // notification text, and the image address adds a picture.
        messaging.onMessageReceived(message("push_type", "37", "push_title", "You have been outbid", "push_msg", "Bid again on the Creta",
                "push_name", "outbid", "auction_id", "1001", "auction_event_id", "501",
                "push_img_url", "https://localhost:8443/files/1001_1.png"));
        Notification notification = notifications().get(0);
        assertEquals("37", notification.getChannelId());
        assertEquals("You have been outbid", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Bid again on the Creta", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(NotificationCompat.EXTRA_PICTURE));
        // The tap intent targets the router and carries the push fields. push_root_url is empty
        // when the push has none, and exactly 8 extras are set.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Notification_BroadCast.class.getName(), tap.getComponent().getClassName());
        assertEquals("1001", tap.getStringExtra("auction_id"));
        assertEquals("outbid", tap.getStringExtra("push_name"));
        assertEquals("", tap.getStringExtra("push_root_url"));
        assertEquals(8, tap.getExtras().size());
    }

    /**
     * Opens the router with a push of the type; returns the screen it starts.
     */
    static Intent open(String type, String auctionId) {
        // Every push field is set, with push_name built from the type and a root url for the
        // dealer's won pages.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), Notification_BroadCast.class).putExtra("push_type", type)
                .putExtra("push_title", "Title").putExtra("push_msg", "Message").putExtra("push_name", "push" + type)
                .putExtra("push_img_url", "").putExtra("push_root_url", "http://localhost:8089/pages/mywins/101")
                .putExtra("auction_id", auctionId).putExtra("auction_event_id", "501");
        Notification_BroadCast router = Robolectric.buildActivity(Notification_BroadCast.class, push).setup().get();
        // The router finishes itself once it has started the next screen.
        assertTrue(router.isFinishing());
        return TestSupport.nextStartedActivity(2000);
    }

    static String screen(Intent intent) {
        // Intents with no component are shown as action plus data, so implicit VIEW routes can be
        // compared as one string.
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void openedPushesRouteByTypeAndAreReported() {
        LoginTest.loggedIn("dealer1", "Velra@123");
        // 35 opens bidding, 36 the pager with the root url, and 37 details marked as coming from a
        // notification. 43 opens the buy-now page with an auction id and home without one, and 50
        // opens home.
        assertEquals(BiddingScreen.class.getName(), screen(open("35", "1001")));
        Intent wins = open("36", "1034");
        assertEquals(BidsPager.class.getName(), screen(wins));
        assertEquals("http://localhost:8089/pages/mywins/101", wins.getStringExtra("url"));
        Intent details = open("37", "1001");
        assertEquals(AuctionDetailsPage.class.getName(), screen(details));
        assertEquals("notification", details.getStringExtra("from_screen"));
        assertEquals(BuyNowAuctionDetailsPage.class.getName(), screen(open("43", "1027")));
        assertEquals(HomePager.class.getName(), screen(open("43", "")));
        assertEquals(HomePager.class.getName(), screen(open("50", "1001")));
        // Types 2 and 3 become VIEW intents, one for a market: uri and one for the root url. Type
        // 4 opens the default splash with the url.
        assertEquals("android.intent.action.VIEW market://details?id=com.velralin", screen(open("2", "")));
        assertEquals("android.intent.action.VIEW http://localhost:8089/pages/mywins/101", screen(open("3", "")));
        Intent splash = open("4", "");
        assertEquals(DefaultSplashScreenActivity.class.getName(), screen(splash));
        assertEquals("http://localhost:8089/pages/mywins/101", splash.getStringExtra("url"));
        // Nine opened pushes give nine server records, each with the dealer, type and push name.
        TestSupport.await(() -> server.server.market.records.size() == 9, 5000);
        assertTrue(server.server.market.records.contains("dealer1 opened push 36 push36"));

        // With remember cleared, every auction route falls back to LoginActivity, while type 4
        // still opens the splash.
        Pref.getIn().setRemember(false);
        for (String type : new String[]{"35", "36", "37", "43", "50"}) {
            assertEquals(LoginActivity.class.getName(), screen(open(type, "1001")));
        }
        assertEquals(DefaultSplashScreenActivity.class.getName(), screen(open("4", "")));
        // After idling, the count is still nine, so pushes opened while logged out are not
        // reported.
        TestSupport.idle(500);
        assertEquals(9, server.server.market.records.size());
    }
}
