/*
 * Shows one auction's details: an image and video slider, the current price, a countdown to the
 * end time, an embedded web page and, for live auctions, a Bid Now button that opens the bidding
 * screen. onCreate reads the auction ids and the origin screen from the intent, and initViews
 * picks the path from that origin. Closed or lost auctions load through GetLCAuctionsData and are
 * shown as ended. Any other origin opens a realtime database listener and loads live data through
 * GetAuctionsData, which stores a server clock offset in Pref before timer reads it and falls back
 * to the ended view when no live auction comes back. fb_flag holds realtime updates back until the
 * live page has been filled, and onDestroy removes the listener and stops the countdown.
 */
package com.velralin.main;

import static com.velralin.home.FR_Active.rupeeFormat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.HomePager;
import com.velralin.main.models.AuctionsObject;
import com.velralin.main.models.BidNowAuctionsObject;
import com.velralin.main.models.Images;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.BetterActivityResult;
import com.velralin.util.CTEProgress;
import com.velralin.util.Pref;
import com.velralin.util.ScrollingPagerIndicator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionDetailsPage extends AppConstants {
    AppCompatImageView ic_close;
    /**
     * Origin screen taken from the intent. It picks the loading path in initViews and decides
     * where close and back lead; "active", "followed", "closed" and "lost" are matched ignoring
     * case, but "notification" must match exactly.
     */
    String from_screen;
    WebView myWebView;
    AppCompatButton btn_bidnow;
    ViewPager viewPager;
    ScrollingPagerIndicator pagerIndicator;
    AppCompatTextView txt_cur_price, txt_timer;
    /**
     * Both ids come from the intent, are sent with both API requests and are passed on to the zoom
     * and bidding screens.
     */
    String auction_id = "", auction_event_id = "";
    /**
     * Slider items shown by the adapter and handed whole to the zoom screen, so both see the same
     * order, video slot included.
     */
    ArrayList<Images> arlImageList = new ArrayList<>();
    String ua = "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36";

    CountDownTimer mCountDownTimer;
    DatabaseReference auctionRef;
    ValueEventListener auctionListener;
    /**
     * endTime is the auction end in epoch milliseconds parsed by timer, and diff is the remaining
     * time after the clock offset, fed to the CountDownTimer.
     */
    long serverTime, endTime = 0, diff = 0;
    Date endDate, serverDate;
    /**
     * Latest values read from the realtime snapshot; maxDate is reused to restart the countdown.
     */
    String maxBid, maxDate;
    /**
     * Stays false until GetAuctionsData has rendered a live auction, so realtime events that
     * arrive earlier do not touch views that have not been filled yet.
     */
    boolean fb_flag;
    LinearLayout lay_currentprice, lay_timer;
    int winner_id = 0;
    BetterActivityResult<Intent, ActivityResult> detailsLauncher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_page);
        from_screen = getIntent().getStringExtra("from_screen");
        auction_id = getIntent().getStringExtra("auction_id");
        auction_event_id = getIntent().getStringExtra("auction_event_id");
        detailsLauncher = BetterActivityResult.registerActivityForResult(this);
        // initViews branches on from_screen, so the intent extras must be read before it runs.
        initViews();
    }

    public void initViews() {
        ic_close = findViewById(R.id.bt_close_header);
        myWebView = findViewById(R.id.web_details);
        btn_bidnow = findViewById(R.id.btn_details_bidnow);
        viewPager = findViewById(R.id.viewpagers);
        pagerIndicator = findViewById(R.id.pagerIndicator);
        txt_cur_price = findViewById(R.id.tv_details_cprice);
        txt_timer = findViewById(R.id.tv_details_timer);
        lay_currentprice = findViewById(R.id.lay_currentprice);
        lay_timer = findViewById(R.id.lay_timer);
        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventTrack(AuctionDetailsPage.this, "DetailsPage", "DetailsPage|Close");
                // Active and followed lists get RESULT_OK back before this screen closes with the
                // back animation.
                if (from_screen.equalsIgnoreCase("active") || from_screen.equalsIgnoreCase("followed")) {
                    setResult(RESULT_OK);
                    overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                    finish();
                } else if (from_screen.equals("notification")) {
                    Intent intent = new Intent(AuctionDetailsPage.this, HomePager.class);
                    intent.putExtra("from", "details");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                } else {
                    finish();
                }
            }
        });

        // Ended auctions skip the realtime listener and the live request; only the post-auction
        // data is loaded.
        if (from_screen.equalsIgnoreCase("closed") || from_screen.equalsIgnoreCase("lost")) {
            GetLCAuctionsData();
        } else {
            // The listener is attached before the live request returns, and its events are ignored
            // until fb_flag is set.
            firebaseCall(auction_id);
            GetAuctionsData();
        }
    }

    /**
     * Fills the live view: price, a countdown to maxdate, the slider, the web page, and a Bid Now
     * button shown only when show_bidnow is exactly "y".
     */
    private void setImages(final BidNowAuctionsObject object) {
        lay_currentprice.setVisibility(View.VISIBLE);
        lay_timer.setVisibility(View.VISIBLE);
        txt_cur_price.setText(rupeeFormat(object.getAuction_current_price()));
        // timer expects maxdate in the "dd-MM-yyyy HH:mm:ss" form.
        timer(object.getMaxdate());

        // Each image path becomes one slider entry, in the order the server sent them.
        if (object.getAuction_all_images().size() > 0) {
            for (int i = 0; i < object.getAuction_all_images().size(); i++) {
                Images im = new Images();
                im.setImagepath(object.getAuction_all_images().get(i));
                arlImageList.add(im);
            }
        }
        // An empty video path means the auction has no video slide.
        if (!object.getAuction_engine_video().equals("")) {
            Images im = new Images();
            im.setVideo(true);
            im.setImagepath(object.getAuction_engine_video());
            // Puts the video second in the slider, after the first image, or first when there is
            // no image.
            arlImageList.add(Math.min(1, arlImageList.size()), im);
        }
        SliderImageAdapter adapter = new SliderImageAdapter(this, arlImageList, "2", new OnPagerClick() {
            @Override
            public void onClick(int pos, View view) {
                eventTrack(AuctionDetailsPage.this, "DetailsPage", "DetailsPage|Car Image");

                Bundle bundle = new Bundle();
                Intent intent = new Intent(AuctionDetailsPage.this, ZoomImageAct.class);
                bundle.putSerializable("images", arlImageList);
                bundle.putString("title", "" + object.getAuction_title());
                bundle.putString("auction_id", "" + auction_id);
                bundle.putString("auction_event_id", "" + auction_event_id);
                bundle.putString("from_screen", from_screen);
                bundle.putInt("currentSelectedCar", viewPager.getCurrentItem());
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        viewPager.setAdapter(adapter);
        pagerIndicator.attachToPager(viewPager);
        webPage(object.getAuction_url());

        if (object.getShow_bidnow().equals("y")) {
            btn_bidnow.setVisibility(View.VISIBLE);
        } else {
            btn_bidnow.setVisibility(View.GONE);
        }
        btn_bidnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is stopped, and this screen finishes after the bidding screen
                // starts, so leaving bidding does not come back here.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                eventTrack(AuctionDetailsPage.this, "DetailsPage", "DetailsPage|Bid Now");
                Intent intent = new Intent(AuctionDetailsPage.this, BiddingScreen.class);
                intent.putExtra("auction_id", auction_id);
                intent.putExtra("from", "details");
                intent.putExtra("auction_event_id", auction_event_id);
                startActivity(intent);
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                finish();
            }
        });
    }

    /**
     * Ended counterpart of setImages: the timer text is fixed to "ENDED", no countdown starts and
     * Bid Now stays hidden.
     */
    private void setLCImages(final AuctionsObject object) {
        lay_currentprice.setVisibility(View.VISIBLE);
        lay_timer.setVisibility(View.VISIBLE);
        txt_cur_price.setText(rupeeFormat(object.getAuction_current_price()));
        txt_timer.setText("ENDED");

        if (object.getAuction_all_images().size() > 0) {
            for (int i = 0; i < object.getAuction_all_images().size(); i++) {
                Images im = new Images();
                im.setImagepath(object.getAuction_all_images().get(i));
                arlImageList.add(im);
            }
        }
        if (!object.getAuction_engine_video().equals("")) {
            Images im = new Images();
            im.setVideo(true);
            im.setImagepath(object.getAuction_engine_video());
            // The video goes at index 1, so it is the second slide after the first image.
            arlImageList.add(1, im);
        }
        SliderImageAdapter adapter = new SliderImageAdapter(this, arlImageList, "2", new OnPagerClick() {
            @Override
            public void onClick(int pos, View view) {
                eventTrack(AuctionDetailsPage.this, "DetailsPage", "DetailsPage|Car Image");

                Bundle bundle = new Bundle();
                Intent intent = new Intent(AuctionDetailsPage.this, ZoomImageAct.class);
                bundle.putSerializable("images", arlImageList);
                bundle.putString("title", "" + object.getAuction_title());
                bundle.putString("auction_id", "" + auction_id);
                bundle.putString("auction_event_id", "" + auction_event_id);
                bundle.putString("from_screen", from_screen);
                bundle.putInt("currentSelectedCar", viewPager.getCurrentItem());
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        viewPager.setAdapter(adapter);
        pagerIndicator.attachToPager(viewPager);
        webPage(object.getAuction_url());
        btn_bidnow.setVisibility(View.GONE);
    }

    /**
     * Sets up the WebView and loads the auction page only when a connection is found; otherwise it
     * shows a dialog.
     */
    public void webPage(String url) {
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setSaveFormData(false);
        // Passing true also clears cached disk files, so the page is fetched fresh each time.
        myWebView.clearCache(true);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress dialog is shown only while the activity is not finishing, since it
                // needs a live window.
                if (!isFinishing()) {
                    CTEProgress.getInstance().show(AuctionDetailsPage.this);
                }
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CTEProgress.getInstance().dismiss(AuctionDetailsPage.this);
                super.onPageFinished(view, url);

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                } else if (url.startsWith("http:")
                        || url.startsWith("https:")) {
                    myWebView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("");
                if (!isFinishing()) {
                    // The error description from the WebView is shown in a dialog unless the
                    // activity is closing.
                    alertMessageDialog("Message..!", description, "");
                }
            }
        });

        try {
            if (isConnectingToInternet()) {
                myWebView.loadUrl(url);
            } else {
                if (!isFinishing()) {
                    alertMessageDialog("No Internet Connection", "Please check your internet connectivity and try again!", "");
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from loading is printed and the page stays blank.
            e.printStackTrace();
        }
    }

    /**
     * Restarts the countdown toward the given end time, cancelling any running one first so that
     * two timers never write to txt_timer.
     */
    public void timer(String timer) {
        try {
            if (mCountDownTimer != null) {
                try {
                    mCountDownTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String myDate = "" + timer;
            DateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // Non-lenient parsing rejects out-of-range fields. On a parse failure endTime keeps
            // its previous value (0 at first), so diff is negative and the countdown finishes at
            // once, showing zeros.
            simpleDate.setLenient(false);
            try {
                endDate = simpleDate.parse(myDate);
                endTime = endDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Adjust the remaining time by the stored offset between device and server clocks
            if (Pref.getIn().increaseTime()) {
                // Worked example: if the server runs 5000 ms ahead, increaseTime is set and the
                // server's "now" is device now plus 5000. With the end at device now plus 65000,
                // diff = 65000 - 5000 = 60000, so the display starts from 00h:01m:00s.
                diff = endTime - (System.currentTimeMillis() + Pref.getIn().getTimeDifference());
            } else if (Pref.getIn().decreaseTime()) {
                diff = endTime - (System.currentTimeMillis() - Pref.getIn().getTimeDifference());
            } else {
                diff = endTime - System.currentTimeMillis();
            }

            // Ticks once a second; a diff of zero or less goes straight to onFinish.
            mCountDownTimer = new CountDownTimer(diff, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    txt_timer.setText(msToString(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    txt_timer.setText("00h:00m:00s");
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds as hours, minutes and seconds, dropping any leftover milliseconds.
     * Hours do not wrap at 24. Example: 3725000 ms is 3725 s, which gives 1 h, 62 % 60 = 2 m and 5
     * s, so "01h:02m:05s".
     */
    public static String msToString(long ms) {
        long totalSecs = ms / 1000;
        long hours = (totalSecs / 3600);
        long mins = (totalSecs / 60) % 60;
        long secs = totalSecs % 60;

        String hh = "", mm = "", ss = "";

        // Each part is padded to two digits; hours of 100 or more keep all their digits.
        if (hours == 0) {
            hh = "00";
        } else if (hours < 10) {
            hh = "0" + hours;
        } else {
            hh = "" + hours;
        }
        if (mins == 0) {
            mm = "00";
        } else if (mins < 10) {
            mm = "0" + mins;
        } else {
            mm = "" + mins;
        }
        if (secs == 0) {
            ss = "00";
        } else if (secs < 10) {
            ss = "0" + secs;
        } else {
            ss = "" + secs;
        }
        return hh + "h" + ":" + mm + "m" + ":" + ss + "s";
    }

    /**
     * Requests the live auction for these ids. A status of 1 with a non-empty fields.auction_list
     * renders it; an empty list falls back to the ended view.
     */
    public void GetAuctionsData() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("action", getResources().getString(R.string.loadallauctions));
        hm.put("app_type", getResources().getString(R.string.auctions_app_type));
        hm.put("trade_in_auction", "y");
        hm.put("app_latitude", "" + Pref.getIn().getLatitude());
        hm.put("app_longitude", "" + Pref.getIn().getLongitude());
        hm.put("auction_id", "" + auction_id);
        hm.put("auction_event_id", "" + auction_event_id);
        RetrofitClient.getInstance().doBackProcess(this, hm, "", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jObje = new JSONObject(result);
                    int status = jObje.getInt("status");
                    if (status == 1) {
                        JSONObject jObjFields = jObje.getJSONObject("fields");
                        JSONArray jArr = jObjFields.getJSONArray("auction_list");
                        if (jArr.length() != 0) {
                            // The clock offset is stored before setImages starts the timer, which
                            // reads it from Pref.
                            timeDifference(jObjFields.getString("server_time"));
                            Gson g = new Gson();
                            BidNowAuctionsObject object = g.fromJson(jArr.getJSONObject(0).toString(), BidNowAuctionsObject.class);
                            setImages(object);
                            // Set only after the page is rendered, so realtime updates from here
                            // on apply on top of the loaded data.
                            fb_flag = true;
                        } else {
                            // With no live entry, the auction is treated as over and loaded
                            // through the post-auction request.
                            GetLCAuctionsData();
                        }
                    } else {
                        // Any other status is handled by apiStatusRes with the full response.
                        apiStatusRes(AuctionDetailsPage.this, status, jObje);
                    }
                } catch (Exception e) {
                    // JSON or rendering errors are printed and the page stays unfilled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                apiFailure(AuctionDetailsPage.this, failureMsg);
            }
        });
    }

    /**
     * Parses the server time, for which English month abbreviations are required, and stores the
     * absolute device-to-server gap with a direction flag. After a successful parse exactly one
     * flag is set; equal clocks set decrease with a gap of 0.
     */
    public void timeDifference(String my_date) {
        try {
            DateFormat simpleDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            simpleDate.setLenient(false);
            serverDate = simpleDate.parse(my_date);
            serverTime = serverDate.getTime();

            if (serverTime > System.currentTimeMillis()) {
                Pref.getIn().setTimeDifference(serverTime - System.currentTimeMillis());
                Pref.getIn().setIncreaseTime(true);
                Pref.getIn().setDecreaseTime(false);

            } else {
                Pref.getIn().setTimeDifference(System.currentTimeMillis() - serverTime);
                Pref.getIn().setDecreaseTime(true);
                Pref.getIn().setIncreaseTime(false);
            }
        } catch (ParseException e) {
            // On a parse failure the offset and flags from an earlier call stay in Pref unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Loads an ended auction; action_type carries the origin screen. Unlike the live response,
     * auction_list sits at the top level here and not under fields.
     */
    public void GetLCAuctionsData() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("action", getResources().getString(R.string.loadallpostauctions));
        hm.put("app_type", getResources().getString(R.string.auctions_app_type));
        hm.put("trade_in_auction", "y");
        hm.put("app_latitude", "" + Pref.getIn().getLatitude());
        hm.put("app_longitude", "" + Pref.getIn().getLongitude());
        hm.put("auction_id", "" + auction_id);
        hm.put("auction_event_id", "" + auction_event_id);
        hm.put("action_type", from_screen);

        RetrofitClient.getInstance().doBackProcess(this, hm, "", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jObje = new JSONObject(result);
                    int status = jObje.getInt("status");
                    if (status == 1) {
                        JSONArray jArr = jObje.getJSONArray("auction_list");
                        Gson g = new Gson();
                        // Only the first entry is used; an empty list throws inside the try block
                        // and is printed, leaving the page unfilled.
                        AuctionsObject object = g.fromJson(jArr.getJSONObject(0).toString(), AuctionsObject.class);
                        setLCImages(object);

                    } else {
                        apiStatusRes(AuctionDetailsPage.this, status, jObje);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                apiFailure(AuctionDetailsPage.this, failureMsg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same routing as the close icon, but only this path also stops the countdown and
        // logs the back event.
        if (from_screen.equalsIgnoreCase("active") || from_screen.equalsIgnoreCase("followed")) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            eventTrack(AuctionDetailsPage.this, "DetailsPage", "DetailsPage|Back");
            setResult(RESULT_OK);
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        } else if (from_screen.equals("notification")) {
            Intent intent = new Intent(this, HomePager.class);
            intent.putExtra("from", "details");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Subscribes to this user's updates for the auction, scoped by the stored Firebase uid.
     */
    private void firebaseCall(String auction_id) {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("auctions_update");
        // Listens at auctions_update/<firebase uid>/<auction id>. The listener is per user and
        // keeps firing for every change until onDestroy removes it.
        auctionRef = myRef.child(Pref.getIn().getFirebase_uid()).child(auction_id);
        auctionListener = auctionRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Events before the live page has loaded are dropped entirely, not queued.
                if (fb_flag) {
                    if (snapshot.exists()) {
                        // A snapshot without a maxbid child changes nothing.
                        if (snapshot.hasChild("maxbid")) {
                            try {
                                // Each child overwrites its stored value only when present and
                                // non-empty, so a missing maxdate keeps the earlier end time.
                                if (snapshot.child("maxdate").getValue() != null && snapshot.child("maxdate").getValue().toString().length() > 0) {
                                    maxDate = snapshot.child("maxdate").getValue().toString();
                                }
                                if (snapshot.child("maxbid").getValue() != null && snapshot.child("maxbid").getValue().toString().length() > 0) {
                                    maxBid = snapshot.child("maxbid").getValue().toString();
                                }
                                if (snapshot.child("winner").getValue() != null && snapshot.child("winner").getValue().toString().length() > 0) {
                                    // A non-numeric winner throws NumberFormatException; it is
                                    // caught, and the toast, price and timer update for that event
                                    // are skipped, though maxDate and maxBid were already stored.
                                    winner_id = Integer.parseInt(snapshot.child("winner").getValue().toString());
                                }
                                Toast.makeText(AuctionDetailsPage.this, "Current price updated to ₹ "+ maxBid, Toast.LENGTH_SHORT).show();
                                txt_cur_price.setText((rupeeFormat(maxBid)));
                                // Restarts the countdown with the latest end time, in the same
                                // format that timer parses.
                                timer(maxDate);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // A missing node is taken to mean the auction is over: Bid Now is hidden
                        // and the countdown is stopped and zeroed.
                        btn_bidnow.setVisibility(View.GONE);
                        if (mCountDownTimer != null) {
                            try {
                                mCountDownTimer.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        txt_timer.setText("00h:00m:00s");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only on the live path, so closed and lost pages skip the removal;
        // the timer is cancelled so that it does not tick against destroyed views.
        if (auctionListener != null)
            auctionRef.removeEventListener(auctionListener);
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

}
