/*
 * Shows the user's followed auctions as a paged, searchable list with a live countdown on each
 * row. GetAuctionsData posts request parameters through RetrofitClient, parses the JSON reply with
 * JSONObject and Gson into auctionobjs, and FollowedAdapter draws that same list through SetData.
 * Realtime callbacks (onDataChanged, onDataRemoved, onDataAdded) edit rows in place or raise a
 * refresh banner, and UpdateWatchListData reloads or drops a single row. The fields spage, loading
 * and scrollFlag are shared by the scroll listener and every request callback, and they decide
 * whether the next page is fetched. onCreateView must run before any load, because GetAuctionsData
 * and the callbacks use the views it looks up.
 */
package com.velralin.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.main.BiddingScreen;
import com.velralin.main.HighlightArrayAdapter;
import com.velralin.main.models.Auctions_Filter;
import com.velralin.main.models.BidNowAuctionsObject;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.BetterActivityResult;
import com.velralin.util.Pref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must implement CallFragment and TabCounts, because onAttach casts to both. A
 * copy that the framework re-created takes its launcher and search list from HomePager instead.
 */
public class FR_Followed extends Fragment implements FragmentLifecycle, FirebaseDBCalls, RefreshBid {

    /**
     * Set only when onAttach receives an Activity. It is used for toasts, dialogs, resources and
     * system services throughout.
     */
    Activity act_context;
    AppCompatTextView tv_noresult, tv_noresult2;
    AppCompatImageView img_noresult, ff_close_refresh, ff_click_here;
    AppCompatTextView ff_txt_refresh;
    ConstraintLayout ff_linear_refresh;
    LinearLayout lay_noresult;
    ProgressBar pbr;
    FrameLayout menuView;
    SwipeRefreshLayout refreshView;
    /**
     * Epoch milliseconds of the last server_time that was parsed, kept so that the clock offset
     * can be worked out.
     */
    long serverTime;
    /**
     * Counts from the last successful reply. onDataRemoved reports them lowered by one but does
     * not store the lowered values.
     */
    int live_count = 0, watch_count = 0, buy_count = 0;

    Date serverDate, endDate;
    TabCounts tabCounts;
    BidNowAuctionsObject managedate;
    /**
     * Page to request next. The value 1 means a fresh load: GetAuctionsData then clears the list,
     * and a success adds one only after a page that has rows.
     */
    int spage = 1;
    Gson gson = new Gson();
    FollowedAdapter myAdapter;
    LinearLayoutManager layoutManager;
    /**
     * The backing list for the rows. FollowedAdapter holds this same reference, so every change
     * here has to be followed by a notify call on myAdapter.
     */
    ArrayList<BidNowAuctionsObject> auctionobjs = new ArrayList<>();
    /**
     * Titles from the reply's auction_filter_list. They feed the suggestion list under the search
     * box.
     */
    ArrayList<String> searchFilters = new ArrayList<>();
    AppCompatImageView clear;
    MenuItem menuItem;
    EditText searchEditText;
    private Menu menu;
    /**
     * True while a request is pending, and left true after an empty page or an error status. The
     * scroll listener fetches nothing more while it is set.
     */
    boolean loading;
    ListView search_list;
    /**
     * Static, so its value is shared by every instance. It is set when a suggestion is picked, and
     * it makes collapsing the search box reload the full list.
     */
    public static boolean serach_flag = false;
    /**
     * Set when a page has fewer than 20 rows, which marks it as the last page. It also stops
     * scroll paging.
     */
    boolean scrollFlag;
    RecyclerView rcv_followed;
    private HighlightArrayAdapter mHighlightArrayAdapter;
    /**
     * When any of these is empty, it is left out of the request parameters.
     */
    String filterData = "", auctionId = "", auction_event_id = "";
    int width = 0, height = 0, bidnow_position;
    DisplayMetrics metrics;
    private float screenSize;
    /**
     * first_time2 suppresses the next refresh banner once. removed_flag2 records that a row
     * expired, so that returning from the bid screen reloads page 1.
     */
    boolean first_time2, removed_flag2;
    /**
     * Scratch values written by each SetData call. The timer for a row is built from them at bind
     * time.
     */
    long endTime = 0, diff = 0;
    /**
     * Time of the last accepted Bid Now tap, in elapsedRealtime milliseconds. It is used for the
     * one-second debounce.
     */
    private long mLastClickTime = 0;
    BetterActivityResult<Intent, ActivityResult> ffLauncher;

    /**
     * The host passes in the launcher used for the bid screen and the shared suggestion ListView.
     * The empty constructor leaves both null, and onCreateView then fills them from HomePager.
     */
    public FR_Followed(BetterActivityResult<Intent, ActivityResult> ffLauncher, ListView search_list) {
        this.ffLauncher = ffLauncher;
        this.search_list = search_list;
    }

    public FR_Followed() {
        // Required empty public constructor
    }

    CallFragment callFragment;

