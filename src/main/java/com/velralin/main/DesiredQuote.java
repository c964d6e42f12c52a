/*
 * Shows one auction's price range on a seek bar and lets the user send a chosen amount as a buy or
 * bid. onCreate reads the auction ids from the Intent, registers a Firebase listener, binds the
 * views, and calls loadAuction when netCheck() returns false; a status-1 reply passes the first
 * auction to displaydata, which sets up the range, the seek bar and the labels. The bid button
 * parses the displayed price and sends it through UpdateData, and the server's reply opens one of
 * two dialogs that finish the activity. fb_flag is shared between the network callbacks and the
 * Firebase listener, and onDestroy removes that listener.
 */
package com.velralin.main;

import static com.velralin.home.FR_Active.rupeeFormat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.HomePager;
import com.velralin.main.models.BidNowAuctionsObject;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.Pref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesiredQuote extends AppConstants {

    Activity context;
    String auction_id = "";
    String auction_event_id = "";
    String from_screen = "";
    /**
     * The entered price must be greater than this value. In the shown code it is only ever "0",
     * either from this default or from displaydata resetting it.
     */
    String bidamount = "0";
    /**
     * Not used on this screen; it is only put back unchanged into each result Intent, along with
     * the two auction ids.
     */
    int buynow_position;
    BidNowAuctionsObject bidnow;
    /**
     * Stays false until loadAuction or UpdateData gets a status-1 reply. Until then the Firebase
     * listener ignores changes, including the first snapshot Firebase delivers when the listener
     * is registered.
     */
    boolean fb_flag;
    /**
     * Kept as a field so that onDestroy can remove this same instance from the same database path.
     */
    ValueEventListener valueEventListener = null;
    AppCompatSeekBar seekbar_bid;
    LinearLayout lay_bg;
    AppCompatTextView et_price, min_amnt, max_amnt;
    AppCompatTextView txt_title;
    AppCompatImageView img_bid_close;
    AppCompatButton btn_bid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid);
        context = DesiredQuote.this;
        auction_id = getIntent().getStringExtra("auction_id");
        from_screen = getIntent().getStringExtra("from_screen");
        auction_event_id = getIntent().getStringExtra("auction_event_id");
        buynow_position = getIntent().getIntExtra("buynow_position", 0);
        // The listener is registered before initViews, but this is harmless: it does nothing until
        // fb_flag is set by a server reply, and that reply can only arrive after the views are
        // bound.
        firebaseCall(auction_id);
        initViews();
        // The auction is fetched only when netCheck() returns false. Otherwise the views keep the
        // defaults from the layout, and the seek bar has no listener.
        if (!netCheck())
            loadAuction();
    }

    public void initViews() {
        lay_bg = findViewById(R.id.lay_bg);
        txt_title = findViewById(R.id.bid_title);
        min_amnt = findViewById(R.id.min_amnt);
        max_amnt = findViewById(R.id.max_amnt);
        btn_bid = findViewById(R.id.btn_buytobid);
        et_price = findViewById(R.id.et_price);
        img_bid_close = findViewById(R.id.img_bid_close);
        seekbar_bid = findViewById(R.id.seekbar_bid);
        img_bid_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only when the screen was opened from "buynow" does closing return RESULT_OK with
                // the ids. Any other caller just sees the activity finish, with no result set.
                if (from_screen.equals("buynow")) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("from", "bid");
                    intent2.putExtra("auction_id", auction_id);
                    intent2.putExtra("auction_event_id", auction_event_id);
                    intent2.putExtra("buynow_position", buynow_position);

                    setResult(RESULT_OK, intent2);
                    finish();
                } else {
                    finish();
                }

            }
        });
        btn_bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!netCheck()) {
                    eventTrack(DesiredQuote.this, "DesiredQuote", "DesiredQuote|Bid Now");
                    try {
                        // Turns the text written by rupeeFormat back into a plain number by
                        // removing the commas and the rupee sign, with or without its trailing
                        // space. For example, "₹ 1,10,000" becomes 110000.
                        long current_bidamount = Long.parseLong(et_price.getText().toString().replace(",", "").replace("₹ ", "").replace("₹", ""));
                        long bidamount_old = Long.parseLong(bidamount);
                        // With bidamount left at "0", any positive parsed amount goes on to
                        // UpdateData. An amount of zero or less shows the alert, and OK on that
                        // alert then opens HomePager.
                        if (current_bidamount <= bidamount_old)
                            alertMessageAndExit("Please Enter", "Bid amount greater than current price.", "");
                        else {
                            UpdateData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Returns the same result extras as the other exits so the caller can refresh the row.
     * super.onBackPressed runs after finish() has already been requested.
     */
    @Override
    public void onBackPressed() {
        eventTrack(DesiredQuote.this, "DesiredQuote", "DesiredQuote|Back");
        Intent intent = new Intent();
        intent.putExtra("from", "bid");
        intent.putExtra("auction_id", auction_id);
        intent.putExtra("auction_event_id", auction_event_id);
        intent.putExtra("buynow_position", buynow_position);

        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Fetches this single auction with action_type "refresh". With status 1, a non-empty
     * auction_list shows its first entry, and an empty list means the auction is closed. With
     * status 5, the server's details text is shown and OK opens HomePager. Any other status goes
     * to apiStatusRes.
     */
    public void loadAuction() {
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("action", getResources().getString(R.string.loadallauctions_ctob));
        apiparams.put("action_type", "refresh");
        apiparams.put("auction_event_id", auction_event_id);
        apiparams.put("app_latitude", Pref.getIn().getLatitude());
        apiparams.put("app_longitude", Pref.getIn().getLongitude());
        apiparams.put("auction_id", auction_id);
        apiparams.put("app_type", getResources().getString(R.string.auctions_app_type));
        apiparams.put("trade_in_auction", "y");
        RetrofitClient.getInstance().doBackProcess(DesiredQuote.this, apiparams, "", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobject = new JSONObject(result);
                    int status = jobject.getInt("status");
                    if (status == 1) {
                        JSONObject fields = jobject.getJSONObject("fields");
                        JSONArray array = fields.getJSONArray("auction_list");
                        if (array.length() > 0) {
                            // Only the first element is used. Number parsing inside displaydata
                            // can throw, and the catch below swallows that, leaving the screen
                            // partly filled.
                            bidnow = new Gson().fromJson(array.getJSONObject(0).toString(), BidNowAuctionsObject.class);
                            displaydata(bidnow);
                        } else {
                            alertMessageAndExit("Alert..!", "Auction Closed", "alert");
                            btn_bid.setVisibility(View.GONE);
                        }
                        // This is set for any status-1 reply, including the closed case, so later
                        // "winner" changes in Firebase can still trigger a reload.
                        fb_flag = true;

                    } else if (status == 5) {
                        String details = jobject.getString("details");
                        alertMessageAndExit("Alert..!", details, "");
                    } else apiStatusRes(DesiredQuote.this, status, jobject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                apiFailure(DesiredQuote.this, message);
            }
        });
    }

    /**
     * Sends the displayed price, with its formatting removed, as bid_amount and with clicktobuy
     * set to "y". auction_event_id is sent under both event_id and auction_event_id.
     */
    public void UpdateData() {
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("action", "auctions_bidnow");
        apiparams.put("clicktobuy", "y");
        apiparams.put("bid_amount", et_price.getText().toString().replace(",", "").replace("₹ ", "").replace("₹", ""));
        apiparams.put("event_id", auction_event_id);
        apiparams.put("auction_event_id", auction_event_id);
        apiparams.put("app_latitude", Pref.getIn().getLatitude());
        apiparams.put("app_longitude", Pref.getIn().getLongitude());
        apiparams.put("auction_id", auction_id);
        apiparams.put("app_type", getResources().getString(R.string.auctions_app_type));
        apiparams.put("trade_in_auction", "y");
        RetrofitClient.getInstance().doBackProcess(DesiredQuote.this, apiparams, "", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobject = new JSONObject(result);
                    int status = jobject.getInt("status");
                    if (status == 1) {
                        JSONObject fields = jobject.getJSONObject("fields");
                        JSONArray array = fields.getJSONArray("auction_list");
                        if (array.length() > 0) {
                            JSONObject jobject_list = array.getJSONObject(0);
                            // When bid_placed is "y", the winning message is shown. Otherwise a
                            // non-empty auction_alert is shown as an alert that returns to the
                            // caller, and an empty auction_alert still falls through to the
                            // success popup.
                            if (jobject_list.getString("bid_placed").equals("y")) {
                                alertMessageBidDone(jobject_list.getString("auction_winningmessage"));
                            } else {
                                if (jobject_list.getString("auction_alert").length() != 0) {
                                    alertMessageAndExit("Alert..!", jobject_list.getString("auction_alert"), "alert");
                                } else {
                                    alertMessageBidDone(jobject_list.getString("auction_winningmessage"));
                                }
                            }
                        } else {
                            alertMessageAndExit("Alert..!", "Auction Closed", "alert");
                            btn_bid.setVisibility(View.GONE);
                        }
                        // This is also set after a bid, so Firebase updates can trigger reloads
                        // from then on, even if loadAuction was never called.
                        fb_flag = true;

                    } else if (status == 5) {
                        String details = jobject.getString("details");
                        alertMessageAndExit("Alert..!", details, "");
                    } else apiStatusRes(DesiredQuote.this, status, jobject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                apiFailure(DesiredQuote.this, message);
            }
        });
    }

    /**
     * Both OK and back finish the activity. When from is "alert", RESULT_OK is set with the ids;
     * any other value, including "", opens HomePager with CLEAR_TOP and the "from" extra set to
     * "bidding". The key listener repeats this branch, so the two must be changed together.
     */
    public void alertMessageAndExit(String title, String content, String from) {
        final Dialog common_dialog = new Dialog(DesiredQuote.this, R.style.ThemeDialogCustom);
        common_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        common_dialog.setContentView(R.layout.custom_alert_dialogue);
        TextView alert_title = common_dialog.findViewById(R.id.alert_title);
        TextView alert_text = common_dialog.findViewById(R.id.alert_text);
        alert_title.setText(title);
        alert_text.setText(content);
        // With the dialog not cancelable, the back key still reaches the key listener below, which
        // then finishes the activity.
        common_dialog.setCancelable(false);
        AppCompatButton btn_ok = common_dialog.findViewById(R.id.btn_ok);

        AppCompatImageView close = common_dialog.findViewById(R.id.img_close_popup);
        // Hiding the close icon leaves only the OK button and the back key as ways out, and both
        // of them end the screen.
        close.setVisibility(View.GONE);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from.equals("alert")) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("from", "bid");
                    intent2.putExtra("auction_id", auction_id);
                    intent2.putExtra("auction_event_id", auction_event_id);
                    intent2.putExtra("buynow_position", buynow_position);

                    setResult(RESULT_OK, intent2);
                } else {
                    Intent intent = new Intent(DesiredQuote.this, HomePager.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "bidding");
                    startActivity(intent);
                }
                finish();
                common_dialog.dismiss();
            }
        });
        common_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (from.equals("alert")) {
                            Intent intent2 = new Intent();
                            intent2.putExtra("from", "bid");
                            intent2.putExtra("auction_id", auction_id);
                            intent2.putExtra("auction_event_id", auction_event_id);
                            intent2.putExtra("buynow_position", buynow_position);

                            setResult(RESULT_OK, intent2);
                        } else {
                            Intent intent = new Intent(DesiredQuote.this, HomePager.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("from", "bidding");
                            startActivity(intent);
                        }
                        finish();
                        common_dialog.dismiss();
                        return true;
                    }

                }
                // Any key other than back is left for the dialog to handle normally.
                return false;
            }
        });
        // The dialog is not shown when the activity is already finishing, for example when a reply
        // arrives after the user has left.
        if (!isFinishing())
            common_dialog.show();
    }

    /**
     * Every way out of this popup sets RESULT_OK with the ids and finishes the activity: the
     * button, the back key, or any dismissal. The message is rendered as HTML; an empty message
     * keeps the layout's default text.
     */
    public void alertMessageBidDone(String msg) {

        final Dialog myDialog;
        myDialog = new Dialog(DesiredQuote.this, R.style.ThemeDialogCustom_bid);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.velralin_bidding_popup);
        AppCompatTextView winning_message = myDialog.findViewById(R.id.txt_bid_text);
        if (!msg.equals(""))
            winning_message.setText(Html.fromHtml(msg));

        AppCompatButton showTextview = myDialog.findViewById(R.id.btn_showactivecars);
        showTextview.setText("Show Click To Buy Cars");

        // Because outside touches are allowed to dismiss the dialog further down, this handler
        // also runs for dismissals started elsewhere. The isShowing check prevents a second
        // dismiss call.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                eventTrack(DesiredQuote.this, "DesiredQuote", "DesiredQuote|Touch on outside");
                Intent intent2 = new Intent();
                intent2.putExtra("from", "bid");
                intent2.putExtra("auction_id", auction_id);
                intent2.putExtra("auction_event_id", auction_event_id);
                intent2.putExtra("buynow_position", buynow_position);
                setResult(RESULT_OK, intent2);
                finish();

            }

        });
        showTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                eventTrack(DesiredQuote.this, "DesiredQuote", "DesiredQuote|Show Click To Buy Cars");
                Intent intent2 = new Intent();
                intent2.putExtra("from", "bid");
                intent2.putExtra("auction_id", auction_id);
                intent2.putExtra("auction_event_id", auction_event_id);
                intent2.putExtra("buynow_position", buynow_position);
                setResult(RESULT_OK, intent2);
                finish();
            }
        });

        // Back is handled here instead of by cancel, so the same result and the same finish happen
        // as with the button.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (myDialog != null && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                        eventTrack(DesiredQuote.this, "DesiredQuote", "DesiredQuote|Back");
                        Intent intent2 = new Intent();
                        intent2.putExtra("from", "bid");
                        intent2.putExtra("auction_id", auction_id);
                        intent2.putExtra("auction_event_id", auction_event_id);
                        intent2.putExtra("buynow_position", buynow_position);
                        setResult(RESULT_OK, intent2);
                        finish();
                        return true;
                    }

                }
                return false;
            }
        });
        // A touch outside the dialog dismisses it, which leads to the onDismiss handler above.
        myDialog.setCanceledOnTouchOutside(true);
        if (!isFinishing())
            myDialog.show();
    }

    /**
     * When show_bidnow is "y", the background is white and the button is shown; otherwise the
     * background is grey and the button is hidden. The seek bar covers the range from the next
     * allowed bid up to the reserve price. For example, a next bid of 100000 and a reserve of
     * 150000 give a maximum of 50000.
     */
    @SuppressLint("SetTextI18n")
    public void displaydata(BidNowAuctionsObject myData) {
        if (myData.getShow_bidnow().equals("y")) {
            lay_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
            btn_bid.setVisibility(View.VISIBLE);
        } else {
            lay_bg.setBackgroundColor(Color.parseColor("#A4A4A4"));
            btn_bid.setVisibility(View.GONE);
        }
        txt_title.setText(myData.getAuction_title());
        min_amnt.setText(rupeeFormat(myData.getYour_next_bid()));
        max_amnt.setText(rupeeFormat(myData.getAuction_reserve_price()));
        // parseInt throws on text that is not a number. The exception goes back up to the catch in
        // loadAuction's callback.
        int add_price = Integer.parseInt(myData.getAuction_reserve_price()) - Integer.parseInt(myData.getYour_next_bid());

        et_price.setText(rupeeFormat(myData.getAuction_reserve_price()));
        seekbar_bid.setMax(add_price);

        // This moves the current progress by one increment. The setProgress call just below
        // replaces that value.
        seekbar_bid.incrementProgressBy(Integer.parseInt(myData.getAuction_increment()));

        // setProgress clamps to the maximum. A reserve of 150000 with a maximum of 50000 gives
        // progress 50000, which puts the thumb at the right end. No listener is attached yet, so
        // the text is set directly instead of through the listener.
        seekbar_bid.setProgress(Integer.parseInt(myData.getAuction_reserve_price()));
        btn_bid.setText("BUY NOW");
        seekbar_bid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                int increment = Integer.parseInt(myData.getAuction_increment());
                int your_next_bid = Integer.parseInt(myData.getYour_next_bid());
                // The rounding applies to the total, so the result is a multiple of the increment
                // (or the next allowed bid itself, below which it never goes).
                // Example: next bid 100000, increment 5000, progress 12345 gives 112345, step 22,
                // amount 110000.
                int amount = your_next_bid + progress;
                // round down to a whole number of increments, but not below the next allowed bid
                int step = amount / increment;
                amount = Math.max(step * increment, your_next_bid);

                et_price.setText(rupeeFormat(String.valueOf(amount)));

                // The button reads BUY NOW only when the rounded amount, once formatted, equals
                // the formatted reserve. With a next bid of 100000, an increment of 5000 and a
                // reserve of 150000, full progress gives 150000/5000 = 30 steps, which is 150000,
                // so the label is BUY NOW.
                if (et_price.getText().toString().equals(rupeeFormat(myData.getAuction_reserve_price()))) {
                    btn_bid.setText("BUY NOW");
                } else if (!btn_bid.getText().toString().equals("BID NOW")) {
                    btn_bid.setText("BID NOW");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // bidamount is reset to "0" whenever isNotNull rejects it, so the parseLong in the bid
        // handler always gets a value.
        if (!isNotNull(bidamount)) {
            bidamount = "0";
        }
        et_price.setText(rupeeFormat(myData.getAuction_reserve_price()));

    }


    /**
     * The path must match the one used in firebaseCall, including the current uid and auction_id,
     * or the listener stays attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (valueEventListener != null) {
            FirebaseDatabase.getInstance().getReference("auctions_update")
                    .child(Pref.getIn().getFirebase_uid_ctob())
                    .child(auction_id)
                    .removeEventListener(valueEventListener);
        }

    }

    /**
     * Watches auctions_update/<uid>/<auction_id>. Once fb_flag is set, a snapshot that has a
     * "winner" child reloads the auction and shows a toast. Cancellation is ignored.
     */
    private void firebaseCall(String auction_id) {
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (fb_flag) {
                    if (dataSnapshot.exists()) {
                        if (dataSnapshot.hasChild("winner")) {
                            try {
                                loadAuction();
                                Toast.makeText(DesiredQuote.this, "Auction Updated", Toast.LENGTH_SHORT).show();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };

        FirebaseDatabase.getInstance().getReference("auctions_update").
                child(Pref.getIn().getFirebase_uid_ctob()).child(auction_id).addValueEventListener(valueEventListener);
    }
}
