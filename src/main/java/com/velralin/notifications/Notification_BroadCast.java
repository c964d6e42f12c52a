/*
 * Activity that opens when a notification from FCMMessaging is tapped, has no layout of its own,
 * and finishes itself in every path. It reads the push extras, logs a received event, and reads
 * the saved app code, dealer id and remember flag from Pref. When remember is set, it reports the
 * click to the server through notificationClick. It then switches on push_type to open a URL, the
 * splash screen, the store page, an auction screen or the home pager, and when remember is false
 * it opens login for every type except 2, 3 and 4.
 */
package com.velralin.notifications;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velralin.AppConstants;
import com.velralin.DefaultSplashScreenActivity;
import com.velralin.LoginActivity;
import com.velralin.R;
import com.velralin.home.HomePager;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.main.BiddingScreen;
import com.velralin.main.BuyNowAuctionDetailsPage;
import com.velralin.mybids.BidsPager;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.Pref;

import java.util.HashMap;
import java.util.Map;

public class Notification_BroadCast extends AppCompatActivity {
    /**
     * The "" defaults hold only when no extras arrive; otherwise each field takes
     * extras.getString, which is null for a missing key.
     */
    String push_title = "", push_msg = "", push_type = "", push_name = "", push_img_url = "", push_root_url = "", app_code = "", auction_id = "", auction_event_id = "";
    int dealer_id;
    /**
     * Gates both the click report and whether the auction and default branches open a content
     * screen or LoginActivity.
     */
    private boolean remember;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is tracked or launched, and the activity goes straight to finish.
        if (extras != null) {
            push_title = extras.getString("push_title");
            push_name = extras.getString("push_name");
            push_msg = extras.getString("push_msg");
            push_type = extras.getString("push_type");
            push_img_url = extras.getString("push_img_url");
            push_root_url = extras.getString("push_root_url");
            auction_id = extras.getString("auction_id");
            auction_event_id = extras.getString("auction_event_id");
            // The literal string "null" is checked as well as a real null, so no event is logged
            // in either case.
            if (push_name != null && !push_name.equals("null")) {
                AppConstants.eventTrack(this,"Notifications","Notifications"+"|"+push_name+"|Received");
            }

            app_code = Pref.getIn().getApp_code();
            dealer_id = Pref.getIn().getDealer_id();
            remember = Pref.getIn().getRemember();

            // The try keeps a failing click report from stopping the navigation below.
            if (remember) {
                try {
                    notificationClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty or missing push_type skips all navigation; only finish runs.
            if (push_type != null && !push_type.equals("")) {
                Intent launchintent;
                switch (push_type) {
                    // Type 3 hands push_root_url to whatever app handles its scheme, regardless of
                    // remember.
                    case "3":
                        launchintent = new Intent(Intent.ACTION_VIEW, Uri.parse(push_root_url));
                        // NEW_TASK with CLEAR_TASK starts the target in a fresh task, so Back does
                        // not return to this finished activity.
                        launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchintent);
                        break;
                    // Type 4 restarts from the splash screen and passes push_root_url to it as
                    // "url".
                    case "4":
                        launchintent = new Intent(this, DefaultSplashScreenActivity.class);
                        launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchintent.putExtra("url", push_root_url);
                        startActivity(launchintent);
                        break;
                    // Type 2 opens this app's own store listing, trying the market: scheme first.
                    case "2":
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        break;

                    // Type 35 opens the bidding screen for the given auction.
                    case "35":
                        if (remember) {
                            // Relies on FCMMessaging always sending auction_id, with "" instead of
                            // null, so equals can be called; an empty id falls back to the home
                            // pager.
                            if (auction_id.equals("")) {
                                launchintent = new Intent(this, HomePager.class);
                                launchintent.putExtra("from", "notification");
                                launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchintent);
                            } else {
                                launchintent = new Intent(this, BiddingScreen.class);
                                launchintent.putExtra("auction_id", auction_id);
                                launchintent.putExtra("auction_event_id", auction_event_id);
                                launchintent.putExtra("from", "notification");
                                launchintent.putExtra("push_type", push_type);
                                launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchintent);
                            }
                        } else {
                            launchintent = new Intent(this, LoginActivity.class);
                            launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchintent);
                        }
                        break;

                    // Type 36 opens the bids pager and, unlike 35, also passes push_root_url as
                    // "url".
                    case "36":
                        if (remember) {
                            if (auction_id.equals("")) {
                                launchintent = new Intent(this, HomePager.class);
                                launchintent.putExtra("from", "notification");
                                launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchintent);
                            } else {
                                launchintent = new Intent(this, BidsPager.class);
                                launchintent.putExtra("auction_id", auction_id);
                                launchintent.putExtra("auction_event_id", auction_event_id);
                                launchintent.putExtra("url", push_root_url);
                                launchintent.putExtra("from", "notification");
                                launchintent.putExtra("push_type", push_type);
                                launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchintent);
                            }
                        } else {
                            launchintent = new Intent(this, LoginActivity.class);
                            launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchintent);
                        }
                        break;
                    // Types 39, 42 and 37 share one branch that opens the auction details page.
                    case "39":
                    case "42":
                    case "37":
                        if (remember) {
                            if (auction_id.equals("")) {
                                launchintent = new Intent(this, HomePager.class);
                                launchintent.putExtra("from", "notification");
                                launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchintent);
                            } else {
                                launchintent = new Intent(this, AuctionDetailsPage.class);
                                launchintent.putExtra("auction_id", auction_id);
                                launchintent.putExtra("auction_event_id", auction_event_id);
                                // These detail screens take the origin under "from_screen", while
                                // the other targets use "from".
                                launchintent.putExtra("from_screen", "notification");
                                launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchintent);
                            }
                        } else {
                            launchintent = new Intent(this, LoginActivity.class);
                            launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchintent);
                        }
                        break;
                    // Type 43 is handled like 37 but opens the buy-now details page.
                    case "43":
                        if (remember) {
                            if (auction_id.equals("")) {
                                launchintent = new Intent(this, HomePager.class);
                                launchintent.putExtra("from", "notification");
                                launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchintent);
                            } else {
                                launchintent = new Intent(this, BuyNowAuctionDetailsPage.class);
                                launchintent.putExtra("auction_id", auction_id);
                                launchintent.putExtra("auction_event_id", auction_event_id);
                                launchintent.putExtra("from_screen", "notification");
                                launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchintent);
                            }
                        } else {
                            launchintent = new Intent(this, LoginActivity.class);
                            launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchintent);
                        }
                        break;
                    // Any other non-empty type opens the home pager when remember is set,
                    // otherwise login.
                    default:
                        if (remember) {
                            launchintent = new Intent(this, HomePager.class);
                            launchintent.putExtra("from", "notification");
                            launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchintent);
                        } else {
                            launchintent = new Intent(this, LoginActivity.class);
                            launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchintent);
                        }
                        break;
                }
            }
        }

        // Reached on every path, so this activity never stays on the back stack.
        finish();
    }

    /**
     * Posts every push field plus the action named by the submitpushclick string resource as form
     * parameters through RetrofitClient.
     */
    private void notificationClick() {
        Map<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.submitpushclick));
        params.put("push_name", push_name);
        params.put("push_title", push_title);
        params.put("push_msg", push_msg);
        params.put("push_img_url", push_img_url);
        params.put("push_root_url", push_root_url);
        params.put("push_type", push_type);
        params.put("auction_event_id", auction_event_id);
        params.put("auction_id", auction_id);

        // Logs a Clicked event under the same "null" check as the Received event in onCreate.
        if (push_name != null && !push_name.equals("null")) {
            AppConstants.eventTrack(this,"Notifications","Notifications"+"|"+push_name+"|Clicked");
        }

        // Both callbacks are empty, so the outcome of the report is ignored and nothing waits on
        // it.
        RetrofitClient.getInstance().doBackProcess(this, params, "online", new APIResponse() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String errror) {
            }
        });
    }
}
