/*
 * Shows one auction lot and lets the user place a bid on it, with live updates. onCreate reads the
 * auction and event ids from the launching intent, subscribes to a Firebase node for that auction,
 * and calls UpdateData when netCheck() returns false. UpdateData posts to the backend as either a
 * refresh or a bid, depending on refresh_bidnow. A status-1 reply stores the server clock offset,
 * fills the views through displaydata, restarts the countdown in timer and sets fb_flag; from then
 * on Firebase pushes update the price, deadline and winning message. Most exits cancel the
 * countdown, then either return a result to the caller or reopen HomePager, based on the intent's
 * "from" extra.
 */
package com.velralin.main;

import static com.velralin.home.FR_Active.rupeeFormat;
import static com.velralin.home.FR_BuyNow.NumberToWordConverter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.HomePager;
import com.velralin.main.models.BidNowAuctionsObject;
import com.velralin.main.models.FBData;
import com.velralin.networkcalls.API;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import retrofit2.converter.gson.GsonConverterFactory;
import com.velralin.util.Pref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@SuppressWarnings("deprecation")
public class BiddingScreen extends AppConstants {
    /**
     * Deadline parsed from the last maxdate string passed to timer.
     */
    Date endDate;
    AppCompatTextView txt_title, txt_cur_price, txt_timer, txt_details, txt_your_bid, txt_two, txt_four, txt_six;
    Thread thread;
    /**
     * refresh_bidnow selects the request kind in UpdateData: "refresh" loads the auction, anything
     * else sends a bid. The bid button sets it to "", and the confirm dialog sets it to
     * "bidstatus". auction_id also keys the Firebase path.
     */
    String refresh_bidnow = "", auction_id = "", auction_event_id = "";
    AppCompatButton btn_bid;
    AppCompatEditText et_bid;
    AppCompatImageView bt_close_web;
    /**
     * Current price as plain digits, refreshed by displaydata; entered bids must be strictly
     * greater than it.
     */
    String bidamount = "0";
    String auto_increment = "0";
    /**
     * Server clock from the last response, parsed by timeDifference.
     */
    long serverTime;
    Date serverDate;
    /**
     * endTime is the deadline in epoch milliseconds; diff is the milliseconds left after the
     * server offset is applied, computed in timer.
     */
    long endTime = 0, diff = 0;
    /**
     * Latest auction record from the backend. The Firebase listener changes its winning message
     * and your_bid in place.
     */
    BidNowAuctionsObject bidnow;

    // Live auction updates from Firebase
    boolean fb_flag;
    volatile boolean stop = false;
    /**
     * The reference and listener are both kept so onDestroy can unregister exactly this listener.
     */
    DatabaseReference auctionRef;
    ValueEventListener auctionListener;
    /**
     * Last non-empty maxdate, maxbid and winner values read from the Firebase snapshot; a field
     * missing from an update keeps its earlier value.
     */
    String maxdate, maxbid;
    int winner_id = 0;


