/*
 * Shows a paged list of closed auctions inside a RecyclerView, fetching each page from the server
 * through RetrofitClient and parsing every entry with Gson into AuctionsObject. loadApi drives
 * everything: onResumeFragment and a search-list pick request page 1, and the scroll listener
 * requests the next page once the last row is visible. The fields spage, loading and scrollFlag
 * are shared by loadApi, its callback and the scroll listener, and together decide whether another
 * page may be requested. Non-success statuses and network failures end in a custom dialog built by
 * alertMessage. Tapping a card opens AuctionDetailsPage for that auction.
 */
package com.velralin.mybids;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.FragmentLifecycle;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.main.models.AuctionsObject;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.Pref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FR_Closed extends Fragment  implements FragmentLifecycle {

    Activity act_context;

    AppCompatImageView img_noresult;
    AppCompatTextView tv_noresult;
    /**
     * Static, so the flag is shared by every instance of this fragment; it is set to true when a
     * suggestion from search_list is picked.
     */
    public static boolean serach_flag = false;
    MyAdapter myAdapter;
    RecyclerView rc_closelost;
    LinearLayoutManager layoutManager;
    /**
     * Number of the next page to request, starting at 1; it grows by one after each non-empty
     * page, and page 1 means the list is rebuilt from scratch.
     */
    int spage = 1;
    Gson gson = new Gson();
    LinearLayout lay_noresult;
    EditText searchEditText;
    ListView search_list;

    AuctionsObject auctionsObject;
    /**
     * Backing list for the adapter; MyAdapter keeps a reference to this same ArrayList, so adding
     * to it and calling notifyDataSetChanged is how new pages appear.
     */
    ArrayList<AuctionsObject> auctionobjs = new ArrayList<AuctionsObject>();

    private ProgressBar pbr;
    /**
     * True while a request is in flight or after an empty page, which blocks the scroll listener
     * from asking for more.
     */
    boolean loading;
    /**
     * Set when a page comes back with fewer than 20 entries, marking the last page so scrolling
     * stops requesting.
     */
    boolean scrollFlag;
    String auctionId="";
    private float screenSize;
    DisplayMetrics metrics;
    int width = 0, height = 0;

    public FR_Closed() {
    }

    /**
     * Only this constructor sets search_list; onResumeFragment dereferences it, so the no-argument
     * constructor leaves that call without a list.
     */
    public FR_Closed(ListView search_list) {
        this.search_list=search_list;
    }

    /**
     * Reloads from page 1 each time the fragment is brought to the front, then attaches the
     * handler for picks from the shared search list.
     */
    @Override
    public void onResumeFragment() {
        spage = 1;
        loadApi("");
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A pick clears the current rows, hides the suggestion list and reloads page 1
                // with the same request parameters.
                serach_flag = true;
                auctionobjs.clear();
                String content = search_list.getItemAtPosition(position).toString();
                searchEditText.setText(content);
                String[] splitService = content.trim().split("\\-");
                search_list.setVisibility(View.GONE);
                spage = 1;
                loadApi("");
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; act_context feeds the progress tint, dialogs, toasts
        // and intents, so it must be set before onCreateView runs.
        if (context instanceof Activity) {
            act_context = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other, container, false);

        rc_closelost = view.findViewById(R.id.rcv_active);
        lay_noresult = view.findViewById(R.id.lay_noresult);
        img_noresult = view.findViewById(R.id.img_noresult);
        tv_noresult = view.findViewById(R.id.tv_noresult);
        pbr = view.findViewById(R.id.load_progress_active);
        // Tints the spinner with the primary color by MULTIPLY, which needs act_context from
        // onAttach.
        pbr.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(act_context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        rc_closelost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging only starts once at least one row exists, so an empty first page never
                // triggers a scroll load.
                if (!loading && auctionobjs.size() > 0) {
                    if (!loading && !scrollFlag) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                        // Fires when the last item is on screen: for example, 5 visible rows with
                        // the first at position 15 and 20 items in total gives 5 + 15 >= 20.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            if (!loading) {
                                // Set before the call so further scroll events during the same
                                // gesture do not queue duplicate requests.
                                loading = true;
                                // auctionId starts as "" and is compared here; a non-empty value
                                // would force the next request back to page 1.
                                if (!auctionId.equals("")){
                                    spage = 1;
                                }
                                loadApi("online");
                            }
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Builds the request for one page of closed auctions and handles the reply; mode is passed
     * unchanged to doBackProcess, as "" for first loads and "online" for scroll loads.
     */
    public void loadApi(String mode) {

        // On page 1 the old rows are dropped and the adapter told at once, so stale data is not
        // shown while the request runs.
        if (spage == 1) {
            auctionobjs.clear();
            if (myAdapter != null)
                myAdapter.notifyDataSetChanged();
        }
        HashMap<String, String> loadparams = new HashMap<String, String>();
        loadparams.put("action", getResources().getString(R.string.loadallpostauctions));
        loadparams.put("spage", spage + "");
        loadparams.put("app_type", getResources().getString(R.string.auctions_app_type));
        loadparams.put("trade_in_auction", "y");
        loadparams.put("app_latitude", Pref.getIn().getLatitude() + "");
        loadparams.put("app_longitude", Pref.getIn().getLongitude() + "");
        loadparams.put("action_type", "closed");
        // Each request resets the last-page marker and locks paging until the reply decides
        // whether more pages may follow.
        scrollFlag = false;
        loading = true;
        // The footer spinner is shown only for later pages.
        if (spage > 1) {
            pbr.setVisibility(View.VISIBLE);
        }

        RetrofitClient.getInstance().doBackProcess(act_context, loadparams, mode, new APIResponse() {
            @Override
            public void onSuccess(String resp) {
                // Page 1 clears the list again on reply, since a scroll load could have added rows
                // between the request and the reply.
                if (spage == 1) {
                    auctionobjs.clear();
                    rc_closelost.setAdapter(myAdapter);
                } else {
                    pbr.setVisibility(View.GONE);
                }

                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    int status = jsonObject.getInt("status");
                    // Status 1 is the success branch; 5 and everything else are handled below, and
                    // a parse error is only printed.
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("auction_list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cateObj = jsonArray.getJSONObject(i);
                            auctionsObject = gson.fromJson(cateObj.toString(), AuctionsObject.class);
                            auctionobjs.add(auctionsObject);
                        }
                        // A page shorter than 20 entries is treated as the last one.
                        if (jsonArray.length() < 20) {
                            scrollFlag = true;
                        }
                        // loading is released only when the page had rows; an empty page keeps it
                        // true so scrolling stops asking.
                        if (jsonArray.length() > 0     ) {
                            loading = false;
                            if (spage == 1) {
                                lay_noresult.setVisibility(View.GONE);
                                rc_closelost.setVisibility(View.VISIBLE);
                                // The first page creates a fresh layout manager and adapter over
                                // auctionobjs; later pages only notify, since the adapter already
                                // holds that list.
                                layoutManager = new LinearLayoutManager(act_context);
                                rc_closelost.setLayoutManager(layoutManager);
                                myAdapter = new MyAdapter(auctionobjs);
                                rc_closelost.setAdapter(myAdapter);
                            } else {
                                myAdapter.notifyDataSetChanged();
                            }
                            // Advanced only after a non-empty page, so the next scroll load asks
                            // for the following page.
                            spage++;
                        } else {
                            // An empty first page swaps the list for the "no result" panel with
                            // the closed-auctions text and image.
                            if (spage == 1&& jsonArray.length()==0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                rc_closelost.setVisibility(View.GONE);
                                tv_noresult.setText(getResources().getString(R.string.Closed));
                                img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_closed));
                            }
                            loading = true;
                        }
                    } else if (status == 5) {

                        // Status 5 on the first page shows the same empty panel; on later pages
                        // the server's details text is toasted instead, and loading stays true so
                        // paging stops.
                        if (spage == 1) {
                            lay_noresult.setVisibility(View.VISIBLE);
                            rc_closelost.setVisibility(View.GONE);
                            tv_noresult.setText(getResources().getString(R.string.Closed));
                            img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_closed));
                        } else {
                            Toast.makeText(act_context, "" + jsonObject.getString("details"), Toast.LENGTH_SHORT).show();
                            myAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any other status is routed to apiStatusRes, which turns it into a
                        // dialog.
                        apiStatusRes(act_context, status, jsonObject);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request releases the paging lock, so the next scroll to the bottom
                // retries the same page, because spage was not advanced.
                loading = false;
                if (spage > 1) {
                    pbr.setVisibility(View.GONE);
                }
                apiFailure(act_context, error);
            }
        });
    }

    /**
     * Maps a non-success status to a dialog: 3 reads the validation errors, 8 and 12 pass their
     * code as the dialog type, and the rest show the details text.
     */
    public void apiStatusRes(Activity act_context, int status, JSONObject jsObj) {
        if (status == 3) {
            try {
                String messge = jsObj.getString("details");
                JSONObject valObj = jsObj.getJSONObject("validationErrors");
                JSONArray valError = valObj.getJSONArray("validationerror");
                String des = "";
                // Each pass overwrites des, so only the last validation error's description is
                // shown, under the details message as title.
                for (int i = 0; i < valError.length(); i++) {
                    JSONObject dObj = valError.getJSONObject(i);
                    des = dObj.getString("description");
                }
                alertMessage(act_context, messge, des, "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (status == 8) {
            try {
                alertMessage(act_context, "Alert..!", jsObj.getString("details"), "8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (status == 12) {
            try {
                alertMessage(act_context, "Alert..!", jsObj.getString("details"), "12");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                alertMessage(act_context, "Alert..!", jsObj.getString("details"), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a custom dialog with a single OK button that only dismisses it; the type argument is
     * accepted but not read here.
     */
    public void alertMessage(Activity act, String title, String text, String type) {

        final Dialog myDialog = new Dialog(act, R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.custom_alert_dialogue);
        AppCompatTextView alert_title = myDialog.findViewById(R.id.alert_title);
        AppCompatTextView alert_text = myDialog.findViewById(R.id.alert_text);
        View btn_ok = myDialog.findViewById(R.id.btn_ok);

        alert_title.setText(title);
        alert_text.setText(text);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

        DisplayMetrics displayMetrics = act.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Sizes the dialog from the screen: on 1080 by 1920 pixels it becomes 6*1080/7 = 925 wide
        // and 4*1920/5 = 1536 high, using integer division.
        myDialog.getWindow().setLayout((6 * width) / 7, (4 * height) / 5);
        myDialog.show();
    }

    /**
     * An empty failure message is replaced by a generic connection text; any other message is
     * shown as given.
     */
    public void apiFailure(Activity _act, String failureMsg) {
        if (failureMsg.equals("")) {
            try {
                alertMessage(_act, "Oops..!", "Connection failed, please try again", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                alertMessage(_act, "Oops..!", failureMsg, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the row's views once per holder so binding does not repeat findViewById.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tv_title, tv_amount, tv_current_bid, tv_year, tv_reg_no, tv_kms, tv_fuel, img_camara_cnt, tv_message;
        AppCompatImageView img_car;
        CardView closed_card;


        public CasesHolder(@NonNull View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_current_bid = itemView.findViewById(R.id.tv_current_bid);
            tv_year = itemView.findViewById(R.id.tv_year);
            tv_reg_no = itemView.findViewById(R.id.tv_reg_no);
            tv_kms = itemView.findViewById(R.id.tv_kms);
            tv_fuel = itemView.findViewById(R.id.tv_fuel);
            img_camara_cnt = itemView.findViewById(R.id.img_camara_cnt);
            tv_message = itemView.findViewById(R.id.tv_message);
            img_car = itemView.findViewById(R.id.img_car);
            closed_card = itemView.findViewById(R.id.closed_card);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<CasesHolder> {
        ArrayList<AuctionsObject> data;

        /**
         * The constructor also fills the fragment's metrics fields: screenSize becomes 70% of the
         * shorter screen side, e.g. 1080 by 1920 gives 1080 - 324 = 756.
         */
        private MyAdapter(ArrayList<AuctionsObject> data) {
            this.data = data;
            metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            screenSize = Math.min(width, height);
            screenSize = (float) (screenSize - (screenSize * 0.3));
        }

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.item_closedlost, viewGroup, false);
            return new CasesHolder(view);
        }

        @Override
        public void onBindViewHolder(CasesHolder recordHolder, int position) {
            SetData(recordHolder, position, data);

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Returning the position makes every row its own view type, so a holder is only reused for
         * the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


    }

    /**
     * Fills one row from the auction at position and wires the card tap; the listener captures
     * position and the list, so it reads the entry at that index when tapped.
     */
    public void  SetData(final CasesHolder holder, final int position, final ArrayList<AuctionsObject> data) {

        holder.tv_title.setText(data.get(position).getAuction_title());
        holder.tv_kms.setText(data.get(position).getAuction_odometer());
        holder.tv_year.setText(data.get(position).getAuction_mfg_date());
        holder.tv_reg_no.setText(data.get(position).getAuction_regno());
        holder.tv_fuel.setText(data.get(position).getAuction_fuel());
        holder.img_camara_cnt.setText(data.get(position).getAuction_images_count());
        holder.tv_message.setText(data.get(position).getAuction_winningmessage());
        // Only red, green and orange, in any case, change the message color; any other value
        // leaves the text color as it already was.
        if(data.get(position).getWcolor().equalsIgnoreCase("red")){
            holder.tv_message.setTextColor(Color.RED);
        }
        else if(data.get(position).getWcolor().equalsIgnoreCase("green")){
            holder.tv_message.setTextColor(Color.parseColor("#008A00"));
        }
        else if(data.get(position).getWcolor().equalsIgnoreCase("orange")){
            holder.tv_message.setTextColor(Color.parseColor("#FFA500"));
        }

        // Glide shows the placeholder image until the first auction image loads, and its request
        // is tied to this fragment's lifecycle.
        Glide.with(this).load(data.get(position).getAuction_first_image()).apply(new RequestOptions().placeholder(R.drawable.no_image_gallery))
                .into(holder.img_car);

        holder.closed_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs a tracking event, then opens the details screen with the auction ids and
                // "closed" as the source screen, using a left slide transition.
                AppConstants.eventTrack(act_context, "Auctions", "Auctions|Closed|Details");
                Intent intent = new Intent(act_context, AuctionDetailsPage.class);
                intent.putExtra("auction_id", data.get(position).getAuction_id());
                intent.putExtra("auction_event_id", data.get(position).getAuction_event_id());
                intent.putExtra("from_screen", "closed");
                startActivity(intent);
                act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }
        });
    }
}