    /**
     * A host that does not implement CallFragment and TabCounts fails here with a
     * ClassCastException. When the context is not an Activity, act_context stays null and the
     * casts use getActivity().
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                act_context = (Activity) context;
                callFragment = (CallFragment) act_context;
                tabCounts = (TabCounts) act_context;
            } else {
                callFragment = (CallFragment) getActivity();
                tabCounts = (TabCounts) getActivity();
            }
        } catch (
                final ClassCastException e) {
            throw new ClassCastException("Error");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * netCheck returns true when offline, so this branch runs only with a connection. It reloads
     * page 1 and attaches the suggestion click handler.
     */
    @Override
    public void onResumeFragment() {
        if (!netCheck()) {
            spage = 1;
            GetAuctionsData("", "", "", false);
            search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                    serach_flag = true;
                    auctionobjs.clear();
                    String item = search_list.getItemAtPosition(i).toString();
                    searchEditText.setText(item);
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Followed|Search|Search List");
                    // The picked text is split on '-' and its last piece is sent as the auction
                    // id. For example, "Sedan-2018-A123" searches for "A123".
                    String[] srr = item.trim().split("\\-");
                    String itemlast = srr[srr.length - 1];
                    search_list.setVisibility(View.GONE);
                    spage = 1;
                    GetAuctionsData("", itemlast, "Search", false);
                }
            });
        }
    }

    /**
     * Shows the refresh banner, unless a recent change or removal has set first_time2 to consume
     * this one call.
     */
    @Override
    public void onDataAdded() {
        startAnim();
    }

    @Override
    public void onDataAdded2() {

    }

    /**
     * Drops each row whose auction id equals key. It tells the host the live and watch counts,
     * each one lower than the last reply.
     */
    @Override
    public void onDataRemoved(String key) {
        // The next onDataAdded will then skip the banner, because this change was already applied
        // to the list.
        first_time2 = true;
        for (int position = 0; position < auctionobjs.size(); position++) {
            if (auctionobjs.get(position).getAuction_id().equals(key)) {
                try {
                    if (auctionobjs.size() > 0 && position != -1) {
                        tabCounts.tabCount(live_count - 1, watch_count - 1, buy_count);
                        auctionobjs.remove(position);
                        myAdapter.notifyItemRemoved(position);
                        // The last row is gone, so the empty state is shown and the search
                        // suggestions are emptied.
                        if (auctionobjs.size() == 0) {
                            lay_noresult.setVisibility(View.VISIBLE);
                            tv_noresult.setVisibility(View.GONE);
                            tv_noresult2.setVisibility(View.VISIBLE);
                            tv_noresult2.setText(act_context.getResources().getString(R.string.Followed));
                            img_noresult.setBackgroundDrawable(act_context.getResources().getDrawable(R.mipmap.img_followed));
                            searchFilters.clear();
                            if (search_list != null) {
                                search_list.setAdapter(null);
                            }
                            rcv_followed.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDataRemoved2(String key) {

    }

    @Override
    public void onDataChanged2(String key) {

    }

    /**
     * Applies a pushed price or end-time change to the matching row and redraws only that row.
     * Values are compared as strings, and nothing happens when both are unchanged.
     */
    @Override
    public void onDataChanged(String auction_id, String new_bid, String endDate, int userid) {
        // Keeps the banner from showing for this change, since the row is updated directly.
        first_time2 = true;
        for (int position = 0; position < auctionobjs.size(); position++) {
            if (auctionobjs.get(position).getAuction_id().equals(auction_id)) {
                BidNowAuctionsObject bid = auctionobjs.get(position);
                if (!endDate.equals(bid.getMaxdate()) || !new_bid.equals(bid.getAuction_current_price())) {
                    bid.setMaxdate(endDate);
                    bid.setAuction_current_price(new_bid);
                    // userid is the bidder's dealer id. A bid by someone else marks the row outbid
                    // only if this dealer has bid (your_bid is not "0"). A bid by this dealer
                    // copies the new price into your_bid.
                    if (Pref.getIn().getDealer_id() != userid && !bid.getYour_bid().equals("0")) {
                        bid.setAuction_winningmessage("YOU HAVE BEEN OUTBID");
                    } else if (Pref.getIn().getDealer_id() == userid) {
                        bid.setYour_bid("" + new_bid);
                        bid.setAuction_winningmessage("YOU ARE WINNING");
                    } else {
                        bid.setAuction_winningmessage("START BIDDING");
                    }
                    auctionobjs.set(position, bid);
                    // myAdapter is null until the first non-empty page has loaded.
                    if (myAdapter != null) {
                        myAdapter.notifyItemChanged(position);
                    }
                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // A fragment that the framework re-created has neither; they are the host's
        if (ffLauncher == null) {
            ffLauncher = ((HomePager) requireActivity()).homeLauncher;
            search_list = ((HomePager) requireActivity()).search_list;
        }
        // The search menu is registered before the views are looked up. Its provider is tied to
        // this view's lifecycle.
        View v = inflater.inflate(R.layout.fragment_followed, container, false);
        mySearchMenu();
        rcv_followed = v.findViewById(R.id.rcv_followed);
        refreshView = v.findViewById(R.id.refreshView);
        lay_noresult = v.findViewById(R.id.lay_noresult);
        img_noresult = v.findViewById(R.id.img_noresult);
        tv_noresult = v.findViewById(R.id.tv_noresult);
        tv_noresult2 = v.findViewById(R.id.tv_noresult2);
        ff_linear_refresh = v.findViewById(R.id.ff_linear_refresh);
        ff_txt_refresh = v.findViewById(R.id.ff_txt_refresh);
        ff_click_here = v.findViewById(R.id.ff_click_here);
        ff_close_refresh = v.findViewById(R.id.ff_close_refresh);
        // The close icon hides the refresh banner with a slide-down animation.
        ff_close_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAnim();
            }
        });
        // Tapping the banner icon hides the banner and asks the host, through callFrag("follow"),
        // to act on this tab.
        ff_click_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ff_linear_refresh.setVisibility(View.GONE);
                callFragment.callFrag("follow");
            }
        });
        // The banner text behaves the same way as its icon.
        ff_txt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ff_linear_refresh.setVisibility(View.GONE);
                callFragment.callFrag("follow");
            }
        });
        refreshView.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        pbr = v.findViewById(R.id.load_progress_active);
        // Tints the footer progress bar with the primary colour. act_context must already be set
        // at this point.
        pbr.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(act_context, R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);
        // Infinite scroll: when the last row comes into view, the next page is requested.
        rcv_followed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only when no request is pending and the last page has not been
                // reached. After an empty page or an error status, loading stays set, so
                // scrolling loads nothing more until a later request returns rows.
                if (!loading && auctionobjs.size() > 0) {
                    if (!loading) {
                        if (!scrollFlag) {
                            // layoutManager is created only by a successful first page with rows.
                            // The auctionobjs.size() > 0 guard above keeps this code from running
                            // before that.
                            int childCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                            // Here, we check if the last view has reached the bottom of the Recycler View
                            if ((childCount + firstVisibleItemPosition) >= totalItemCount) {
                                if (!loading) {
                                    loading = true;
                                    // A non-empty auctionId turns the scroll load into a fresh
                                    // first-page load for that id.
                                    if (!auctionId.equals("")) {
                                        spage = 1;
                                    }
                                    GetAuctionsData("online", auctionId, "Scroll", false);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Pull-to-refresh reloads page 1. Passing flag as true makes every reply path stop the
        // spinner.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView.setRefreshing(true);
                spage = 1;
                GetAuctionsData("online", "", "", true);
            }
        });
        return v;
    }

    /**
     * The banner slides up only when it is hidden and first_time2 was not set. If first_time2 was
     * set, it is cleared and the banner stays hidden.
     */
    public void startAnim() {
        if (first_time2) {
            first_time2 = false;
        } else {
            if (ff_linear_refresh != null) {
                if (ff_linear_refresh.getVisibility() == View.GONE) {
                    ff_linear_refresh.setVisibility(View.VISIBLE);
                    if (act_context != null) {
                        Animation animation = AnimationUtils.loadAnimation(act_context, R.anim.from_bottom);
                        animation.setDuration(500);
                        // Glide loads the raw refresh resource into the banner icon each time the
                        // banner is shown.
                        Glide.with(act_context).load(R.raw.refresh).into(ff_click_here);
                        ff_linear_refresh.setAnimation(animation);
                        ff_linear_refresh.animate();
                        animation.start();
                    }
                }
            }
        }
    }

    /**
     * Hides the banner at once and then plays the to_bottom animation on it.
     */
    public void stopAnim() {
        ff_linear_refresh.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(act_context, R.anim.to_bottom);
        animation.setDuration(500);
        ff_linear_refresh.setAnimation(animation);
        ff_linear_refresh.animate();
        animation.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the rows, which stops their countdowns
        rcv_followed.setAdapter(null);
    }

    /**
     * Loads one page of followed auctions. status is passed on to doBackProcess, id limits the
     * load to one auction, source ("Search", "Menu", "Scroll" or empty) changes flags, and flag
     * marks a pull-to-refresh. Page 1 replaces the list and later pages append to it.
     */
    public void GetAuctionsData(String status, String id, String source, boolean flag) {
        // Re-attaching the adapter after clearing makes the RecyclerView recycle its old rows,
        // which stops their timers. On the very first load myAdapter is still null.
        if (spage == 1) {
            auctionobjs.clear();
            rcv_followed.setAdapter(myAdapter);
        }
        rcv_followed.setVisibility(View.VISIBLE);
        lay_noresult.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.loadallauctions));
        params.put("spage", "" + spage);
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");
        // watchlist "y" limits the results to followed auctions, unlike the single-row request
        // built by getUpdateWatchlistParams.
        params.put("watchlist", "y");
        params.put("app_latitude", "" + Pref.getIn().getLatitude());
        params.put("app_longitude", "" + Pref.getIn().getLongitude());
        if (!auction_event_id.equals("")) {
            params.put("auction_event_id", auction_event_id);
        }
        if (!filterData.equals("")) {
            params.put("filters", "" + filterData);
        }
        // Pull-to-refresh is switched only when an id is given: it is off for a search and on for
        // any other source. A call with an empty id leaves it as it was.
        if (!id.equals("")) {
            if (source.equals("Search")) {
                refreshView.setEnabled(false);
                params.put("action_type", "search");
                hideKeyboard();
            } else {
                refreshView.setEnabled(true);
            }
            params.put("auction_id", "" + id);
        }

        // Clearing the flag here keeps the reload that runs after the search box is collapsed from
        // reloading a second time.
        if (source.equals("Menu")) {
            serach_flag = false;
        }
        // Both flags are reset before the request. The reply then decides whether paging may
        // continue.
        scrollFlag = false;
        loading = true;
        // The footer spinner is shown only for pages after the first, because page 1 has its own
        // loading states.
        if (spage > 1) {
            pbr.setVisibility(View.VISIBLE);
        }
        RetrofitClient client = RetrofitClient.getInstance();
        client.doBackProcess(act_context, params, status, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                if (flag) {
                    refreshView.setRefreshing(false);
                }
                // On a first page, a visible refresh banner is hidden, because the reload already
                // includes the change it announced.
                if (spage > 1) {
                    pbr.setVisibility(View.GONE);
                } else {
                    if (ff_linear_refresh.getVisibility() == View.VISIBLE) {
                        ff_linear_refresh.setVisibility(View.GONE);
                    }
                }
                try {
                    JSONObject mainObj = new JSONObject(result);
                    int resp_status = mainObj.getInt("status");
                    // Status 1 carries data. Status 5 means nothing was found, and any other
                    // status goes to apiStatusRes as an alert.
                    if (resp_status == 1) {
                        JSONObject fieldsObj = mainObj.getJSONObject("fields");

                        live_count = mainObj.getInt("live_count");
                        watch_count = mainObj.getInt("watchlist_count");
                        buy_count = mainObj.getInt("ctob_count");
                        // The counts for all three tabs are passed to the host on every successful
                        // page.
                        tabCounts.tabCount(live_count, watch_count, buy_count);

                        JSONArray auction_list = fieldsObj.getJSONArray("auction_list");
                        int array_lent = auction_list.length();
                        // Page size is taken to be 20. For example, a reply with 13 rows sets
                        // scrollFlag, so no further page is requested.
                        if (array_lent < 20) {
                            scrollFlag = true;
                        }
                        for (int i = 0; i <array_lent; i++) {
                            Gson gsonb = new Gson();
                            JSONObject orgM = auction_list.getJSONObject(i);
                            managedate = gsonb.fromJson(orgM.toString(), BidNowAuctionsObject.class);
                            auctionobjs.add(managedate);
                        }
                        // Only a page with rows clears loading, so that paging can resume. An
                        // empty page leaves loading set.
                        if (array_lent > 0) {
                            loading = false;
                            if (spage == 1) {
                                // On the first page, the Firebase uid and the clock offset are
                                // stored, the suggestion titles are rebuilt, and a new layout
                                // manager and adapter are attached.
                                Pref.getIn().setFirebase_uid(fieldsObj.getString("firebase_uid"));
                                timeDifference(fieldsObj.getString("server_time"));
                                JSONArray auction_filter_list = fieldsObj.getJSONArray("auction_filter_list");
                                searchFilters.clear();
                                search_list.setAdapter(null);
                                for (int i = 0; i < auction_filter_list.length(); i++) {
                                    Auctions_Filter item = gson.fromJson(auction_filter_list.get(i).toString(), Auctions_Filter.class);
                                    searchFilters.add(item.getTitle());
                                }
                                rcv_followed.setVisibility(View.VISIBLE);
                                lay_noresult.setVisibility(View.GONE);
                                mHighlightArrayAdapter = new HighlightArrayAdapter(act_context, R.layout.auctions_search_item, R.id.product_name, searchFilters);
                                search_list.setAdapter(mHighlightArrayAdapter);
                                layoutManager = new LinearLayoutManager(act_context, LinearLayoutManager.VERTICAL, false);
                                rcv_followed.setLayoutManager(layoutManager);
                                myAdapter = new FollowedAdapter(auctionobjs);
                                rcv_followed.setAdapter(myAdapter);
                            } else {
                                myAdapter.notifyDataSetChanged();
                            }
                            // spage moves forward only after a page that has rows, so a failed or
                            // empty page is requested again as the same page.
                            spage = spage + 1;
                        } else {
                            // An empty first page shows the "followed" empty state and clears the
                            // suggestions. loading stays true, which blocks scrolling.
                            if (spage == 1 && array_lent == 0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                tv_noresult.setVisibility(View.GONE);
                                tv_noresult2.setVisibility(View.VISIBLE);
                                tv_noresult2.setText(getResources().getString(R.string.Followed));
                                img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_followed));
                                searchFilters.clear();
                                if (search_list != null) {
                                    search_list.setAdapter(null);
                                }
                                rcv_followed.setVisibility(View.GONE);
                            }
                            loading = true;
                        }
                    } else if (resp_status == 5) {
                        if (spage == 1) {
                            lay_noresult.setVisibility(View.VISIBLE);
                            tv_noresult.setVisibility(View.GONE);
                            tv_noresult2.setVisibility(View.VISIBLE);
                            tv_noresult2.setText(getResources().getString(R.string.Followed));
                            img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_followed));
                            searchFilters.clear();
                            if (search_list != null) {
                                search_list.setAdapter(null);
                            }
                            rcv_followed.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(act_context, "" + mainObj.getString("details"), Toast.LENGTH_SHORT).show();
                            myAdapter.notifyDataSetChanged();
                            scrollFlag = true;
                        }
                        if (flag) {
                            refreshView.setRefreshing(false);
                        }
                    } else {
                        if (flag) {
                            refreshView.setRefreshing(false);
                        }
                        apiStatusRes(act_context, resp_status, mainObj);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A failed request clears loading, so a later scroll can try the same spage again, and
            // then shows an alert.
            @Override
            public void onFailure(String message) {
                loading = false;
                if (spage > 1) {
                    pbr.setVisibility(View.GONE);
                }
                if (flag) {
                    refreshView.setRefreshing(false);
                }
                apiFailure(act_context, message);
            }
        });
    }

    // Stores the offset between the server clock and the device clock
    public void timeDifference(String serverTime) {
        SimpleDateFormat dateFormat;
        try {
            // "MMM" parses the server's English month abbreviation, and the time is
            // read in the default time zone. Non-lenient parsing rejects out-of-range fields. On a
            // parse error the stored offset and flags keep their earlier values.
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            dateFormat.setLenient(false);
            serverDate = dateFormat.parse(serverTime);
            this.serverTime = serverDate.getTime();
            // The offset is always stored as a positive number, with a flag giving its direction.
            // For example, a server time 5 s ahead of the device stores 5000 and sets
            // increaseTime.
            if (this.serverTime > System.currentTimeMillis()) {
                Pref.getIn().setTimeDifference(this.serverTime - System.currentTimeMillis());
                Pref.getIn().setIncreaseTime(true);
                Pref.getIn().setDecreaseTime(false);
            } else {
                Pref.getIn().setTimeDifference(System.currentTimeMillis() - this.serverTime);
                Pref.getIn().setDecreaseTime(true);
                Pref.getIn().setIncreaseTime(false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the parameters for a request about one auction. action_type "refresh" asks for that
     * row again, "watchlist" sends the row's own show_watchlist_type as the action, and any other
     * value sends no action_type.
     */
    public HashMap<String, String> getUpdateWatchlistParams(BidNowAuctionsObject bidNowAuctionsObject, int position, String action_type) {
        HashMap<String, String> dialogsparam = new HashMap<>();
        dialogsparam.put("action", getResources().getString(R.string.loadallauctions));
        dialogsparam.put("app_type", getResources().getString(R.string.auctions_app_type));
        dialogsparam.put("trade_in_auction", "y");
        dialogsparam.put("app_latitude", "" + Pref.getIn().getLatitude());
        dialogsparam.put("app_longitude", "" + Pref.getIn().getLongitude());

        // For example, a row whose show_watchlist_type is "removewatchlist" sends action_type
        // "removewatchlist" when the heart is tapped.
        if (action_type.equalsIgnoreCase("refresh")) {
            dialogsparam.put("action_type", "refresh");
        } else if (action_type.equalsIgnoreCase("watchlist")) {
            dialogsparam.put("action_type", bidNowAuctionsObject.getShow_watchlist_type());
        }

        if (!filterData.equals("")) {
            dialogsparam.put("filters", "" + filterData);
        }

        // Unlike GetAuctionsData, the event id is always sent here, and no page or watchlist flag
        // is sent.
        String auction_eve_id = bidNowAuctionsObject.getAuction_event_id();
        dialogsparam.put("auction_event_id", auction_eve_id);
        if (!bidNowAuctionsObject.getAuction_id().equals("")) {
            dialogsparam.put("auction_id", bidNowAuctionsObject.getAuction_id());
        } else {
            dialogsparam.put("auction_id", "");
        }

        return dialogsparam;
    }

    /**
     * Runs a single-auction request. On status 1 with a row, a refresh replaces the row and a
     * watchlist action removes it. An empty auction_list removes the row with a notice. Each
     * success with a row also rebuilds the suggestion titles.
     */
    public void UpdateWatchListData(BidNowAuctionsObject bidNowAuctionsObject, int position, String action_type) {
        rcv_followed.setVisibility(View.VISIBLE);
        lay_noresult.setVisibility(View.GONE);
        RetrofitClient client = RetrofitClient.getInstance();
        client.doBackProcess(act_context, getUpdateWatchlistParams(bidNowAuctionsObject, position, action_type), "", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    int status = mainObj.getInt("status");
                    if (status == 1) {
                        JSONObject fieldsObj = mainObj.getJSONObject("fields");

                        live_count = mainObj.getInt("live_count");
                        watch_count = mainObj.getInt("watchlist_count");
                        buy_count = mainObj.getInt("ctob_count");
                        tabCounts.tabCount(live_count, watch_count, buy_count);

                        JSONArray auction_list = fieldsObj.getJSONArray("auction_list");
                        int array_lent = auction_list.length();
                        Gson gsonb = new Gson();
                        if (array_lent > 0) {
                            JSONObject orgM = auction_list.getJSONObject(0);
                            managedate = gsonb.fromJson(orgM.toString(), BidNowAuctionsObject.class);
                            // The type is read before the row is replaced or removed, so the toast
                            // describes the action that was just sent.
                            String show_watchlist_type = auctionobjs.get(position).getShow_watchlist_type().toString();
                            if (action_type.equalsIgnoreCase("watchlist")) {
                                if (show_watchlist_type.trim().equalsIgnoreCase("addwatchlist")) {
                                    Toast.makeText(act_context, "Auction is added to followed successfully.", Toast.LENGTH_SHORT).show();

                                } else if (show_watchlist_type.trim().equalsIgnoreCase("removewatchlist")) {
                                    Toast.makeText(act_context, "Auction is removed from followed successfully.", Toast.LENGTH_SHORT).show();

                                }
                            }
                            // The refresh case puts the returned row at the same index. Any other
                            // action removes the row from this list.
                            if (action_type.equalsIgnoreCase("refresh")) {
                                auctionobjs.set(position, managedate);
                            } else {
                                auctionobjs.remove(position);
                            }
                            myAdapter.notifyDataSetChanged();
                            // When the list becomes empty, page 1 is loaded again, so the empty
                            // state comes from the server's reply.
                            if (auctionobjs.size() == 0) {
                                spage = 1;
                                GetAuctionsData("", "", "", false);
                            }
                            Pref.getIn().setFirebase_uid(fieldsObj.getString("firebase_uid"));
                            JSONArray auction_filter_list = fieldsObj.getJSONArray("auction_filter_list");
                            searchFilters.clear();
                            search_list.setAdapter(null);
                            for (int i = 0; i < auction_filter_list.length(); i++) {
                                Auctions_Filter item = gson.fromJson(auction_filter_list.get(i).toString(), Auctions_Filter.class);
                                searchFilters.add(item.getTitle());
                            }
                            mHighlightArrayAdapter = new HighlightArrayAdapter(act_context, R.layout.auctions_search_item, R.id.product_name, searchFilters);
                            search_list.setAdapter(mHighlightArrayAdapter);

                            menuItem.setVisible(true);

                        } else {
                            searchFilters.clear();
                            search_list.setAdapter(null);
                            Toast.makeText(act_context, "This Vehicle is removed from followed.", Toast.LENGTH_SHORT).show();
                            auctionobjs.remove(position);
                            if (auctionobjs.size() == 0) {
                                scrollFlag = true;
                            }
                            myAdapter.notifyItemRemoved(position);
                            if (auctionobjs.size() == 0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                tv_noresult.setVisibility(View.GONE);
                                tv_noresult2.setVisibility(View.VISIBLE);
                                tv_noresult2.setText(getResources().getString(R.string.Followed));
                                img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_followed));
                                searchFilters.clear();
                                if (search_list != null) {
                                    search_list.setAdapter(null);
                                }
                                rcv_followed.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        apiStatusRes(act_context, status, mainObj);
                    }
                } catch (
                        Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                apiFailure(act_context, message);
            }
        });
    }

    /**
     * Installs the search action. Its provider is active while this view is RESUMED and is removed
     * with the view. The action view holds the text box, a frame and a clear icon, which are
     * looked up on each menu creation.
     */
    public void mySearchMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // The menu is cleared first, so only the search item from menu_auction_search is
                // shown while this fragment is active.
                menu.clear();
                menuInflater.inflate(R.menu.menu_auction_search, menu);
                menuItem = menu.findItem(R.id.action_search);
                menuItem.setOnMenuItemClickListener(item -> {
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Followed|Search");
                    return true;
                });
                searchEditText = (EditText) menuItem.getActionView().findViewById(R.id.edittext);
                menuView = (FrameLayout) menuItem.getActionView().findViewById(R.id.menu_view);
                clear = (AppCompatImageView) menuItem.getActionView().findViewById(R.id.clear);
                // The clear icon resets the filter and text, hides the suggestions and the
                // keyboard, and then collapses the action. That collapse runs the collapse handler
                // below.
                clear.setOnClickListener(view -> {
                    if (mHighlightArrayAdapter != null) {
                        mHighlightArrayAdapter.getFilter().filter("");
                    }
                    searchEditText.setText("");
                    search_list.setVisibility(View.GONE);
                    hideKeyboard();
                    menuItem.collapseActionView();
                });

                // Each edit filters the suggestion adapter, if one exists, and the clear icon
                // shows only while the box has text.
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (charSequence.length() != 0) {
                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_search_edit, 0, 0, 0);
                            if (mHighlightArrayAdapter != null) {
                                mHighlightArrayAdapter.getFilter().filter(charSequence);
                            }
                            clear.setVisibility(View.VISIBLE);
                        } else {
                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_search_edit, 0, 0, 0);
                            if (mHighlightArrayAdapter != null) {
                                mHighlightArrayAdapter.getFilter().filter("");
                            }
                            clear.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                // Expanding the action focuses the box, forces the keyboard open and shows the
                // suggestion list.
                menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        searchEditText.requestFocus();
                        if (searchEditText.requestFocus()) {
                            InputMethodManager imgr = (InputMethodManager) act_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imgr != null) {
                                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                            if (search_list != null) {
                                search_list.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        try {
                            if (searchEditText.hasFocus()) {
                                InputMethodManager imm = (InputMethodManager) act_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                            }
                            if (mHighlightArrayAdapter != null) {
                                mHighlightArrayAdapter.getFilter().filter("");
                            }
                            searchEditText.setText("");
                            AppConstants.eventTrack(act_context, "Auctions", "Auctions|Followed|Search|Close");
                            if (serach_flag) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        spage = 1;
                                        GetAuctionsData("", "", "Menu", false);
                                    }
                                }, 300);
                            }
                            search_list.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {

            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return true;
            }

        }, FR_Followed.this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Does nothing when the activity has no focused view.
     */
    public void hideKeyboard() {
        View view = act_context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act_context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * After the menu exists (searchEditText is set), the suggestion click handler is attached
     * again with the same behaviour as in onResumeFragment.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (searchEditText != null) {
            search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                    serach_flag = true;
                    auctionobjs.clear();
                    String item = search_list.getItemAtPosition(i).toString();
                    searchEditText.setText(item);
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Followed|Search|Search List");
                    String[] srr = item.trim().split("\\-");
                    String itemlast = srr[srr.length - 1];
                    search_list.setVisibility(View.GONE);
                    spage = 1;
                    GetAuctionsData("", itemlast, "Search", false);
                }
            });
        }
    }


    /**
     * The result is inverted: it returns true when no network is connected, and in that case it
     * also shows a toast.
     */
    public boolean netCheck() {
        if (!isConnectingToInternet()) {
            Toast.makeText(act_context, "Please check your internet connectivity and try again!", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A null service or a null network
     * array counts as offline.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) act_context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adapter over the shared auctionobjs list. Binding is done by the fragment's SetData.
     */
    private class FollowedAdapter extends RecyclerView.Adapter<CasesHolder> {
        ArrayList<BidNowAuctionsObject> data;

        private FollowedAdapter(ArrayList<BidNowAuctionsObject> data) {
            this.data = data;
            // screenSize is 70% of the shorter screen side. For example, 1080 x 2340 gives 756.
            metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            screenSize = Math.min(width, height);
            screenSize = (float) (screenSize - (screenSize * 0.3));
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup cat, int i) {
            View view = getLayoutInflater().inflate(R.layout.recycler_item_active_cars,
                    cat, false);
            return new CasesHolder(view);
        }


        @Override
        public void onBindViewHolder(CasesHolder vh, int i) {
            SetData(vh, i, this.data);
        }

        @Override
        public void onViewRecycled(@NonNull CasesHolder holder) {
            // A recycled row's countdown stops; binding the row again starts a new one
            if (holder.timer != null)
                holder.timer.cancel();
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Holds the views of one row and the countdown timer that this row owns.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tv_title, tv_year, tv_reg_no, tv_amount, tv_kms, tv_fuel, tv_winning, tv_current_bid;
        AppCompatTextView time_left;
        AppCompatButton btn_bidnow, btn_bidnow2;
        AppCompatImageView img_car, img_fav;
        AppCompatTextView img_camara_cnt;
        CardView myCardView;
        CountDownTimer timer;

        public CasesHolder(View view) {
            super(view);
            myCardView = view.findViewById(R.id.myCardView);
            tv_title = view.findViewById(R.id.tv_title);
            tv_amount = view.findViewById(R.id.tv_amount);
            tv_current_bid = view.findViewById(R.id.tv_current_bid);
            tv_year = view.findViewById(R.id.tv_year);
            tv_reg_no = view.findViewById(R.id.tv_reg_no);
            tv_kms = view.findViewById(R.id.tv_kms);
            tv_fuel = view.findViewById(R.id.tv_fuel);
            time_left = view.findViewById(R.id.time_left);
            btn_bidnow = view.findViewById(R.id.btn_bidnow);
            btn_bidnow2 = view.findViewById(R.id.btn_bidnow2);
            img_camara_cnt = view.findViewById(R.id.img_camara_cnt);
            img_car = view.findViewById(R.id.img_car);
            img_fav = view.findViewById(R.id.img_fav);
            tv_winning = view.findViewById(R.id.tv_winning);

        }

    }

    /**
     * Fills a row from data at position, starts its countdown from the end time and the server
     * offset, and attaches the details, follow and Bid Now handlers. When a countdown ends, the
     * row is removed from data.
     */
    public void SetData(final CasesHolder holder, int position, final ArrayList<BidNowAuctionsObject> data) {
        holder.tv_title.setText(data.get(position).getAuction_title());
        holder.tv_kms.setText(data.get(position).getAuction_odometer());
        holder.tv_year.setText(data.get(position).getAuction_mfg_date());
        holder.tv_reg_no.setText(data.get(position).getAuction_regno());
        holder.tv_fuel.setText(data.get(position).getAuction_fuel());
        holder.img_camara_cnt.setText("" + data.get(position).getAuction_images_count());
        holder.tv_amount.setText(rupeeFormat(data.get(position).getAuction_current_price()));
        holder.tv_winning.setText(data.get(position).getAuction_winningmessage());
        // The status colour is chosen by substring: text containing START is blue, text containing
        // OUT is red, and anything else, such as "YOU ARE WINNING", is green.
        if (data.get(position).getAuction_winningmessage().toUpperCase().contains("START")) {
            holder.tv_winning.setTextColor(Color.parseColor("#0076BA"));
        }else if (data.get(position).getAuction_winningmessage().toUpperCase().contains("OUT"))
        {
            holder.tv_winning.setTextColor(Color.RED);

        }
        else
        {
            holder.tv_winning.setTextColor(Color.parseColor("#008A00"));
        }

        Glide.with(this)
                .load(data.get(position).getAuction_first_image())
                .apply(new RequestOptions().placeholder(R.drawable.no_image_gallery))
                .into(holder.img_car);
        // Any type other than "addwatchlist" means the auction is already followed, so the filled
        // icon is shown.
        if (!data.get(position).getShow_watchlist_type().equals("addwatchlist")) {
            holder.img_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_velralin_fav));
        } else {
            holder.img_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_velralin_unfav));
        }
        if (data.get(position).getShow_bidnow().equals("y")) {
            holder.btn_bidnow.setVisibility(View.VISIBLE);
            holder.btn_bidnow2.setVisibility(View.GONE);
        } else {
            holder.btn_bidnow2.setVisibility(View.VISIBLE);
            holder.btn_bidnow.setVisibility(View.GONE);
        }
        holder.time_left.setTag("" + position);
        try {
            // A timer left over from an earlier bind of this holder is stopped before a new one
            // starts.
            if (holder.timer != null) {
                try {
                    holder.timer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The end date uses numeric months in the default locale, unlike server_time. On a
            // parse error, endTime keeps the value from the previous bind.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            dateFormat.setLenient(false);
            String maxdate = "" + data.get(position).getMaxdate();
            try {
                endDate = dateFormat.parse(maxdate);
                endTime = endDate.getTime();
            } catch (ParseException p) {
                p.printStackTrace();
            }
            // Remaining time is measured against the server clock
            if (Pref.getIn().increaseTime()) {
                // For example, if the server is 5 s ahead and the auction ends 60 s after server
                // time, diff is endTime - (now + 5000) = 60000.
                diff = endTime - (System.currentTimeMillis() + Pref.getIn().getTimeDifference());
            } else if (Pref.getIn().decreaseTime()) {
                diff = endTime - (System.currentTimeMillis() - Pref.getIn().getTimeDifference());
            } else {
                diff = endTime - System.currentTimeMillis();
            }
            // The timer ticks once a second. If diff is zero or negative, start() runs onFinish at
            // once.
            holder.timer = new CountDownTimer(diff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    holder.time_left.setText(String.format("%s left", msToString(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    // When time is up, the row is removed at its current adapter position and
                    // removed_flag2 is set. If no rows are left, the empty state is shown.
                    try {
                        if (data != null) {
                            if (data.size() > 0) {
                                if (holder.getAdapterPosition() != -1) {
                                    data.remove(holder.getAdapterPosition());
                                    myAdapter.notifyItemRemoved(holder.getAdapterPosition());
                                    removed_flag2 = true;
                                    if (data.size() == 0) {
                                        lay_noresult.setVisibility(View.VISIBLE);
                                        tv_noresult.setVisibility(View.GONE);
                                        tv_noresult2.setVisibility(View.VISIBLE);
                                        tv_noresult2.setText(act_context.getResources().getString(R.string.Followed));
                                        img_noresult.setBackgroundDrawable(act_context.getResources().getDrawable(R.mipmap.img_followed));
                                        searchFilters.clear();
                                        if (search_list != null) {
                                            search_list.setAdapter(null);
                                        }
                                        rcv_followed.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {

            e.printStackTrace();
        }
        // Opens the details screen for the tapped auction with its ids and from_screen "followed",
        // but only when online.
        holder.myCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!netCheck()) {
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Followed|Details");
                    Intent intent = new Intent(act_context, AuctionDetailsPage.class);
                    intent.putExtra("auction_id", data.get(holder.getAdapterPosition()).getAuction_id());
                    intent.putExtra("auction_event_id", data.get(holder.getAdapterPosition()).getAuction_event_id());
                    intent.putExtra("from_screen", "followed");
                    intent.putExtras(intent);
                    bidnow_position = holder.getAdapterPosition();
                    startActivity(intent);
                    act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                }
            }
        });
        // The heart logs Add or Remove according to the current type, and then sends a "watchlist"
        // request for the row.
        holder.img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!netCheck()) {
                    if (data.get(holder.getAdapterPosition()).getShow_watchlist_type().equals("addwatchlist")) {
                        AppConstants.eventTrack(act_context, "Auctions", "Auctions|Followed|Watchlist|Add");
                    } else {
                        AppConstants.eventTrack(act_context, "Auctions", "Auctions|Followed|Watchlist|Remove");
                    }
                    UpdateWatchListData(auctionobjs.get(holder.getAdapterPosition()), holder.getAdapterPosition(), "watchlist");
                }
            }
        });
        holder.btn_bidnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps less than 1000 ms apart are ignored. For example, taps at 5000 and 5600 ms:
                // the second is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!netCheck()) {
                    if (data.get(holder.getAbsoluteAdapterPosition()).getShow_bidnow().equals("y")) {
                        AppConstants.eventTrack(act_context, "Auctions", "Auctions|Followed|Bid Now");
                        Intent intent = new Intent(act_context, BiddingScreen.class);
                        String auction_id = data.get(holder.getAbsoluteAdapterPosition()).getAuction_id();
                        intent.putExtra("auction_id", auction_id);
                        intent.putExtra("auction_event_id", data.get(holder.getAbsoluteAdapterPosition()).getAuction_event_id());
                        intent.putExtra("from", "main");
                        bidnow_position = holder.getAbsoluteAdapterPosition();
                        // On RESULT_OK with data: if any row expired meanwhile, page 1 is
                        // reloaded. Otherwise only the auction's row, where it is now, is
                        // refreshed from the server.
                        ffLauncher.launch(intent, result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null) {
                                    if (removed_flag2) {
                                        removed_flag2 = false;
                                        if (!netCheck()) {
                                            spage = 1;
                                            GetAuctionsData("", "", "", false);
                                        }
                                    } else {
                                        // Every row with the bid auction's id is refreshed at its
                                        // current index, which may differ from the index when the
                                        // screen opened.
                                        for (int i = 0; i < auctionobjs.size(); i++) {
                                            if (!netCheck() && auctionobjs.get(i).getAuction_id().equals(auction_id)) {
                                                UpdateWatchListData(auctionobjs.get(i), i, "refresh");
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                        // The row's timer stops while the bid screen is open. It starts again the
                        // next time the row is bound.
                        if (holder.timer != null) {
                            holder.timer.cancel();
                        }
                    }
                }
            }
        });
    }

    // Formats an amount with Indian digit grouping, e.g. "₹ 12,34,567"
    public static String rupeeFormat(String value) {
        // Existing commas and the rupee sign, with or without a space, are stripped first. After
        // this the value must keep at least one character, or charAt throws.
        value = value.replace(",", "");
        value = value.replace("₹ ", "");
        value = value.replace("₹", "");
        char lastDigit = value.charAt(value.length() - 1);
        String result = "";
        int len = value.length() - 1;
        int nDigits = 0;
        // Digits left of the last one are grouped in pairs from the right. For "1234567", "123456"
        // becomes "12,34,56", and adding '7' gives "₹ 12,34,567".
        for (int i = len - 1; i >= 0; i--) {
            result = value.charAt(i) + result;
            nDigits++;
            if (((nDigits % 2) == 0) && (i > 0)) {
                result = "," + result;
            }
        }
        return ("₹ " + result + lastDigit);
    }

    /**
     * Formats a duration with hours that are not wrapped into days. For example, 3725000 ms is
     * 3725 s, which gives "01h:02m:05s".
     */
    public static String msToString(long ms) {
        long totalSecs = ms / 1000;
        long hours = (totalSecs / 3600);
        long mins = (totalSecs / 60) % 60;
        long secs = totalSecs % 60;
        String minsString = (mins == 0)
                ? "00"
                : ((mins < 10)
                ? "0" + mins
                : "" + mins);
        String secsString = (secs == 0)
                ? "00"
                : ((secs < 10)
                ? "0" + secs
                : "" + secs);
        String hrsString = hours == 0 ? "00" : hours < 10 ? "0" + hours : "" + hours;
        return hrsString + "h:" + minsString + "m:" + secsString + "s";
    }

    /**
     * Turns an error status into an alert. Status 3 uses details as the title and a validation
     * description as the text. Every other status uses "Alert..!" with the details text.
     */
    public void apiStatusRes(Activity act, int status, JSONObject mainObj) {
        if (status == 3) {
            try {
                String details = mainObj.getString("details");
                JSONArray validerror = mainObj.getJSONObject("validationErrors").getJSONArray("validationerror");
                String description = "";
                // Only the last validation error is kept. With two errors, the second description
                // is the one shown.
                for (int k = 0; k < validerror.length(); k++) {
                    description = validerror.getJSONObject(k).getString("description");
                }
                alertMessage((Activity) act, details, description, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (status == 8) {
            try {
                alertMessage((Activity) act, "Alert..!", mainObj.getString("details"), "8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (status == 12) {
            try {
                alertMessage((Activity) act, "Alert..!", mainObj.getString("details"), "12");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                alertMessage((Activity) act, "Alert..!", mainObj.getString("details"), "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog without a title, with a single OK button that dismisses it. The status
     * argument is not read here.
     */
    public void alertMessage(Activity activity, String title, String text, String status) {
        final Dialog myDialog = new Dialog(activity, R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.custom_alert_dialogue);
        AppCompatTextView alert_title = myDialog.findViewById(R.id.alert_title);
        AppCompatTextView alert_text = myDialog.findViewById(R.id.alert_text);
        alert_title.setText(title);
        alert_text.setText(text);
        myDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myDialog.dismiss();
            }
        });

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        // The dialog covers 6/7 of the width and 4/5 of the height. On 1080 x 2340, that is 925 x
        // 1872 pixels.
        myDialog.getWindow().setLayout(deviceWidth * 6 / 7, deviceHeight * 4 / 5);
        myDialog.show();
    }

    /**
     * An empty message is replaced by a generic connection error.
     */
    public void apiFailure(Activity activity, String message) {
        if (message.equals("")) {
            try {
                alertMessage(activity, "Oops..!", "Connection failed, please try again", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                alertMessage(activity, "Oops..!", message, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Implemented by the host activity. This fragment calls it with "follow" from the refresh
     * banner.
     */
    interface CallFragment {
        void callFrag(String type);
    }

    /**
     * Called through RefreshBid with an auction id. Each matching row is reloaded from the server
     * with action "refresh".
     */
    @Override
    public void refreshBid(String carId) {
        for (int i = 0; i < auctionobjs.size(); i++) {
            if (auctionobjs.get(i).getAuction_id().equals(carId)) {
                UpdateWatchListData(auctionobjs.get(i), i, "refresh");
            }
        }
    }
}
