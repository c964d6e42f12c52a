/*
 * Shows one click-to-buy auction: it loads the auction from the server, then fills an image and
 * video slider, a details web page and the buy or offer buttons, and lets the user buy at the
 * reserve price or open a desired-quote screen. onCreate reads the auction ids from the intent,
 * and initViews attaches a Firebase listener and starts the first server load. setImages then
 * draws everything from the loaded object. fb_flag, set after a successful load, keeps the
 * listener from reloading until then. The close, back and dialog paths either hand the ids and
 * list position back to the caller as an OK result or open HomePager.
 */
package com.velralin.main;

import static com.velralin.home.FR_Active.rupeeFormat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyNowAuctionDetailsPage extends AppConstants {

    AppCompatImageView ic_close;
    AppCompatButton btn_buy, btn_offer, btn_bought;

    ViewPager viewPager;
    ScrollingPagerIndicator pagerIndicator;
    WebView myWebView;
    AppCompatTextView tv_amount, tv_amount_desc;
    LinearLayout linear_material_cardview;
    /**
     * False until a status-1 server reply has been handled; the Firebase listener ignores every
     * snapshot while it is false.
     */
    boolean fb_flag;
    /**
     * Position of this auction in the caller's list, read from the intent and put unchanged into
     * every result intent this page sets.
     */
    int buynow_position = 0;
    /**
     * from_screen decides the exit path: "notification" goes to HomePager, and any other value
     * returns a result to the caller.
     */
    String auction_id = "", auction_event_id = "", from_screen;
    /**
     * Kept so onDestroy can detach the same listener that firebaseCall attached.
     */
    ValueEventListener valueEventListener;
    /**
     * Slides for the pager, cleared and rebuilt on each load; the same list is passed to the zoom
     * screen.
     */
    ArrayList<Images> arlImageList = new ArrayList<>();
    BetterActivityResult<Intent, ActivityResult> detailsLauncher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buynow_details_page);

        // These ids feed both the Firebase path and the server requests, so they are read before
        // initViews starts either one.
        from_screen = getIntent().getStringExtra("from_screen");
        auction_id = getIntent().getStringExtra("auction_id");
        auction_event_id = getIntent().getStringExtra("auction_event_id");
        buynow_position = getIntent().getIntExtra("buynow_position", 0);
        // Registered before initViews so the offer button can later launch DesiredQuote and
        // receive its result.
        detailsLauncher = BetterActivityResult.registerActivityForResult(this);
        initViews();
    }

    /**
     * Binds the views and wires the close button, then starts the live listener and the first
     * load; prices, slides and the action buttons are filled only later, by setImages.
     */
    public void initViews() {

        ic_close = findViewById(R.id.bt_close_header);
        myWebView = findViewById(R.id.web_details);
        viewPager = findViewById(R.id.viewpagers);
        pagerIndicator = findViewById(R.id.pagerIndicator);
        tv_amount = findViewById(R.id.tv_amount);
        tv_amount_desc = findViewById(R.id.tv_amount_desc);
        linear_material_cardview = findViewById(R.id.linear_material_cardview);

        btn_buy = findViewById(R.id.btn_buy);
        btn_offer = findViewById(R.id.btn_offer);
        btn_bought = findViewById(R.id.btn_bought);

        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Close");
                // From a notification it opens HomePager with from=details, clearing any
                // activities above it; otherwise it hands the ids and position back as an OK
                // result. Both paths then finish this page.
                if (from_screen.equals("notification")) {
                    Intent i = new Intent(BuyNowAuctionDetailsPage.this, HomePager.class);
                    i.putExtra("from", "details");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("from", "bid");
                    returnIntent.putExtra("auction_id", auction_id);
                    returnIntent.putExtra("auction_event_id", auction_event_id);
                    returnIntent.putExtra("buynow_position", buynow_position);
                    setResult(Activity.RESULT_OK, returnIntent);
                }
                finish();
            }
        });

        // The listener is attached first, but it does nothing until GetAuctionsData succeeds and
        // sets fb_flag.
        firebaseCall(auction_id);
        GetAuctionsData();

    }

    /**
     * Draws the whole page from one loaded auction: price, button texts, slides, web page, which
     * buttons show and their click handlers. It runs again on every reload, so the adapter and
     * listeners are replaced each time.
     */
    private void setImages(final BidNowAuctionsObject object) {

        tv_amount.setText(rupeeFormat(object.getAuction_reserve_price()));
        btn_buy.setText(object.getButton_text());
        btn_bought.setText(object.getButton_text());
        // Cleared first so a reload replaces the previous slides instead of appending to them.
        arlImageList.clear();
        if (object.getAuction_all_images().size() > 0) {
            for (int i = 0; i < object.getAuction_all_images().size(); i++) {
                Images ai = new Images();
                ai.setImagepath(object.getAuction_all_images().get(i));
                arlImageList.add(ai);
            }
        }

        // The engine video is shown as the second slide
        if (!object.getAuction_engine_video().equals("")) {
            Images ai = new Images();
            ai.setVideo(true);
            ai.setImagepath(object.getAuction_engine_video());
            // With no image it is the only slide. For example, images [a, b] plus a video become
            // [a, video, b].
            arlImageList.add(Math.min(1, arlImageList.size()), ai);
        }

        // Tapping a slide opens the zoom screen at the pager's current page, with the full slide
        // list including any video.
        SliderImageAdapter adapter = new SliderImageAdapter(BuyNowAuctionDetailsPage.this, arlImageList, "2", new OnPagerClick() {
            @Override
            public void onClick(int page, View v) {
                eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Car Image");

                Bundle b = new Bundle();
                Intent i = new Intent(BuyNowAuctionDetailsPage.this, ZoomImageAct.class);
                b.putSerializable("images", arlImageList);
                b.putString("title", "" + object.getAuction_title());
                b.putString("auction_id", "" + auction_id);
                b.putString("auction_event_id", "" + auction_event_id);
                b.putString("from_screen", from_screen);
                b.putInt("currentSelectedCar", viewPager.getCurrentItem());
                i.putExtras(b);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });
        viewPager.setAdapter(adapter);
        pagerIndicator.attachToPager(viewPager);
        // The auction_url from the loaded object is loaded into the details WebView.
        webPage(object.getAuction_url());

        // Buy and offer show only when show_bidnow is "y" and the button text contains "BUY"; any
        // other case shows only the bought button, which carries the same button_text. For
        // example, show_bidnow "y" with text "SOLD" shows only btn_bought.
        if (object.getShow_bidnow().equals("y")) {
            if (object.getButton_text().contains("BUY")) {
                btn_buy.setVisibility(View.VISIBLE);
                btn_offer.setVisibility(View.VISIBLE);
                btn_bought.setVisibility(View.GONE);

                // A your_bid of "0" means no quote yet; any other value is formatted and shown
                // with a revise label, for example an existing quote becomes "<formatted amount> |
                // Revise Quote".
                if (!object.getYour_bid().equals("0")) {
                    btn_offer.setText(String.format("%s | Revise Quote", rupeeFormat(object.getYour_bid())));
                } else {
                    btn_offer.setText("Offer Desired Quote");
                }
            } else {
                btn_buy.setVisibility(View.GONE);
                btn_offer.setVisibility(View.GONE);
                btn_bought.setVisibility(View.VISIBLE);
            }
        } else {
            btn_buy.setVisibility(View.GONE);
            btn_offer.setVisibility(View.GONE);
            btn_bought.setVisibility(View.VISIBLE);
        }

        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Click to Buy|Offer Desired Quote");

                // DesiredQuote is started with position 0, not this page's position. When it
                // returns OK, this page passes its own ids and position back and closes; other
                // result codes leave the page open.
                Intent intDq = new Intent(BuyNowAuctionDetailsPage.this, DesiredQuote.class);
                intDq.putExtra("auction_id", object.getAuction_id());
                intDq.putExtra("auction_event_id", object.getAuction_event_id());
                intDq.putExtra("from_screen", "buynow_details");
                intDq.putExtra("buynow_position", 0);
                detailsLauncher.launch(intDq, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("from", "bid");
                        returnIntent.putExtra("auction_id", auction_id);
                        returnIntent.putExtra("auction_event_id", auction_event_id);
                        returnIntent.putExtra("buynow_position", buynow_position);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }
        });


        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Buy Now");
                // Buying goes through a confirmation dialog first; no request is sent from this
                // tap.
                alertMessageDialogConfirm(object);
            }
        });
    }

    /**
     * Non-cancelable confirmation showing the title and reserve price. Confirming sends updateData
     * with the reserve price as the bid amount, and the close icon only dismisses the dialog.
     */
    public void alertMessageDialogConfirm(final BidNowAuctionsObject obj) {
        Dialog myDialog = new Dialog(this, R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_buynow_confirmation);
        myDialog.setCancelable(false);
        AppCompatButton buy_now = myDialog.findViewById(R.id.btn_confirm);
        AppCompatImageView img_close_popup = myDialog.findViewById(R.id.img_close_popup);
        AppCompatTextView titletext = myDialog.findViewById(R.id.alert_mvv_title);
        AppCompatTextView buy_amount = myDialog.findViewById(R.id.tv_buy_amount);
        titletext.setText(obj.getAuction_title());
        buy_amount.setText(rupeeFormat(obj.getAuction_reserve_price()));

        buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the purchase sent only when netCheck() returns
                // false; otherwise the dialog stays open.
                boolean internet = netCheck();
                if (!internet) {
                    myDialog.dismiss();
                    eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Buy Now|Confirm");
                    updateData(obj.getAuction_reserve_price());
                }
            }
        });

        img_close_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Buy Now|Close");
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }

    /**
     * Configures the WebView on every call, clears its cache, and loads the given URL only when a
     * connection is reported.
     */
    public void webPage(String weburl) {

        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setSaveFormData(false);
        myWebView.clearCache(true);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress indicator is shown only while the activity is not finishing;
                // onPageFinished dismisses it and makes the card layout visible.
                if (!isFinishing()) {
                    CTEProgress.getInstance().show(BuyNowAuctionDetailsPage.this);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                CTEProgress.getInstance().dismiss(BuyNowAuctionDetailsPage.this);
                linear_material_cardview.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps all navigation in this code: tel: links open
                // the dialer, http and https load in this same WebView, and any other scheme is
                // dropped.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);

                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    myWebView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("");
                // The error description is shown in a dialog unless the activity is finishing.
                if (!isFinishing()) {
                    alertMessageDialog("Message..!", description, "");
                }
            }
        });

        try {
            // Without a connection nothing is loaded and a dialog explains why; an
            // IllegalArgumentException from loading is only logged.
            if (isConnectingToInternet()) {
                myWebView.loadUrl(weburl);
            } else {
                if (!isFinishing()) {
                    alertMessageDialog("No Internet Connection", "Please check your internet connectivity and try again!", "");
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Requests this single auction by id and event id. On status 1 the first entry of
     * fields.auction_list is mapped with Gson into a BidNowAuctionsObject for setImages; other
     * statuses go to apiStatusRes and failures to apiFailure. It is also called again by the
     * Firebase listener.
     */
    public void GetAuctionsData() {
        Map<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.loadallauctions_ctob));
        params.put("clicktobuy", "y");
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");
        // String concatenation turns the stored coordinates and ids into strings for the parameter
        // map.
        params.put("app_latitude", "" + Pref.getIn().getLatitude());
        params.put("app_longitude", "" + Pref.getIn().getLongitude());
        params.put("auction_id", "" + auction_id);
        params.put("auction_event_id", "" + auction_event_id);

        RetrofitClient.getInstance().doBackProcess(BuyNowAuctionDetailsPage.this, params, "", new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject mainObj = new JSONObject(res);
                    int status = mainObj.getInt("status");
                    if (status == 1) {
                        JSONObject fields = mainObj.getJSONObject("fields");
                        JSONArray arrayUpcomingListing = fields.getJSONArray("auction_list");

                        // An empty auction_list makes getJSONObject(0) throw; the catch below only
                        // logs it, so the page is left unfilled and fb_flag stays false.
                        JSONObject objects = arrayUpcomingListing.getJSONObject(0);
                        BidNowAuctionsObject mo = new Gson().fromJson(objects.toString(), BidNowAuctionsObject.class);
                        setImages(mo);
                        // Set only after setImages returns, so Firebase updates start triggering
                        // reloads from here on.
                        fb_flag = true;

                    } else {
                        apiStatusRes(BuyNowAuctionDetailsPage.this, status, mainObj);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                apiFailure(BuyNowAuctionDetailsPage.this, res);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Mirrors the close button, except that the back event is tracked only in the result
        // branch and the back animations are used.
        if (from_screen.equals("notification")) {
            Intent i = new Intent(BuyNowAuctionDetailsPage.this, HomePager.class);
            i.putExtra("from", "details");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        } else {
            eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Back");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("from", "bid");
            returnIntent.putExtra("auction_id", auction_id);
            returnIntent.putExtra("auction_event_id", auction_event_id);
            returnIntent.putExtra("buynow_position", buynow_position);
            setResult(Activity.RESULT_OK, returnIntent);
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the listener from the same auctions_update path built in firebaseCall; the
        // stored uid and auction_id must still give that same path for the removal to match.
        if (valueEventListener != null) {
            FirebaseDatabase.getInstance()
                    .getReference("auctions_update")
                    .child(Pref.getIn().getFirebase_uid_ctob())
                    .child(auction_id)
                    .removeEventListener(valueEventListener);
        }
    }

    /**
     * Listens on auctions_update, then the stored Firebase uid, then the auction id. Firebase
     * delivers the current value when attached and again on every change. Once fb_flag is set, any
     * snapshot that exists and has a winner child reloads the auction and shows a toast. Snapshots
     * that arrive earlier, lack a winner or do not exist are ignored, and onCancelled does
     * nothing.
     */
    private void firebaseCall(final String auction_id) {

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (fb_flag) {
                    if (dataSnapshot.exists()) {
                        if (dataSnapshot.hasChild("winner")) {
                            try {
                                GetAuctionsData();
                                Toast.makeText(BuyNowAuctionDetailsPage.this, "Auction Updated", Toast.LENGTH_SHORT).show();
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        FirebaseDatabase.getInstance()
                .getReference("auctions_update")
                .child(Pref.getIn().getFirebase_uid_ctob())
                .child(auction_id)
                .addValueEventListener(valueEventListener);
    }


    /**
     * Sends the buy request with price as bid_amount; the event id goes under both event_id and
     * auction_event_id. The reply decides which dialog closes the page.
     */
    public void updateData(String price) {

        Map<String, String> params = new HashMap<>();
        params.put("action", "auctions_bidnow");
        params.put("bid_amount", price);
        params.put("clicktobuy", "y");
        params.put("event_id", auction_event_id);
        params.put("auction_event_id", auction_event_id);
        params.put("app_latitude", Pref.getIn().getLatitude());
        params.put("app_longitude", Pref.getIn().getLongitude());
        params.put("auction_id", auction_id);
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");
        RetrofitClient.getInstance().doBackProcess(BuyNowAuctionDetailsPage.this, params, "", new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject mainObj = new JSONObject(res);
                    int status = mainObj.getInt("status");
                    if (status == 1) {
                        JSONObject fields = mainObj.getJSONObject("fields");
                        JSONArray arrayBiddingListing = fields.getJSONArray("auction_list");

                        // With status 1, a placed bid, or no bid but an empty auction_alert, shows
                        // the winning message; a non-empty auction_alert shows an alert whose OK
                        // returns a result. An empty list means the auction closed, so an alert is
                        // shown and the buy button is hidden.
                        if (arrayBiddingListing.length() > 0) {
                            JSONObject obj = arrayBiddingListing.getJSONObject(0);
                            if (obj.getString("bid_placed").equals("y")) {
                                    alertMessageBidDone(obj.getString("auction_winningmessage"));
                            } else {
                                if (obj.getString("auction_alert").length() != 0) {
                                    alertMessageAndExit("Alert..!", obj.getString("auction_alert"), "alert");
                                } else {
                                    alertMessageBidDone(obj.getString("auction_winningmessage"));
                                }
                            }
                        } else {
                            alertMessageAndExit("Alert..!", "Auction Closed", "alert");
                            btn_buy.setVisibility(View.GONE);
                        }

                        // Set after any status-1 reply, so later winner updates from Firebase keep
                        // reloading the page.
                        fb_flag = true;

                    } else if (status == 5) {
                        // The empty alert code makes this dialog's OK open HomePager instead of
                        // returning a result to the caller.
                        alertMessageAndExit("Alert..!", mainObj.getString("details"), "");
                    } else {
                        // Any other status is passed with the whole reply to apiStatusRes.
                        apiStatusRes(BuyNowAuctionDetailsPage.this, status, mainObj);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                apiFailure(BuyNowAuctionDetailsPage.this, res);
            }
        });
    }


    /**
     * Success dialog showing the server message as HTML. Touching outside, tapping the button and
     * pressing back each set the OK result with the ids and position and finish the page.
     */
    public void alertMessageBidDone(String message) {
        Dialog myDialog = new Dialog(BuyNowAuctionDetailsPage.this, R.style.ThemeDialogCustom_bid);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.velralin_bidding_popup);

        AppCompatTextView freshbid_text = myDialog.findViewById(R.id.txt_bid_text);
        // Html.fromHtml renders any markup in the message instead of showing the tags as text.
        freshbid_text.setText(Html.fromHtml(message));
        AppCompatButton btn_showactivecars = myDialog.findViewById(R.id.btn_showactivecars);
        btn_showactivecars.setText("Show Click To Buy Cars");

        // Runs on every dismissal, including the dismiss calls in the button and key handlers, so
        // those paths also pass through here and set the same result.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (myDialog != null) {
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
                eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Touch on outside");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("from", "bid");
                returnIntent.putExtra("auction_id", auction_id);
                returnIntent.putExtra("auction_event_id", auction_event_id);
                returnIntent.putExtra("buynow_position", buynow_position);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // The button label is replaced in code, so the layout's own text is never shown.
        btn_showactivecars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myDialog != null) {
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
                eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Show Click To Buy Cars");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("from", "bid");
                returnIntent.putExtra("auction_id", auction_id);
                returnIntent.putExtra("auction_event_id", auction_event_id);
                returnIntent.putExtra("buynow_position", buynow_position);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        myDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 android.view.KeyEvent event) {

                // Only the back key is consumed; other keys return false to keep the dialog's
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (myDialog != null) {
                        if (myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                    }
                    eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Back");
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("from", "bid");
                    returnIntent.putExtra("auction_id", auction_id);
                    returnIntent.putExtra("auction_event_id", auction_event_id);
                    returnIntent.putExtra("buynow_position", buynow_position);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    return true;

                }
                return false;
            }
        });

        // Touching outside dismisses the dialog, which through the dismiss listener sets the
        // result and closes the page.
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
    }

    /**
     * Generic non-cancelable alert with its close icon hidden, so only OK or the back key leave
     * it. An alert value of "alert" returns the OK result to the caller; any other value opens
     * HomePager with CLEAR_TOP and from=bidding. Both paths then dismiss the dialog and finish the
     * page.
     */
    public void alertMessageAndExit(String titled, String textd, String alert) {
        Dialog common_dialog = new Dialog(BuyNowAuctionDetailsPage.this, R.style.ThemeDialogCustom);
        common_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        common_dialog.setContentView(R.layout.custom_alert_dialogue);

        AppCompatTextView title = common_dialog.findViewById(R.id.alert_title);
        AppCompatTextView text = common_dialog.findViewById(R.id.alert_text);
        title.setText(titled);
        text.setText(textd);

        common_dialog.setCancelable(false);
        AppCompatButton ok = common_dialog.findViewById(R.id.btn_ok);
        AppCompatImageView img_close_popup = common_dialog.findViewById(R.id.img_close_popup);

        img_close_popup.setVisibility(View.GONE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert.equals("alert")) {
                    eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Alert");
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("from", "bid");
                    returnIntent.putExtra("auction_id", auction_id);
                    returnIntent.putExtra("auction_event_id", auction_event_id);
                    returnIntent.putExtra("buynow_position", buynow_position);
                    setResult(Activity.RESULT_OK, returnIntent);
                } else {
                    Intent i = new Intent(BuyNowAuctionDetailsPage.this, HomePager.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("from", "bidding");
                    startActivity(i);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                }
                common_dialog.dismiss();
                finish();
            }
        });

        common_dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 android.view.KeyEvent event) {

                // The back key follows the same two branches as the OK button; other keys return
                // false and are left to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (alert.equals("alert")) {
                        eventTrack(BuyNowAuctionDetailsPage.this, "DetailsPage", "DetailsPage|Alert");
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("from", "bid");
                        returnIntent.putExtra("auction_id", auction_id);
                        returnIntent.putExtra("auction_event_id", auction_event_id);
                        returnIntent.putExtra("buynow_position", buynow_position);
                        setResult(Activity.RESULT_OK, returnIntent);
                    } else {
                        Intent i = new Intent(BuyNowAuctionDetailsPage.this, HomePager.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("from", "bidding");
                        startActivity(i);
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    }
                    common_dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        // The dialog is skipped entirely when the activity is already finishing.
        if (!isFinishing()) {
            common_dialog.show();
        }
    }

}