    /**
     * The only running countdown; every restart or exit cancels it first so two timers never
     * update txt_timer.
     */
    CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biddingcreen);

        // These two ids identify the lot for the backend parameters and for the Firebase path.
        auction_id = getIntent().getStringExtra("auction_id");
        auction_event_id = getIntent().getStringExtra("auction_event_id");

        initViews();

        // Set before the first UpdateData so the opening request loads the auction rather than
        // submitting a bid.
        refresh_bidnow = "refresh";
        // Registered now, but snapshots are ignored until fb_flag is set by the first successful
        // load.
        firebaseCall(auction_id);

        // A separate Retrofit instance with a Gson converter, used only for the FBData list
        // request below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://auction-updates.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        API api = retrofit.create(API.class);

        Call<List<FBData>> call = api.getPosts();

        call.enqueue(new Callback<List<FBData>>() {
            @Override
            public void onResponse(Call<List<FBData>> call, Response<List<FBData>> response) {

                // Non-2xx replies are dropped with no message to the user.
                if (!response.isSuccessful()) {
                    return;
                }

                List<FBData> posts = response.body();

                for (FBData post : posts) {
                    String content = "";
                    content += "name: " + post.getMaxbid() + "\n";
                    content += "email: " + post.getMaxdate() + "\n";
                    post.getWinner();
                }
            }

            @Override
            public void onFailure(Call<List<FBData>> call, Throwable t) {
            }
        });

        // The first load runs only when netCheck() returns false, the same guard the bid and
        // confirm buttons use.
        if (!netCheck()) UpdateData();
    }

    /**
     * Builds the request from refresh_bidnow and sends it through RetrofitClient. The reply either
     * redraws the screen, shows the bid-placed popup, or shows the closing alert, depending on
     * status and contents.
     */
    public void UpdateData() {
        Map<String, String> params = new HashMap<>();
        // Refresh mode asks for the event's auction list. Any other mode sends the typed amount
        // with formatting removed; for example "₹ 1,50,000" is sent as "150000".
        if (refresh_bidnow.equalsIgnoreCase("refresh")) {
            params.put("action", getResources().getString(R.string.loadallauctions));
            params.put("action_type", "refresh");
            params.put("auction_event_id", auction_event_id);
        } else {
            params.put("action", "auctions_bidnow");
            params.put("bid_amount", et_bid.getText().toString().replace(",", "").replace("₹ ", "").replace("₹", ""));
            params.put("event_id", auction_event_id);
            params.put("auction_event_id", auction_event_id);
        }

        // These fields are added in both modes.
        params.put("app_latitude", Pref.getIn().getLatitude());
        params.put("app_longitude", Pref.getIn().getLongitude());
        params.put("auction_id", auction_id);
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");

        RetrofitClient.getInstance().doBackProcess(this, params, "", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Status 1 is handled here, 5 shows the server's details text and leaves, and
                    // any other status goes to the shared apiStatusRes handler.
                    switch (status) {
                        case 1:
                            JSONObject jObject = jsonObject.getJSONObject("fields");
                            JSONArray jArray = jObject.getJSONArray("auction_list");
                            // An empty auction_list means the lot is no longer open, so the user
                            // is told it closed and bidding is hidden.
                            if (jArray.length() > 0) {
                                JSONObject jobj = jArray.getJSONObject(0);
                                // After a bid, the server's bid_placed "y" shows the bid-done
                                // popup in place of redrawing the screen. In refresh mode this
                                // flag is not checked.
                                if (!refresh_bidnow.equalsIgnoreCase("refresh") && jobj.getString("bid_placed").equals("y")) {
                                    alertMessageBidDone();
                                } else {
                                    // The clock offset is stored before displaydata because
                                    // displaydata calls timer, which reads that offset from Pref.
                                    timeDifference(jObject.getString("server_time"));
                                    bidnow = new Gson().fromJson(jArray.getJSONObject(0).toString(), BidNowAuctionsObject.class);
                                    displaydata(bidnow);
                                    // After a confirmed bid, a non-empty auction_alert is shown in
                                    // the server's color (empty mode). Otherwise the winning
                                    // message is shown in keyword mode.
                                    if (refresh_bidnow.equalsIgnoreCase("bidstatus")) {
                                        if (jobj.getString("auction_alert").length() != 0)
                                            color(bidnow.getWcolor(), jobj.getString("auction_alert"), "");
                                        else
                                            color(bidnow.getWcolor(), bidnow.getAuction_winningmessage(), "winning");
                                    } else {
                                        color(bidnow.getWcolor(), bidnow.getAuction_winningmessage(), "winning");
                                    }
                                }
                            } else {
                                alertMessageAndExit("Alert..!", "Auction Closed");
                                color("red", "Auction Closed", "");
                                btn_bid.setVisibility(View.GONE);
                            }
                            // Enables Firebase updates once the first status-1 reply has been
                            // handled, whether or not the list was empty.
                            fb_flag = true;
                            break;

                        case 5:
                            alertMessageAndExit("Alert..!", jsonObject.getString("details"));
                            break;

                        default:
                            apiStatusRes(BiddingScreen.this, status, jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                apiFailure(BiddingScreen.this, error);
            }
        });
    }

    /**
     * Stores how far the server clock is from the device clock. Pref holds the absolute difference
     * plus one direction flag. Example: server 10:00:05, device 10:00:00 gives 5000 ms with
     * increaseTime true and decreaseTime false. timer later reads these values.
     */
    public void timeDifference(String systemTime) {
        DateFormat dateFormat;
        try {
            // Server time must match "dd-MMM-yyyy HH:mm:ss" with English month names. With strict
            // parsing, an out-of-range field such as day 32 throws instead of rolling over.
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            dateFormat.setLenient(false);
            serverDate = dateFormat.parse(systemTime);
            serverTime = serverDate.getTime();
            serverTime = serverDate.getTime();
            if (serverTime > (System.currentTimeMillis())) {
                long diff = serverTime - System.currentTimeMillis();
                Pref.getIn().setTimeDifference(diff);
                Pref.getIn().setIncreaseTime(true);
                Pref.getIn().setDecreaseTime(false);
            } else {
                // When the clocks are equal, this branch stores 0 with decreaseTime true, so the
                // correction has no effect.
                long diff = System.currentTimeMillis() - serverTime;
                Pref.getIn().setTimeDifference(diff);
                Pref.getIn().setDecreaseTime(true);
                Pref.getIn().setIncreaseTime(false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking alert whose OK button and back key both open HomePager with CLEAR_TOP and
     * finish this screen. The close icon is hidden, so there is no way to stay here.
     */
    public void alertMessageAndExit(String title, String message) {
        final Dialog common_dialog = new Dialog(this, R.style.ThemeDialogCustom);
        common_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        common_dialog.setContentView(R.layout.custom_alert_dialogue);

        TextView alert_title = common_dialog.findViewById(R.id.alert_title);
        TextView alert_text = common_dialog.findViewById(R.id.alert_text);


        alert_title.setText(title);

        alert_text.setText(message);

        common_dialog.setCancelable(false);


        AppCompatImageView img_close_popup = common_dialog.findViewById(R.id.img_close_popup);
        img_close_popup.setVisibility(View.GONE);

        final AppCompatButton bt_ok = common_dialog.findViewById(R.id.btn_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BiddingScreen.this, HomePager.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "bidding");
                startActivity(intent);
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                finish();
                common_dialog.dismiss();
            }
        });
        common_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    Intent intent = new Intent(BiddingScreen.this, HomePager.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "bidding");
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                    common_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Skipped while the activity is finishing, so the dialog is not attached to a window that
        // is going away.
        if (!isFinishing()) common_dialog.show();
    }

    /**
     * Binds the views and wires the close button, the rupee-formatting watcher on the bid field,
     * and the bid button's validation.
     */
    public void initViews() {
        txt_title = findViewById(R.id.txt_title);
        txt_cur_price = findViewById(R.id.txt_cur_price);
        txt_timer = findViewById(R.id.txt_timer);
        txt_details = findViewById(R.id.txt_details);

        txt_your_bid = findViewById(R.id.txt_your_bid);
        txt_two = findViewById(R.id.txt_two);
        txt_four = findViewById(R.id.txt_four);
        txt_six = findViewById(R.id.txt_six);
        btn_bid = findViewById(R.id.btn_bid);
        et_bid = findViewById(R.id.et_bid);
        bt_close_web = findViewById(R.id.bt_close_header);

        // Stops the countdown, then leaves. When "from" is "main", it returns RESULT_OK with
        // from=bid to the caller. Otherwise it reopens HomePager with the auction ids and
        // finishes.
        bt_close_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                if (getIntent().getStringExtra("from").equals("main")) {
                    Intent intent = new Intent();
                    intent.putExtra("from", "bid");
                    setResult(RESULT_OK, intent);

                    overridePendingTransition(R.anim.right_slide_out, R.anim.right_slide_in);
                    finish();
                } else {
                    Intent intent = new Intent(BiddingScreen.this, HomePager.class);
                    intent.putExtra("auction_id", auction_id);
                    intent.putExtra("from", "bidding");
                    intent.putExtra("auction_event_id", auction_event_id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                    finish();
                }


            }
        });

        et_bid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Formatting starts only past three characters. The watcher is detached while
                // setText runs, because setText would otherwise call onTextChanged again and
                // recurse.
                if (s.length() > 3) {
                    // Reformat as rupees without re-triggering this watcher
                    et_bid.removeTextChangedListener(this);
                    et_bid.setText(rupeeFormat(et_bid.getText().toString()));
                    // Moves the cursor to the end, since replacing the text would otherwise reset
                    // its position.
                    et_bid.setSelection(et_bid.getText().length());
                    et_bid.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!netCheck()) {
                    // Leaves refresh mode. UpdateData is not called here; it runs only after the
                    // confirm dialog, which sets "bidstatus".
                    refresh_bidnow = "";
                    eventTrack(BiddingScreen.this, BiddingScreen.class.getSimpleName(), BiddingScreen.class.getSimpleName() + "|Bid Now");
                    try {
                        // Checks run in order: empty field, amount below 1, amount not above the
                        // current price, then not a multiple of 1000. Example: with current price
                        // 150000, "₹ 1,50,500" passes the price check, but 150500 % 1000 = 500, so
                        // the multiple-of-1000 message is shown.
                        if (et_bid.getText().length() == 0) {
                            alertMessageDialog("Please Enter", "Bid Amount", "");
                        } else if (Long.parseLong(et_bid.getText().toString().replace(",", "").replace("₹ ", "").replace("₹", "")) < 1) {
                            alertMessageDialog("Please Enter", " Valid Bid Amount", "");
                        } else if (Long.parseLong(et_bid.getText().toString().replace(",", "").replace("₹ ", "").replace("₹", "")) <= Long.parseLong(bidamount)) {
                            alertMessageDialog("Please Enter", "Bid amount greater than current price.", "");
                        } else if (Long.parseLong(et_bid.getText().toString().replace(",", "").replace("₹ ", "").replace("₹", "")) % 1000 > 0) {
                            alertMessageDialog("Please Enter", "Bid amount should be multiple of 1000 ", "");
                        } else {
                            // Builds an HTML confirmation with the title, current price, bid and
                            // the bid in words. Html.fromHtml renders it in
                            // alertMessageDialog_Back.
                            String title = bidnow.getAuction_title();
                            String cp = rupeeFormat(txt_cur_price.getText().toString());
                            String bc = rupeeFormat(et_bid.getText().toString());

                            String word = NumberToWordConverter(et_bid.getText().toString().replace(",", "").replace("₹ ", "").replace("₹", ""));
                            String msg = "<b>" + title + "</b><br>" +
                                    "Current Price: <b>" + cp + "</b><br>" +
                                    "Bid Amount: <b>" + bc + "</b><br><small>" +
                                    "<i>(Rupees " + word.trim() + " Only)</i></small>";

                            alertMessageDialog_Back("CONFIRM YOUR BID", msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Confirmation dialog for a bid. CONFIRM switches to "bidstatus" and calls UpdateData, which
     * submits the amount still in et_bid. The close icon only dismisses, and nothing is sent.
     */
    public void alertMessageDialog_Back(String title, String message) {
        final Dialog myDialog = new Dialog(this, R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.custom_alert_dialogue);

        myDialog.setCancelable(false);

        TextView alert_title = myDialog.findViewById(R.id.alert_title);
        TextView alert_text = myDialog.findViewById(R.id.alert_text);
        AppCompatImageView img_close_popup = myDialog.findViewById(R.id.img_close_popup);
        alert_text.setTextSize(17);

        alert_title.setText(title);
        alert_text.setText(Html.fromHtml(message));

        AppCompatButton bt_ok = myDialog.findViewById(R.id.btn_ok);
        bt_ok.setText("CONFIRM");

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bid is sent only under the same netCheck() guard; otherwise the dialog stays
                // open.
                if (!netCheck()) {
                    myDialog.dismiss();
                    refresh_bidnow = "bidstatus";
                    eventTrack(BiddingScreen.this, BiddingScreen.class.getSimpleName(), BiddingScreen.class.getSimpleName() + "|Bid Now|Confirm");
                    UpdateData();
                }
            }
        });

        img_close_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventTrack(BiddingScreen.this, BiddingScreen.class.getSimpleName(), BiddingScreen.class.getSimpleName() + "|Bid Now|Close");

                myDialog.dismiss();
            }
        });


        myDialog.show();
    }

    /**
     * Popup shown after the server reports the bid as placed. Every way out, whether dismissal,
     * the show-live-auctions button or back, cancels the countdown and leaves, using the same
     * "from" branching as the close button.
     */
    public void alertMessageBidDone() {
        final Dialog myDialog = new Dialog(this, R.style.ThemeDialogCustom_bid);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.velralin_bidding_popup);

        AppCompatButton btn_showActivecars = myDialog.findViewById(R.id.btn_showactivecars);

        // Runs on any dismissal, including a touch outside, which is enabled below.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                eventTrack(BiddingScreen.this, BiddingScreen.class.getSimpleName(), BiddingScreen.class.getSimpleName() + "|Touch on outside");
                if (getIntent().getStringExtra("from").equals("main")) {
                    Intent intent = new Intent();
                    intent.putExtra("from", "bid");
                    setResult(RESULT_OK, intent);

                    overridePendingTransition(R.anim.right_slide_out, R.anim.right_slide_in);
                    finish();
                } else {
                    Intent intent = new Intent(BiddingScreen.this, HomePager.class);
                    intent.putExtra("auction_id", auction_id);
                    intent.putExtra("from", "bidding");
                    intent.putExtra("auction_event_id", auction_event_id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                    finish();
                }
            }
        });

        btn_showActivecars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                eventTrack(BiddingScreen.this, BiddingScreen.class.getSimpleName(), BiddingScreen.class.getSimpleName() + "|Show Live Auctions");
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                if (getIntent().getStringExtra("from").equals("main")) {
                    Intent intent = new Intent();
                    intent.putExtra("from", "bid");
                    setResult(RESULT_OK, intent);

                    overridePendingTransition(R.anim.right_slide_out, R.anim.right_slide_in);
                    finish();
                } else {
                    Intent intent = new Intent(BiddingScreen.this, HomePager.class);
                    intent.putExtra("auction_id", auction_id);
                    intent.putExtra("from", "bidding");
                    intent.putExtra("auction_event_id", auction_event_id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                    finish();
                }
            }
        });

        // The back key is consumed here, so the activity's onBackPressed is not reached while the
        // popup is showing.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    if (myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    eventTrack(BiddingScreen.this, BiddingScreen.class.getSimpleName(), BiddingScreen.class.getSimpleName() + "|Back");

                    if (getIntent().getStringExtra("from").equals("main")) {
                        Intent intent = new Intent();
                        intent.putExtra("from", "bid");
                        setResult(RESULT_OK, intent);

                        overridePendingTransition(R.anim.right_slide_out, R.anim.right_slide_in);
                        finish();
                    } else {
                        Intent intent = new Intent(BiddingScreen.this, HomePager.class);
                        intent.putExtra("auction_id", auction_id);
                        intent.putExtra("from", "bidding");
                        intent.putExtra("auction_event_id", auction_event_id);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
        // A touch outside dismisses the popup, which triggers the dismiss listener above and
        // leaves the screen.
        myDialog.setCanceledOnTouchOutside(true);

        myDialog.show();
    }

    @SuppressLint("SetTextI18n")
    public void displaydata(final BidNowAuctionsObject myData) {
        if (myData.getShow_bidnow().equals("y"))
            btn_bid.setVisibility(View.VISIBLE);
        else
            btn_bid.setVisibility(View.GONE);

        txt_title.setText(myData.getAuction_title());
        txt_your_bid.setText(rupeeFormat(myData.getYour_bid()));
        txt_cur_price.setText(rupeeFormat(myData.getAuction_current_price()));
        timer(myData.getMaxdate());
        // Prefills the next suggested bid only when the server sends one; otherwise the field
        // keeps its text.
        if (!myData.getYour_next_bid().equals(""))
            et_bid.setText("" + rupeeFormat(myData.getYour_next_bid()));
        // Derives the plain current price from the displayed text. Example: "₹ 1,50,000" becomes
        // "150000". An empty or null result falls back to "0" below.
        bidamount = txt_cur_price.getText().toString().replace(",", "").replace("₹ ", "");
        auto_increment = myData.getAuction_increment().replace(",", "").replace("₹ ", "");
        if (!isNotNull(bidamount)) {
            bidamount = "0";
        }
        txt_two.setText(String.format("+ %d", myData.getBtn_incrm1()));
        txt_four.setText(String.format("+ %d", myData.getBtn_incrm2()));
        txt_six.setText(String.format("+ %d", myData.getBtn_incrm3()));

        // Adds this button's increment to the typed amount. If the field has three characters or
        // fewer, the increment alone becomes the value. Example: "₹ 1,50,000" plus an increment of
        // 2000 gives 152000, which is then rupee-formatted.
        txt_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount = myData.getBtn_incrm1();
                if (!et_bid.getText().toString().equals("") && et_bid.getText().toString().length() > 3) {
                    amount += Integer.parseInt(et_bid.getText().toString().replace(",", "").replace("₹ ", ""));
                }

                et_bid.setText(rupeeFormat("" + amount));
            }
        });

        txt_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount = myData.getBtn_incrm2();
                if (!et_bid.getText().toString().equals("") && et_bid.getText().toString().length() > 3) {
                    amount += Integer.parseInt(et_bid.getText().toString().replace(",", "").replace("₹ ", ""));
                }

                et_bid.setText(rupeeFormat("" + amount));
            }
        });

        txt_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount = myData.getBtn_incrm3();
                if (!et_bid.getText().toString().equals("") && et_bid.getText().toString().length() > 3) {
                    amount += Integer.parseInt(et_bid.getText().toString().replace(",", "").replace("₹ ", ""));
                }

                et_bid.setText(rupeeFormat("" + amount));
            }
        });

    }

    /**
     * With an empty mode, the text is shown as-is in the named color; an unknown color name keeps
     * the previous color. Otherwise the text is upper-cased and colored by keyword, and the color
     * argument is not used.
     */
    public void color(String color, String text, String mode) {
        if (mode.equals("")) {
            txt_details.setText(text);
            if (color.equalsIgnoreCase("red")) {
                txt_details.setTextColor(Color.RED);
            } else if (color.equalsIgnoreCase("green")) {
                txt_details.setTextColor(Color.parseColor("#008A00"));
            } else if (color.equalsIgnoreCase("orange")) {
                txt_details.setTextColor(Color.parseColor("#FFA500"));
            }
        } else {
            txt_details.setText(text.toUpperCase());
            txt_details.setTypeface(null, Typeface.NORMAL);
            // START is checked before OUT. "START BIDDING" is shown in the #0076BA color, "YOU
            // HAVE BEEN OUTBID" in red, and anything else, such as "YOU ARE WINNING", in green.
            if (text.toUpperCase().contains("START"))
                txt_details.setTextColor(Color.parseColor("#0076BA"));
            else if (text.toUpperCase().contains("OUT"))
                txt_details.setTextColor(Color.RED);
            else
                txt_details.setTextColor(Color.parseColor("#008A00"));
        }
    }

    /**
     * Restarts the countdown toward endtiming ("dd-MM-yyyy HH:mm:ss", default locale) using
     * server-corrected time. The earlier timer is cancelled first.
     */
    public void timer(String endtiming) {
        try {
            if (mCountDownTimer != null) {
                try {
                    mCountDownTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            DateFormat dateFormat;
            dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            dateFormat.setLenient(false);

            String end = endtiming + "";

            // If parsing fails, the previous endTime stays, which is 0 on first use. The resulting
            // non-positive diff makes CountDownTimer run onFinish at once.
            try {
                endDate = dateFormat.parse(end);
                endTime = endDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Correct the local clock by the stored offset to the server time
            if (Pref.getIn().increaseTime()) {
                diff = endTime - (System.currentTimeMillis() + Pref.getIn().getTimeDifference());
            } else if (Pref.getIn().decreaseTime()) {
                diff = endTime - (System.currentTimeMillis() - Pref.getIn().getTimeDifference());
            } else {
                diff = endTime - System.currentTimeMillis();
            }

            // Ticks once a second with the remaining time. On finish, it returns RESULT_OK with
            // from=bid and closes the screen.
            mCountDownTimer = new CountDownTimer(diff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    txt_timer.setText(msToString(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent();
                    intent.putExtra("from", "bid");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds as "HHh:MMm:SSs", truncating to whole seconds. Example: 3725000 ms is
     * 3725 s, giving "01h:02m:05s". Hours do not wrap at 24, so 100 hours prints "100h".
     */
    public static String msToString(long ms) {

        long totalSecs = ms / 1000;
        long hours = (totalSecs / 3600);
        long minutes = (totalSecs / 60) % 60;
        long seconds = totalSecs % 60;

        String minutesString = (minutes == 0)
                ? "00"
                : ((minutes < 10)
                ? "0" + minutes
                : "" + minutes);

        String secondsString = (seconds == 0)
                ? "00"
                : ((seconds < 10)
                ? "0" + seconds
                : "" + seconds);

        String hoursString = (hours == 0)
                ? "00"
                : ((hours < 10)
                ? "0" + hours
                : "" + hours);


        return hoursString + "h:" + minutesString + "m:" + secondsString + "s";
    }

    /**
     * Unregisters the Firebase listener and stops the countdown so neither callback runs against
     * the destroyed activity.
     */
    @Override
    public void onDestroy() {
        stop = true;
        if (auctionListener != null)
            auctionRef.removeEventListener(auctionListener);
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Handles back without calling super. It uses the same "from" branching as the close button,
     * so finish is always called explicitly.
     */
    @Override
    public void onBackPressed() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (getIntent().getStringExtra("from").equals("main")) {
            Intent intent = new Intent();
            intent.putExtra("from", "bid");
            setResult(RESULT_OK, intent);

            overridePendingTransition(R.anim.right_slide_out, R.anim.right_slide_in);
            finish();
        } else {
            Intent intent = new Intent(BiddingScreen.this, HomePager.class);
            intent.putExtra("auction_id", auction_id);
            intent.putExtra("auction_event_id", auction_event_id);
            intent.putExtra("from", "bidding");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        }
    }

    /**
     * Listens on auctions_update/<firebase uid>/<auction_id>. Each change updates the price,
     * deadline and winning status. A missing node marks the auction closed.
     */
    private void firebaseCall(String auction_id) {

        auctionRef = FirebaseDatabase.getInstance().getReference("auctions_update").child(Pref.getIn().getFirebase_uid())
                .child(auction_id);
        auctionListener = auctionRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Snapshots that arrive before the first successful load are dropped, since bidnow
                // may not be set yet.
                if (fb_flag) {
                    if (dataSnapshot.exists()) {
                        // Only snapshots with a maxbid child are applied. Each field is copied
                        // only when it is non-empty.
                        if (dataSnapshot.hasChild("maxbid")) {
                            try {
                                if (dataSnapshot.child("maxdate").getValue() != null && dataSnapshot.child("maxdate").getValue().toString().length() > 0)
                                    maxdate = dataSnapshot.child("maxdate").getValue().toString();
                                if (dataSnapshot.child("maxbid").getValue() != null && dataSnapshot.child("maxbid").getValue().toString().length() > 0)
                                    maxbid = dataSnapshot.child("maxbid").getValue().toString();
                                if (dataSnapshot.child("winner").getValue() != null && dataSnapshot.child("winner").getValue().toString().length() > 0)
                                    winner_id = Integer.parseInt(dataSnapshot.child("winner").getValue().toString());

                                Toast.makeText(BiddingScreen.this, "Current price updated to ₹ " + maxbid, Toast.LENGTH_SHORT).show();
                                txt_cur_price.setText(rupeeFormat(maxbid));
                                // Restarts the countdown because the deadline can move with each
                                // new bid.
                                timer(maxdate);

                                // Outbid applies when the dealer is not the winner but has bid
                                // before (your_bid is not "0"). Winning applies when the dealer is
                                // the winner, and your_bid is then updated to maxbid. Otherwise
                                // the prompt is to start bidding. Example: dealer 42, winner 17,
                                // your_bid "150000" shows the outbid message.
                                if (Pref.getIn().getDealer_id() != winner_id && !bidnow.getYour_bid().equals("0")) {
                                    bidnow.setAuction_winningmessage("YOU HAVE BEEN OUTBID");
                                    color("red", "YOU HAVE BEEN OUTBID", "winning");
                                } else if (Pref.getIn().getDealer_id() == winner_id) {
                                    bidnow.setYour_bid("" + maxbid);
                                    bidnow.setAuction_winningmessage("YOU ARE WINNING");
                                    color("green", "YOU ARE WINNING", "winning");
                                } else {
                                    bidnow.setAuction_winningmessage("START BIDDING");
                                    color("orange", "START BIDDING", "winning");
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // The node no longer exists, so the lot is shown as closed: bidding is
                        // hidden, the timer is stopped and zeroed, and the screen stays open.
                        btn_bid.setVisibility(View.GONE);
                        color("red", "AUCTION CLOSED", "");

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

            // Database errors are ignored, so the screen keeps its last values.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
