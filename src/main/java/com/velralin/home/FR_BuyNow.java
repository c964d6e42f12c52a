/*
 * Shows a paged list of Click to Buy auctions fetched from the server and keeps each row current.
 * GetAuctionsData loads pages into auctionobjs, which is the same list BuyNowAdapter renders
 * through SetData. updateAuction re-fetches one auction and writes it back or removes it; it is
 * called from the change callbacks, from refreshBid and from the results of the screens a row
 * opens. firebaseFlag is shared state: it is set while a quote, details or buy confirmation flow
 * is open, and while it is set the change and removal callbacks skip their work. Every successful
 * list reply pushes three counts to the host through TabCounts and may rebuild the search
 * suggestions in the host's search_list. onAttach must run before onCreateView, which reads
 * act_context, and GetAuctionsData needs the views that onCreateView binds.
 */
package com.velralin.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.main.BuyNowAuctionDetailsPage;
import com.velralin.main.DesiredQuote;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onResumeFragment, onDataChanged2, onDataRemoved2 and refreshBid are the interface methods that
 * act on the list; the other callbacks have empty bodies.
 */
public class FR_BuyNow extends Fragment implements FragmentLifecycle, FirebaseDBCalls, RefreshBid {

    /**
     * The number of the next page to request. It is set back to 1 before every fresh load and goes
     * up only after a page that held at least one auction, so a failed or empty reply asks for the
     * same page again.
     */
    int spage=1;

    ProgressBar pbr;
    /**
     * Set in onAttach only when the context is an Activity. Toasts, dialogs, network calls and the
     * keyboard helpers all read it, so they assume the fragment is attached.
     */
    Activity act_context;
    SwipeRefreshLayout refreshView;
    LinearLayout lay_noresult;
    Gson gson=new Gson();
    MenuItem menuItem;
    /**
     * loading is true while a page request is in flight, and also after an empty page; the scroll
     * listener fetches nothing while it is true. firebaseFlag is true while a quote, details or
     * buy confirmation flow opened from a row is open, and the change and removal callbacks skip
     * their rows while it is true.
     */
    boolean loading,firebaseFlag,first_time2;
    /**
     * Marks that the last page has been reached: a page of fewer than 20 rows, a status 5 reply on
     * a later page, or a list emptied by a removal. GetAuctionsData clears it at the start of each
     * request, so a refresh, search or resume starts paging again.
     */
    boolean scrollFlag;
    BuyNowAdapter myAdapter;
    RecyclerView rcv_buynow;
    LinearLayoutManager layoutManager;
    /**
     * The host activity cast to TabCounts. After each successful list response it receives the
     * live, watchlist and Click to Buy counts, in that order.
     */
    TabCounts tabCounts;
    EditText searchEditText;
    AppCompatImageView clear;
    /**
     * Holds the auction object parsed most recently. GetAuctionsData, updateAuction and BidNowApi
     * all overwrite it, so it is only meaningful right after the parse that set it.
     */
    BidNowAuctionsObject managedate;
    /**
     * The rows on screen. BuyNowAdapter keeps this same list instance, so any add, set or remove
     * here appears after the matching notify call. A load of page 1 clears it first.
     */
    ArrayList<BidNowAuctionsObject>auctionobjs=new ArrayList<>();
    /**
     * The three counts come from the most recent successful list response. onDataRemoved2 reports
     * buy_count - 1 to the tab without storing that value.
     */
    int live_count = 0;
    int watch_count =0;
    int buy_count =0;
    ListView search_list;
    FrameLayout menuView;
    /**
     * This flag is static, so every instance of this fragment shares it. Picking a search
     * suggestion sets it. While it is set, collapsing the search box reloads the full first page,
     * and that reload (filtersflag "Menu") clears it again.
     */
    public static boolean serach_flag;
    /**
     * Suggestion titles from the auction_filter_list of the last response that carried one.
     * mHighlightArrayAdapter filters this list as the user types.
     */
    ArrayList<String> searchFilters = new ArrayList<>();
    private HighlightArrayAdapter mHighlightArrayAdapter;
    /**
     * width, height and metrics are written by the BuyNowAdapter constructor from the current
     * display metrics.
     */
    int width = 0;
    int height = 0;
    /**
     * The adapter position of the row whose quote, details or buy flow was opened last. It is sent
     * to the opened screen as buynow_position.
     */
    int bidnow_position;
    DisplayMetrics metrics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The framework re-creates fragments through this no-argument constructor; onCreateView then
     * takes fbLauncher and search_list from HomePager.
     */
    public FR_BuyNow(){}

    /**
     * The launcher opens the quote and details screens and delivers their results to the callbacks
     * passed to launch. search_list is the host's suggestion list, so this fragment fills it but
     * does not inflate it.
     */
    public FR_BuyNow(BetterActivityResult<Intent, ActivityResult> fbLauncher, ListView search_list) {
        this.fbLauncher = fbLauncher;
        this.search_list = search_list;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // When the given context is not an Activity, tabCounts falls back to getActivity() and
            // act_context stays null.
            if (context instanceof Activity){
                this.act_context=(Activity) context;
                this.tabCounts = ((TabCounts) act_context);
            }
            else{
                this.tabCounts = ((TabCounts) getActivity());
            }
             }
        catch (final ClassCastException e) {
            throw new ClassCastException("Error");
        }
    }

    @Override
    public void onResumeFragment() {
        if(netCheck()) {
            spage=1;
            GetAuctionsData("","","",false);
            search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                        serach_flag = true;
                        // The rows are cleared before the search request is sent, so the old list
                        // does not stay on screen under the search result.
                        auctionobjs.clear();
                        String auctionId = search_list.getItemAtPosition(i).toString();
                        searchEditText.setText(auctionId);
                        AppConstants.eventTrack(act_context, "Auctions", "Auctions|Click To Buy|Search|Search List");
                        // The auction id is the text after the last hyphen of the suggestion; for
                        // "Title-4521" the split gives ["Title", "4521"] and id[id.length - 1] is
                        // "4521". trim only removes whitespace at the two ends of the whole
                        // string.
                        String[] id = auctionId.trim().split("-");
                        search_list.setVisibility(View.GONE);
                        spage = 1;
                        // With a non-empty id and the "Search" flag, GetAuctionsData sends
                        // action_type search and turns pull-to-refresh off until a load that is
                        // not a search.
                        GetAuctionsData("", id[id.length - 1], "Search", false);
                    }
                });
            }
    }

    @Override
    public void onDataAdded2() {

    }

    @Override
    public void onDataRemoved2(String auction_id) {
        first_time2 = true;
        // Removes the row whose auction id matches, unless firebaseFlag is set; then the open
        // flow's result refreshes the row. The tab receives buy_count - 1, while the field itself
        // keeps the last count from the server.
        for (int i = 0; i < auctionobjs.size(); i++) {
            if (auctionobjs.get(i).getAuction_id().equals(auction_id) && !firebaseFlag) {
                try {
                    if (auctionobjs.size() > 0 && i != -1) {
                        tabCounts.tabCount(live_count, watch_count, buy_count - 1);
                        auctionobjs.remove(i);
                        // notifyItemRemoved tells the adapter that only this row went away, so the
                        // other rows keep their bound views.
                        myAdapter.notifyItemRemoved(i);
                        // When the last row goes, the empty-state view replaces the list and the
                        // suggestions are dropped with it.
                        if (auctionobjs.size() == 0) {
                            lay_noresult.setVisibility(View.VISIBLE);
                            searchFilters.clear();
                            if (search_list != null) {
                                search_list.setAdapter(null);
                            }
                            rcv_buynow.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDataChanged2(String auction_id) {
        first_time2 = true;
        for (int i = 0; i < auctionobjs.size(); i++) {
            if (auctionobjs.get(i).getAuction_id().equals(auction_id)) {
                if (auctionobjs.size() > 0 && i != -1) {
                    if (!firebaseFlag) {
                        updateAuction(auction_id, "", i, "Firebase");
                    }
                }
            }
        }
    }

    @Override
    public void onDataChanged(String auction_id, String new_bid, String endDate, int userid) {

    }

    @Override
    public void onDataAdded() {

    }

    @Override
    public void onDataRemoved(String auction_id) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A fragment that the framework re-created has neither; they are the host's
        if (fbLauncher == null) {
            fbLauncher = ((HomePager) requireActivity()).homeLauncher;
            search_list = ((HomePager) requireActivity()).search_list;
        }
        View buynow = inflater.inflate(R.layout.fragment_buynow, container, false);
        rcv_buynow=buynow.findViewById(R.id.rcv_buynow);
        refreshView=buynow.findViewById(R.id.refreshView);
        lay_noresult=buynow.findViewById(R.id.lay_noresult);
        // The menu provider is bound to the view's lifecycle, so it has to be registered after the
        // view is being created.
        mySearchMenu();
        refreshView.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        pbr=buynow.findViewById(R.id.load_progress_active);
        // Tints the footer spinner with the primary color. This reads act_context, so it relies on
        // onAttach having run.
        pbr.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(act_context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        rcv_buynow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll paging is skipped while the list is empty, while a request is pending or
                // after an empty page (loading), and once the last page is reached (scrollFlag).
                if (auctionobjs.size() > 0) {
                    if (!loading && !scrollFlag) {
                        // Index just past the last visible row: with 6 rows on screen starting at
                        // position 14, this is 20. With 20 rows loaded, 20 >= 20 and the next page
                        // is requested.
                        int mlastvisibleitem = (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition());
                        int totalitem = layoutManager.getItemCount();
                        if (mlastvisibleitem >= totalitem) {
                            if (!loading) {
                                // loading is set here as well as inside GetAuctionsData, so a
                                // second scroll event that arrives before the call runs cannot
                                // start another request.
                                loading = true;
                                // Requests page spage, which the last successful non-empty page
                                // already advanced, and appends the reply to the rows.
                                GetAuctionsData("online", "", "Scroll", false);
                            }
                        }
                    }
                }
            }
        });
        // Pull-to-refresh restarts at page 1. refresh_flag is true, so every reply branch, and a
        // failure, stops the refresh spinner.
        refreshView.setOnRefreshListener(() -> {
            refreshView.setRefreshing(true);
            spage = 1;
            GetAuctionsData("online", "", "", true);
        });
        return buynow;
    }

    /**
     * Loads one page of Click to Buy auctions. dialogStatus goes unchanged to doBackProcess.
     * filter_sel, when not empty, is an auction id. filtersflag is "Search", "Menu", "Scroll" or
     * empty, and refresh_flag is true only for pull-to-refresh. Rows are appended to auctionobjs,
     * and page 1 also rebuilds the adapter and the suggestion list.
     */
    public void GetAuctionsData(String dialogStatus,String filter_sel, String filtersflag, boolean refresh_flag) {
        // For page 1 the old rows are dropped before the request is sent. Re-setting myAdapter
        // makes the RecyclerView show the now empty list; before the first successful load
        // myAdapter is null, so no adapter is attached until the reply builds one.
        if (spage==1){
            auctionobjs.clear();
            rcv_buynow.setAdapter(myAdapter);
        }
        rcv_buynow.setVisibility(View.VISIBLE);
        lay_noresult.setVisibility(View.GONE);
        Map<String, String> postparams = new HashMap<>();
        postparams.put("action", "loadallauctions_ctob");
        postparams.put("spage", spage + "");
        postparams.put("oem_tab", "clicktobuy");
        postparams.put("app_type", "cteauctions");
        postparams.put("trade_in_auction", "y");
        postparams.put("watchlist", "n");
        postparams.put("app_latitude", "" + Pref.getIn().getLatitude());
        postparams.put("app_longitude", "" + Pref.getIn().getLongitude());
        // FR_Active.filterData is a static filter string that this class shares with FR_Active;
        // when it is empty the filters parameter is left out.
        if (!FR_Active.filterData.equals("")) {
            postparams.put("filters", "" + FR_Active.filterData);
        }
        // A search (filter_sel with "Search") turns pull-to-refresh off, so a refresh cannot
        // replace the search result. Every other load turns it back on.
        if (!filter_sel.equals("")){
            if (filtersflag.equals("Search")){
                refreshView.setEnabled(false);
                postparams.put("action_type", "search");
                hideKeyboard();
            }else {
                refreshView.setEnabled(true);
            }
            postparams.put("auction_id", "" + filter_sel);
        }else {
            refreshView.setEnabled(true);
        }
        // The "Menu" load is the reload after the search box collapses, so the search mark is
        // cleared here.
        if (filtersflag.equals("Menu")) {
            serach_flag = false;
        }
        // Both flags are set before the request is sent. loading stays true until a non-empty page
        // arrives or the request fails, which keeps the scroll listener from sending a second
        // request in the meantime.
        scrollFlag=false;
        loading=true;
        // The footer spinner shows only for later pages. A page 1 load relies on dialogStatus or
        // on the refresh spinner.
        if(spage>1){
            pbr.setVisibility(ProgressBar.VISIBLE);
        }
        RetrofitClient.getInstance().doBackProcess(act_context, postparams, dialogStatus, new APIResponse() {
            @Override
            public void onSuccess(String watchResponse) {
                if (refresh_flag) {
                    refreshView.setRefreshing(false);
                }
                if (spage > 1) {
                    pbr.setVisibility(ProgressBar.GONE);
                }
                try {
                    JSONObject jobj = new JSONObject(watchResponse);
                    // Status 1 carries data, status 5 means no data for this request, and every
                    // other status goes to apiStatusRes.
                    int status = jobj.getInt("status");
                    if (status == 1) {
                        JSONObject jsonobj = jobj.getJSONObject("fields");
                        // The tab counts are refreshed on every status 1 reply, whatever page it
                        // answers.
                        live_count = jobj.getInt("live_count");
                        watch_count = jobj.getInt("watchlist_count");
                        buy_count = jobj.getInt("ctob_count");
                        tabCounts.tabCount(live_count, watch_count, buy_count);
                        JSONArray productArray = jsonobj.getJSONArray("auction_list");
                        int topsize = productArray.length();
                        // The page size is 20. A reply of 13 rows sets scrollFlag, so scrolling to
                        // the end sends no more requests.
                        if (topsize < 20) {
                            scrollFlag = true;
                        }
                        for (int k = 0; k < topsize; k++) {
                            JSONObject childobj = productArray.getJSONObject(k);
                            // Gson maps each element of auction_list onto BidNowAuctionsObject,
                            // and each one is appended in server order.
                            managedate = new Gson().fromJson(childobj.toString(), BidNowAuctionsObject.class);
                            auctionobjs.add(managedate);
                        }
                        // A non-empty page clears loading and advances spage (a failed request
                        // clears loading too). A failed response therefore asks for the same page
                        // next time.
                        if (topsize > 0) {
                            loading = false;
                            // Only page 1 stores firebase_uid_ctob, rebuilds the suggestions and
                            // sets a new layout manager and adapter; all three wrap the same
                            // auctionobjs list.
                            if (spage == 1) {
                                Pref.getIn().setFirebase_uid_ctob(jsonobj.getString("firebase_uid_ctob"));
                                JSONArray jsonArray = jsonobj.getJSONArray("auction_filter_list");
                                searchFilters.clear();
                                // The old suggestion adapter is detached before its list is
                                // cleared and refilled.
                                search_list.setAdapter(null);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    Auctions_Filter contacts = gson.fromJson(jsonArray.get(j).toString(), Auctions_Filter.class);
                                    searchFilters.add(contacts.getTitle());
                                }
                                rcv_buynow.setVisibility(View.VISIBLE);
                                lay_noresult.setVisibility(View.GONE);
                                mHighlightArrayAdapter = new HighlightArrayAdapter(act_context, R.layout.auctions_search_item, R.id.product_name, searchFilters);
                                search_list.setAdapter(mHighlightArrayAdapter);
                                layoutManager = new LinearLayoutManager(act_context);
                                layoutManager.setOrientation(RecyclerView.VERTICAL);
                                rcv_buynow.setLayoutManager(layoutManager);
                                myAdapter = new BuyNowAdapter(auctionobjs);
                                rcv_buynow.setAdapter(myAdapter);
                            } else {
                                // A later page only appended rows, and notifyDataSetChanged
                                // rebinds the whole list.
                                myAdapter.notifyDataSetChanged();
                            }
                            spage++;
                        } else {
                            // The branch condition already guarantees topsize == 0, so only spage
                            // == 1 decides whether the empty state is shown.
                            if (spage == 1 && topsize == 0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                searchFilters.clear();
                                if (search_list != null) {
                                    search_list.setAdapter(null);
                                }
                                rcv_buynow.setVisibility(View.GONE);
                            }
                            // After an empty page, loading stays true, so the scroll listener
                            // stops asking for pages until the next explicit load.
                            loading = true;
                        }
                    } else if (status==5) {
                        if (spage == 1) {
                            lay_noresult.setVisibility(View.VISIBLE);
                            searchFilters.clear();
                            if (search_list != null) {
                                search_list.setAdapter(null);
                            }
                            rcv_buynow.setVisibility(View.GONE);
                        } else{
                            Toast.makeText(act_context, "" + jobj.getString("details"), Toast.LENGTH_SHORT).show();
                            myAdapter.notifyDataSetChanged();
                            scrollFlag = true;
                        }
                        if (refresh_flag) {
                            refreshView.setRefreshing(false);
                        }
                    } else {
                        if (refresh_flag) {
                            refreshView.setRefreshing(false);
                        }
                        apiStatusRes(act_context, status, jobj);
                    }
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String failureResult) {
                loading = false;
                if(spage>1){
                    pbr.setVisibility(ProgressBar.GONE);
                }
                if (refresh_flag) {
                    refreshView.setRefreshing(false);
                }
                apiFailure(act_context, failureResult);
            }
        });
    }
    /**
     * Re-fetches a single auction and writes it back at its row, found again by auction id when the
     * answer comes (pos is where it was; rows above it may have gone since). A row that has gone is
     * left alone: set and remove at -1 throw, and the catch below takes it.
     * An empty auction_list means the auction has left Click to Buy, and its row is removed.
     */
    public void updateAuction(String auction_id,String event_id,int pos,String filtersflag){
        first_time2 = true;
        // The list is shown before the reply arrives, because a single-row refresh can only run
        // against an existing list.
        rcv_buynow.setVisibility(View.VISIBLE);
        lay_noresult.setVisibility(View.GONE);
        Map<String, String> postparams = new HashMap<>();
        postparams.put("action", "loadallauctions_ctob");
        postparams.put("app_type", "cteauctions");
        postparams.put("trade_in_auction", "y");
        // The clicktobuy, action_type refresh, auction_event_id and auction_id parameters ask for
        // the one auction instead of a page. event_id is empty when the change callback makes the
        // call.
        postparams.put("clicktobuy", "y");
        postparams.put("app_latitude", "" + Pref.getIn().getLatitude());
        postparams.put("app_longitude", "" + Pref.getIn().getLongitude());
        postparams.put("action_type", "refresh");
        postparams.put("auction_event_id", event_id);
        postparams.put("auction_id", auction_id);
        if (!FR_Active.filterData.equals("")){
            postparams.put("filters", "" + FR_Active.filterData);
        }
        RetrofitClient.getInstance().doBackProcess(act_context, postparams, "", new APIResponse() {
            @Override
            public void onSuccess(String watchResponse) {
                // The row is found at reply time, and when an id appears twice the later row wins.
                int row = -1;
                for (int i = 0; i < auctionobjs.size(); i++) {
                    if (auctionobjs.get(i).getAuction_id().equals(auction_id)) {
                        row = i;
                    }
                }
                try {
                    JSONObject jobj = new JSONObject(watchResponse);
                    int status = jobj.getInt("status");
                    if(status==1){
                        JSONObject jsonobj = jobj.getJSONObject("fields");
                        // The counts are refreshed in the same way as for a page load.
                        live_count = jobj.getInt("live_count");
                        watch_count = jobj.getInt("watchlist_count");
                        buy_count = jobj.getInt("ctob_count");
                        tabCounts.tabCount(live_count, watch_count, buy_count);
                        JSONArray productArray = jsonobj.getJSONArray("auction_list");
                        int topsize = productArray.length();
                        if (topsize > 0) {
                            // Only the first element of auction_list is used, and it replaces the
                            // row in place.
                            JSONObject childobj = productArray.getJSONObject(0);
                            managedate = new Gson().fromJson(childobj.toString(), BidNowAuctionsObject.class);
                            auctionobjs.set(row, managedate);
                            myAdapter.notifyDataSetChanged();
                            // The suggestion list is rebuilt from this reply in the same way as
                            // for page 1.
                            Pref.getIn().setFirebase_uid_ctob(jsonobj.getString("firebase_uid_ctob"));
                            JSONArray jsonArray = jsonobj.getJSONArray("auction_filter_list");
                            searchFilters.clear();
                            search_list.setAdapter(null);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                Auctions_Filter contacts = gson.fromJson(jsonArray.get(j).toString(), Auctions_Filter.class);
                                searchFilters.add(contacts.getTitle());
                            }
                            mHighlightArrayAdapter = new HighlightArrayAdapter(act_context, R.layout.auctions_search_item, R.id.product_name, searchFilters);
                            search_list.setAdapter(mHighlightArrayAdapter);
                            // menuItem is the search item from onCreateMenu; the refresh makes it
                            // visible again.
                            menuItem.setVisible(true);
                        } else {
                            // An empty auction_list clears the suggestions, shows the toast and
                            // removes the row.
                            searchFilters.clear();
                            search_list.setAdapter(null);
                            Toast.makeText(act_context, "This Vehicle is removed from Click to Buy.", Toast.LENGTH_SHORT).show();
                            auctionobjs.remove(row);
                            if (auctionobjs.size() == 0) {
                                // An emptied list also stops scroll paging.
                                scrollFlag = true;
                            }
                            myAdapter.notifyItemRemoved(row);
                            if (auctionobjs.size() == 0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                searchFilters.clear();
                                if (search_list != null) {
                                    search_list.setAdapter(null);
                                }
                                rcv_buynow.setVisibility(View.GONE);
                            }
                        }
                    }
                    else{
                        apiStatusRes(act_context, status, jobj);
                    }
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String failureResult) {
                apiFailure(act_context, failureResult);
            }
        });
    }
    private Menu menu;
    /**
     * Registers the search menu with the activity. Because it is tied to getViewLifecycleOwner, it
     * appears only while the view is RESUMED and is removed when the view is destroyed.
     */
    public void mySearchMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing the menu first leaves only the items from menu_auction_search.
                menu.clear();
                menuInflater.inflate(R.menu.menu_auction_search, menu);
                menuItem = menu.findItem(R.id.action_search);
                // Clicking the item only records an analytics event.
                menuItem.setOnMenuItemClickListener(menuItem -> {AppConstants.eventTrack(act_context,"Auctions","Auctions|Click To Buy|Search");
                    return true;
                });
                // The edit field, its container and the clear button all live inside the item's
                // action view, so they exist only after onCreateMenu has run; onResume checks
                // searchEditText for this reason.
                searchEditText = menuItem.getActionView().findViewById(R.id.edittext);
                menuView = menuItem.getActionView().findViewById(R.id.menu_view);
                clear = menuItem.getActionView().findViewById(R.id.clear);
                // The clear button resets the filter and the text, hides the suggestions and the
                // keyboard, and collapses the action view, which then runs
                // onMenuItemActionCollapse.
                clear.setOnClickListener(view -> {
                    if (mHighlightArrayAdapter != null) {
                        mHighlightArrayAdapter.getFilter().filter("");
                    }
                    searchEditText.setText("");
                    search_list.setVisibility(View.GONE);
                    hideKeyboard();
                    menuItem.collapseActionView();
                });
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // While the box holds text, the suggestions are filtered by it and the
                        // clear button is shown. Empty text removes the filter and hides the
                        // button. The filter is skipped until a response has built
                        // mHighlightArrayAdapter.
                        if (s.length() != 0) {
                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_search_edit, 0, 0, 0);
                            if(mHighlightArrayAdapter!=null){
                                mHighlightArrayAdapter.getFilter().filter(s);
                            }
                            clear.setVisibility(View.VISIBLE);
                        } else {
                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_search_edit, 0, 0, 0);
                            if(mHighlightArrayAdapter!=null) {
                                mHighlightArrayAdapter.getFilter().filter("");
                            }
                            clear.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        searchEditText.requestFocus();
                        if (searchEditText.requestFocus()) {
                            InputMethodManager inputMgr = (InputMethodManager) act_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMgr != null) {
                                inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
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
                                InputMethodManager inputMgr = (InputMethodManager) act_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                            }
                            if (mHighlightArrayAdapter != null) {
                                mHighlightArrayAdapter.getFilter().filter("");
                            }
                            searchEditText.setText("");
                            AppConstants.eventTrack(act_context, "Auctions", "Auctions|Click To Buy|Search|Close");
                            if (serach_flag) {
                                // The Handler belongs to the thread running the callback, the UI
                                // thread here, so the reload runs there 300 ms after the collapse.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        spage = 1;
                                        // The "Menu" flag makes GetAuctionsData clear serach_flag,
                                        // so a later collapse does not reload again.
                                        GetAuctionsData("", "", "Menu", false);
                                    }
                                },300);
                            }
                            // The suggestion list is hidden whether or not a reload was scheduled.
                            search_list.setVisibility(View.GONE);
                        }catch (Exception e ){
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
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }
    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideKeyboard(){
        View view = act_context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchEditText != null){
            search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    serach_flag=true;
                    // Clearing the rows first means that only the search reply fills the list.
                    auctionobjs.clear();
                    String auctionId= search_list.getItemAtPosition(i).toString();
                    searchEditText.setText(auctionId);
                    AppConstants.eventTrack(act_context,"Auctions","Auctions|Click To Buy|Search|Search List");
                    String[] id=auctionId.trim().split("-");
                    search_list.setVisibility(View.GONE);
                    spage=1;
                    GetAuctionsData("", id[id.length-1], "Search",false);
                }
            });
        }
    }

    /**
     * Returns false and shows a long toast when offline, so callers simply skip their action.
     */
    public boolean netCheck(){
        boolean flag=true;
        if (!isConnectingToInternet()) {
            flag=false;
            Toast.makeText(act_context,"Please check your internet connectivity and try again!",
                    Toast.LENGTH_LONG).show();
        }
        return flag;
    }
    /**
     * True as soon as any network reported by the ConnectivityManager is in the CONNECTED state;
     * false when there is no manager, no network info, or no connected network.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) act_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * A static holder, so it keeps no reference to the fragment. Its fields are the views of one
     * recycler_item_buy_now row, looked up once when the holder is created.
     */
    private static class CasesHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tv_title, tv_amount, tv_year, tv_reg_no, tv_kms, tv_fuel, offer_desired_quote,img_camara_cnt;
        AppCompatButton btn_buy, btn_bought;
        AppCompatImageView img_car;
        CardView myCardView;
        public CasesHolder(View view)  {
            super(view);
            myCardView=view.findViewById(R.id.myCardView);
            tv_title=view.findViewById(R.id.tv_title);
            tv_amount=view.findViewById(R.id.tv_amount);
            tv_year=view.findViewById(R.id.tv_year);
            tv_reg_no=view.findViewById(R.id.tv_reg_no);
            tv_kms=view.findViewById(R.id.tv_kms);
            tv_fuel=view.findViewById(R.id.tv_fuel);
            offer_desired_quote=view.findViewById(R.id.offer_desired_quote);
            btn_buy=view.findViewById(R.id.btn_buy);
            btn_bought=view.findViewById(R.id.btn_bought);
            img_camara_cnt=view.findViewById(R.id.img_camara_cnt);
            img_car=view.findViewById(R.id.img_car);
        }
    }
    /**
     * A single launcher serves the quote and details screens. Each launch passes its own result
     * callback, which refreshes the returned auction.
     */
    BetterActivityResult<Intent, ActivityResult> fbLauncher;
    /**
     * The elapsedRealtime of the last buy tap that was accepted. It is shared by all rows.
     */
    private long mLastClickTime = 0;
    /**
     * Binds row position from data1 into holder and installs the click handlers. The handlers read
     * the holder's position again when tapped, because a row can move after it is bound.
     */
    public void SetData(final CasesHolder holder, final int position, final ArrayList<BidNowAuctionsObject> data1){
        holder.tv_title.setText(data1.get(position).getAuction_title());
        holder.tv_kms.setText(data1.get(position).getAuction_odometer());
        holder.tv_year.setText(data1.get(position).getAuction_mfg_date());
        holder.tv_reg_no.setText(data1.get(position).getAuction_regno());
        holder.tv_fuel.setText(data1.get(position).getAuction_fuel());
        holder.img_camara_cnt.setText(String.format("%s", data1.get(position).getAuction_images_count()));
        // The reserve price is shown through rupeeFormat, so "150000" is displayed as "₹
        // 1,50,000".
        holder.tv_amount.setText(rupeeFormat(data1.get(position).getAuction_reserve_price()));
        holder.btn_buy.setText(data1.get(position).getButton_text());
        holder.btn_bought.setText(data1.get(position).getButton_text());
        // Glide is tied to this fragment's lifecycle, and the placeholder shows until the first
        // image loads, or in its place if no image can be loaded.
        Glide.with(this)
                .load(data1.get(position).getAuction_first_image())
                .apply(new RequestOptions().placeholder(R.drawable.no_image_gallery))
                .into(holder.img_car);
        // The buy button and quote link appear only when show_bidnow is "y" and the button text
        // contains "BUY". Every other row shows the bought button with the same text instead.
        if(data1.get(position).getShow_bidnow().equals("y")) {
            if (data1.get(position).getButton_text().contains("BUY")) {
                holder.btn_buy.setVisibility(View.VISIBLE);
                holder.btn_bought.setVisibility(View.GONE);
                holder.offer_desired_quote.setVisibility(View.VISIBLE);
                // A your_bid of "0" means no quote has been made, so the link invites one.
                // Otherwise it shows the amount, for example "₹ 1,50,000 | Revise Quote".
                if (!data1.get(position).getYour_bid().equals("0")) {
                    holder.offer_desired_quote.setText(String.format("%s | Revise Quote", rupeeFormat(data1.get(position).getYour_bid())));
                } else {
                    holder.offer_desired_quote.setText("Offer Desired Quote");
                }
            } else {
                holder.btn_buy.setVisibility(View.GONE);
                holder.btn_bought.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the link's space in the layout, so rows without it keep the same
                // height.
                holder.offer_desired_quote.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.btn_buy.setVisibility(View.GONE);
            holder.btn_bought.setVisibility(View.VISIBLE);
            holder.offer_desired_quote.setVisibility(View.INVISIBLE);
        }

        holder.offer_desired_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag makes the change and removal callbacks skip their rows until
                // the quote screen returns.
                firebaseFlag = true;
                AppConstants.eventTrack(act_context,"Auctions","Auctions|Click to Buy|Offer Desired Quote");
                bidnow_position = holder.getAdapterPosition();
                Intent desired_quote = new Intent(act_context, DesiredQuote.class);
                // The auction and event ids are read at the holder's current position, not at the
                // position passed when the row was bound.
                desired_quote.putExtra("auction_id", data1.get(bidnow_position).getAuction_id());
                desired_quote.putExtra("auction_event_id", data1.get(bidnow_position).getAuction_event_id());
                desired_quote.putExtra("from_screen", "buynow");
                desired_quote.putExtra("buynow_position", bidnow_position);
                bidnow_position = holder.getAbsoluteAdapterPosition();
                fbLauncher.launch(desired_quote, result -> {
                    // The flag is cleared for every result. Only RESULT_OK with data refreshes the
                    // row, through updateAuction, which finds it again by auction id; a missing
                    // buynow_position defaults to 0.
                    firebaseFlag = false;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String auction_id = data.getStringExtra("auction_id");
                            String event_id = data.getStringExtra("auction_event_id");
                            updateAuction(auction_id, event_id, data.getIntExtra("buynow_position", 0),"bidrequest");
                        }
                    }
                });

            }
        });
        holder.myCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the tap only shows the connectivity toast and no screen opens.
                if (netCheck()) {
                    firebaseFlag = true;
                    AppConstants.eventTrack(act_context,"Auctions","Auctions|Click to Buy|Details");
                    bidnow_position = holder.getAbsoluteAdapterPosition();
                    Intent auction_details = new Intent(act_context, BuyNowAuctionDetailsPage.class);
                    auction_details.putExtra("auction_id", data1.get(bidnow_position).getAuction_id());
                    auction_details.putExtra("auction_event_id", data1.get(bidnow_position).getAuction_event_id());
                    auction_details.putExtra("from_screen", "buynow");
                    auction_details.putExtra("buynow_position", bidnow_position);
                    auction_details.putExtras(auction_details);
                    fbLauncher.launch(auction_details, result -> {
                        // The details result is handled the same way as the quote result: the flag
                        // is cleared, and RESULT_OK with data refreshes the row by its auction id.
                        firebaseFlag = false;
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                String auction_id = data.getStringExtra("auction_id");
                                String event_id = data.getStringExtra("auction_event_id");
                                updateAuction(auction_id, event_id, data.getIntExtra("buynow_position", 0),"bidrequest");
                            }
                        }
                    });
                    // Plays the slide animation for the details screen that was just started.
                    act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                }
            }
        });
        holder.btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap within 1000 ms of the last accepted one; for example, with one
                // accepted at 5000 ms, a tap at 5600 is dropped and one at 6100 is taken.
                // elapsedRealtime is not affected by changes to the wall clock.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (netCheck()) {
                    // show_bidnow is checked again at tap time, on the row's place then, so a row
                    // that has since changed or moved does not open the confirmation.
                    if (data1.get(holder.getAbsoluteAdapterPosition()).getShow_bidnow().equals("y")) {
                        firebaseFlag = true;
                        AppConstants.eventTrack(act_context,"Auctions","Auctions|Click TO Buy|Buy Now");
                        // The row object and the position at tap time go to the confirmation
                        // dialog, and the firebaseFlag set just above stays on until the dialog is
                        // closed or the purchase request ends.
                        alertMessageDialogConfirm(data1.get(holder.getAbsoluteAdapterPosition()), holder.getAbsoluteAdapterPosition());
                    }
                }
            }
        });
    }

    /**
     * Shows the purchase confirmation with the title and the formatted reserve price. The dialog
     * cannot be cancelled, so only the confirm and close controls end it.
     */
    public void alertMessageDialogConfirm(BidNowAuctionsObject data1, int position) {
        Dialog myDialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_buynow_confirmation);
        myDialog.setCancelable(false);
        AppCompatTextView tv_title = myDialog.findViewById(R.id.alert_mvv_title);
        tv_title.setText(data1.getAuction_title());
        AppCompatTextView tv_amount = myDialog.findViewById(R.id.tv_buy_amount);
        AppCompatImageView imgbtn = myDialog.findViewById(R.id.img_close_popup);
        tv_amount.setText(rupeeFormat(data1.getAuction_reserve_price()));
        AppCompatButton btn_confirm = myDialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, confirm leaves the dialog open; online, it is dismissed before the
                // purchase request is sent.
                if (netCheck()) {
                    myDialog.dismiss();
                    AppConstants.eventTrack(act_context,"Auctions","Auctions|Click TO Buy|Buy Now|Confirm");
                    BidNowApi(data1, position);
                }
            }
        });
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.eventTrack(act_context,"Auctions","Auctions|Click TO Buy|Buy Now|Close");
                // Closing without buying clears the flag that the buy tap set.
                firebaseFlag = false;
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Sends the purchase at the auction's reserve price. The reply's single auction replaces the
     * row at position, and an empty reply removes the row.
     */
    public void BidNowApi(BidNowAuctionsObject data1, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "auctions_bidnow");
        params.put("bid_amount", data1.getAuction_reserve_price());
        params.put("event_id", data1.getAuction_event_id());
        // Both event_id and auction_event_id carry the auction's event id.
        params.put("auction_event_id", data1.getAuction_event_id());
        params.put("app_latitude", Pref.getIn().getLatitude());
        params.put("app_longitude", Pref.getIn().getLongitude());
        params.put("auction_id", data1.getAuction_id());

        params.put("clicktobuy", "y");
        params.put("app_type", "cteauctions");
        params.put("trade_in_auction", "y");
        RetrofitClient.getInstance().doBackProcess(act_context, params, "", new APIResponse() {
            @Override
            public void onSuccess(String bidNowResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(bidNowResponse);
                    int status = jsonObject.getInt("status");
                    if (status==1){
                        JSONObject fieldsobj = jsonObject.getJSONObject("fields");
                        JSONArray jsonArray = fieldsobj.getJSONArray("auction_list");
                        if(jsonArray.length()>0){
                            // The reply's first auction is parsed into managedate for the row
                            // before the outcome message is chosen.
                            managedate = new Gson().fromJson(jsonArray.getJSONObject(0).toString(), BidNowAuctionsObject.class);
                            JSONObject childbj = jsonArray.getJSONObject(0);
                            // bid_placed "y" shows the winning message. Otherwise a non-empty
                            // auction_alert is shown as an alert, and with no alert the winning
                            // message is shown.
                            if(childbj.getString("bid_placed").equals("y")){
                                alertMessageBidDone(childbj.getString("auction_winningmessage"));
                            }else{
                                if(childbj.getString("auction_alert").length()!=0){
                                    alertMessage(act_context,"Alert!", childbj.getString("auction_alert"));
                                }else{
                                    alertMessageBidDone(childbj.getString("auction_winningmessage"));
                                }
                            }
                            // position is the row index taken when the confirmation opened, and
                            // the row there is replaced with the fresh auction.
                            auctionobjs.set(position,managedate);
                            myAdapter.notifyDataSetChanged();
                        }
                        else{
                            // An empty auction_list means the auction is closed: the row is
                            // removed, and when it was the last one paging stops and the empty
                            // state is shown.
                            Toast.makeText(act_context, "Auction Closed", Toast.LENGTH_SHORT).show();
                            auctionobjs.remove(position);
                            if (auctionobjs.size() == 0) {
                                scrollFlag = true;
                            }
                            myAdapter.notifyItemRemoved(position);
                            if (auctionobjs.size() == 0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                if (search_list != null) {
                                    search_list.setAdapter(null);
                                }
                                rcv_buynow.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if(status==5){
                        // Status 5 shows the server's details text as an alert and leaves the row
                        // unchanged.
                        alertMessage(act_context, "Alert..!", jsonObject.getString("details"));
                    }else{
                        apiStatusRes(act_context, status, jsonObject);
                    }
                    // After any status branch the flag is cleared, which lets the change callbacks
                    // act on rows again.
                    firebaseFlag = false;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String failureResult) {
                firebaseFlag = false;
                apiFailure(act_context, failureResult);
            }
        });
    }

    /**
     * Shows the purchase result as HTML in a popup. It closes by button, back key or outside
     * touch, and each way records its own analytics event.
     */
    public void alertMessageBidDone(String auction_alert) {
        Dialog myDialog = new Dialog(act_context, R.style.ThemeDialogCustom_bid);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.velralin_bidding_popup);
        AppCompatTextView txt_bid_text = myDialog.findViewById(R.id.txt_bid_text);
        txt_bid_text.setText(Html.fromHtml(auction_alert));
        AppCompatButton btn_showactivecars = myDialog.findViewById(R.id.btn_showactivecars);
        btn_showactivecars.setText("Show Click To Buy Cars");
        // The dismiss listener runs after every dismissal, so the outside-touch event is also
        // recorded when the button or back key closed the dialog.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppConstants.eventTrack(act_context,"Auctions","Auctions|Touch on outside");
                // By the time the listener runs the dialog is no longer showing, so this check
                // skips a second dismiss.
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
        btn_showactivecars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.eventTrack(act_context,"Auctions","Auctions|Show Click To Buy Cars");
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
        // Returning true consumes every key event sent to the dialog, and only the back key also
        // dismisses it.
        myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppConstants.eventTrack(act_context,"Auctions","Auctions|Back");
                    if (myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
                return true;
            }
        });
        // A touch outside the dialog dismisses it, which runs the dismiss listener above.
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
    }

    // Formats an amount with Indian digit grouping, e.g. "1234567" -> "₹ 12,34,567".
    public static String rupeeFormat(String value){
        // Strips commas and the rupee prefix, so already formatted text such as "₹ 25,000" is
        // reformatted from the plain "25000".
        value=value.replace(",","");
        value=value.replace("₹ ","");
        value=value.replace("₹","");

        // The last digit is held back so that the remaining digits group in twos, leaving the
        // final three digits together. After stripping, an empty value makes charAt(-1) throw
        // StringIndexOutOfBoundsException.
        char lastDigit = value.charAt(value.length()-1);
        value= value.substring(0, value.length()-1);

        StringBuilder str = new StringBuilder(value);
        int count = 0;
        // Walking from the right, a comma is inserted before every second digit, but never at
        // index 0. For "2500", i = 2 gives "25,00", and i = 0 is skipped. Inserting at i does not
        // move any character left of i, so later inserts still land correctly.
        for (int i = value.length()-1; i >= 0; i--){
            count++;
            if (count % 2 == 0 && i > 0){
                str.insert(i, ",");
            }
        }

        // For "25000" this gives "₹ 25,00" plus "0", which is "₹ 25,000".
        return  "₹ " + str + lastDigit ;
    }

    /**
     * Status 3 shows details as the title and a validation description as the message. Statuses 8,
     * 12 and all others show the details text under "Alert..!". A missing key is printed and no
     * dialog is shown.
     */
    public void apiStatusRes(Activity act_context,int status,JSONObject jobj){
        if(status==3){
            try{
                String details=jobj.getString("details");
                String validationErrors="";
                JSONObject obj2= jobj.getJSONObject("validationErrors");
                JSONArray validation=obj2.getJSONArray("validationerror");
                // Each loop pass overwrites validationErrors, so only the last description is
                // shown; with an empty array the message is the empty string.
                for(int i=0; i<validation.length();i++)
                {
                    JSONObject obj3= validation.getJSONObject(i);
                    validationErrors=obj3.getString("description");
                }
                alertMessage(act_context,details,validationErrors);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(status==8) {
            try {
                alertMessage(act_context,"Alert..!",jobj.getString("details"));
            } catch (Exception e) {
                e.printStackTrace(); }
        }else if(status==12) {
            try {
                alertMessage(act_context,"Alert..!",jobj.getString("details"));
            } catch (Exception e) {
                e.printStackTrace(); }
        }else{
            try {
                alertMessage(act_context,"Alert..!",jobj.getString("details"));
            } catch (Exception e) {
                e.printStackTrace(); }
        }
    }

    /**
     * Shows a titled message with close and OK controls that both dismiss the dialog, sized to a
     * fixed share of the screen.
     */
    public void alertMessage(Activity act_context, String detail, String validationErr){
        final Dialog myDialog = new Dialog(act_context,R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.custom_alert_dialogue);
        TextView alert_title = myDialog.findViewById(R.id.alert_title);
        TextView msg = myDialog.findViewById(R.id.alert_text);
        alert_title.setText(detail);
        msg.setText(validationErr);
        myDialog.findViewById(R.id.img_close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        View btn_ok = myDialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        DisplayMetrics metrics = act_context.getResources().getDisplayMetrics();
        int width1 = metrics.widthPixels;
        int height1 = metrics.heightPixels;
        // The window takes six sevenths of the width and four fifths of the height; on a 1080 x
        // 2340 screen that is 925 x 1872 pixels, with integer division dropping the fraction.
        myDialog.getWindow().setLayout((6 * width1)/7, (4 * height1)/5);

        myDialog.show();
    }

    public void apiFailure(Activity act_context,String failureResult){
        // An empty failure text is replaced by a generic connection message; any other text is
        // shown as it is.
        if(failureResult.equals("")){
            try {
                alertMessage(act_context, "Oops..!", "Connection failed, please try again");
            } catch (Exception e) {
                e.printStackTrace(); }
        }else{
            try {
                alertMessage(act_context, "Oops..!", failureResult);
            } catch (Exception e) {
                e.printStackTrace(); }
        }
    }

    /**
     * Renders the list it is given. Because that is auctionobjs itself, the fragment changes rows
     * directly and then calls the notify methods.
     */
    private class BuyNowAdapter extends RecyclerView.Adapter<CasesHolder> {
        ArrayList<BidNowAuctionsObject> data;
        private BuyNowAdapter(ArrayList<BidNowAuctionsObject> data) {
            this.data=data;
            // Records the display metrics into the fragment's fields each time an adapter is
            // built.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            FR_BuyNow.this.metrics=metrics;
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        @NotNull
        @Override
        public CasesHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            // Uses the fragment's own layout inflater, so rows are inflated with the fragment's
            // context.
            LayoutInflater inflater = getLayoutInflater();
            return new CasesHolder(inflater.inflate(R.layout.recycler_item_buy_now, parent, false));
        }
        @Override
        public void onBindViewHolder(@NotNull CasesHolder holder, int position)  {
            // Binding is delegated to SetData, which also installs the row's click handlers.
            SetData(holder, position, data);
        }
        @Override
        public int getItemCount() {
            return data.size();
        }
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    // Spells out a number of up to nine digits using Indian units (Crore, Lakhs, Thousand, Hundred).
    public static String NumberToWordConverter(String nNumber){
        // The string length selects the branch; each branch expects only digits. A length of 0 or
        // more than 9 returns "".
        int nNumericCount = nNumber.length();
        // The table holds value and word pairs, with digit d at index 2(d - 1). Index i + 1 gives
        // its word and i + 37 the tens word; for "4", i is 6 and aryNumbers[43] is "Forty". The
        // search loops stop at index 40 or 38, which covers every single digit and "10" to "19".
        String aryNumbers[]={"1","One","2","Two","3","Three","4","Four","5","Five","6","Six","7","Seven","8","Eight",
                "9","Nine","10","Ten","11","Eleven","12","Twelve","13","Thirteen","14","Fourteen","15","Fifteen",
                "16","Sixteen","17","Seventeen","18","Eighteen","19","Nineteen","20","Twenty","30","Thirty"
                ,"40","Forty","50","Fifty","60","Sixty","70","Seventy","80","Eighty","90","Ninety","100","Hundred"};

        String strWords="";
        // Nine digits split as two crore digits, two lakh digits, two thousand digits, one
        // hundreds digit and two final digits.
        if(nNumericCount==9){
            String nFirst = nNumber.substring(0, 1);
            String nSecond = nNumber.substring(1, 2);
            String nThird = nNumber.substring(2, 3);
            String nFourth = nNumber.substring(3, 4);
            String nFifth = nNumber.substring(4, 5);
            String nSixth = nNumber.substring(5, 6);
            String nSeventh = nNumber.substring(6, 7);
            String nEighth = nNumber.substring(7, 8);
            String nNineth = nNumber.substring(8, 9);

            String nFirstGrp = nNumber.substring(0, 2);
            String nSecondGrp= nNumber.substring(2, 4);
            String nThirdGrp= nNumber.substring(4, 6);
            String nForthGrp= nNumber.substring(7, 9);

            if(!nFirstGrp.equals("00")){
                // A group starting with 1 is a teen and is looked up whole; "15" at index 28
                // yields "Fifteen", giving "Fifteen Crore ".
                if(nFirst.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nFirstGrp)){
                            strWords= strWords+aryNumbers[i+1]+" Crore ";
                        }
                    }
                }else{
                    // Otherwise the first digit gives the tens word and the second its unit; for
                    // "25", this gives "Twenty Five Crore ". A zero unit just adds "Crore ".
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nFirst)){
                            strWords= aryNumbers[i+37]+" ";
                        }
                    }
                    if(nSecond.equals("0")){
                        strWords= strWords+"Crore ";
                    }else{
                        for(int i=0;i<=40;i++){
                            if(aryNumbers[i].equals(nSecond)){
                                strWords= strWords+aryNumbers[i+1]+" Crore ";
                            }
                        }
                    }
                }
            }
            if(!nSecondGrp.equals("00")){
                if(nThird.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nSecondGrp)){
                            strWords= strWords+aryNumbers[i+1]+" Lakhs ";
                        }
                    }
                }else{
                    for(int i=0;i<=38;i++){
                        if(aryNumbers[i].equals(nThird)){
                            strWords= strWords+aryNumbers[i+37]+" ";
                        }
                    }
                    if(nFourth.equals("0")){
                        strWords= strWords+"Lakhs ";
                    }else {
                        for(int i=0;i<=38;i++){
                            if(aryNumbers[i].equals(nFourth)){
                                strWords= strWords+aryNumbers[i+1]+" Lakhs ";
                            }
                        }
                    }

                }

            }

            if(!nThirdGrp.equals("00")){

                if(nFifth.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nThirdGrp)){
                            strWords= strWords+aryNumbers[i+1]+" Thousand ";
                        }
                    }
                }else{

                    for(int i=0;i<=38;i++){
                        if(aryNumbers[i].equals(nFifth)){
                            strWords= strWords+aryNumbers[i+37]+" ";
                        }

                    }

                    if(!nSixth.equals("0")){
                        for(int i=0;i<=38;i++){
                            if(aryNumbers[i].equals(nSixth)){
                                strWords= strWords+aryNumbers[i+1]+" Thousand ";
                            }
                        }
                    }else{
                        strWords= strWords+"Thousand ";
                    }
                }
            }

            // The hundreds digit is looked up on its own; "0" matches no entry, so nothing is
            // added for it.
            for(int i=0;i<=40;i++){
                if(aryNumbers[i].equals(nSeventh)){
                    strWords= strWords+aryNumbers[i+1]+" Hundred ";
                }
            }

            // The final two digits get no trailing word or space, and "00" adds nothing.
            if(!nForthGrp.equals("00")){

                if(nEighth.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nForthGrp)){
                            strWords= strWords+aryNumbers[i+1];
                        }
                    }
                }else{
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nEighth)){
                            strWords= strWords+aryNumbers[i+37];
                        }
                    }

                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nNineth)){
                            strWords= strWords+" "+aryNumbers[i+1];
                        }
                    }
                }
            }
        }
        else if(nNumericCount==8){
            String nFirst = nNumber.substring(0, 1);
            String nSecond = nNumber.substring(1, 2);
            String nThird = nNumber.substring(2, 3);
            String nFourth = nNumber.substring(3, 4);
            String nFifth = nNumber.substring(4, 5);
            String nSixth = nNumber.substring(5, 6);
            String nSeventh = nNumber.substring(6, 7);
            String nEighth = nNumber.substring(7, 8);

            String nSecondGrp= nNumber.substring(1, 3);
            String nThirdGrp= nNumber.substring(3, 5);
            String nForthGrp= nNumber.substring(6, 8);

            if(!nFirst.equals("0")){
                strWords="";
                for(int i=0;i<=40;i++){
                    if(aryNumbers[i].equals(nFirst)){
                        strWords= strWords+aryNumbers[i+1]+" Crore ";
                    }
                }
            }

            if(!nSecondGrp.equals("00")){
                if(nSecond.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nSecondGrp)){
                            strWords= strWords+aryNumbers[i+1]+" Lakhs ";
                        }
                    }
                }else{
                    for(int i=0;i<=38;i++){
                        if(aryNumbers[i].equals(nSecond)){
                            strWords= strWords+aryNumbers[i+37]+" ";
                        }
                    }

                    if(!nThird.equals("0")){
                        for(int i=0;i<=38;i++){
                            if(aryNumbers[i].equals(nThird)){
                                strWords= strWords+aryNumbers[i+1]+" Lakhs ";
                            }
                        }
                    }else{
                        strWords= strWords+"Lakhs ";
                    }
                }

            }

            if(!nThirdGrp.equals("00")){
                if(nFourth.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nThirdGrp)){
                            strWords= strWords+aryNumbers[i+1]+" Thousand ";
                        }
                    }
                }else{
                    for(int i=0;i<=38;i++){
                        if(aryNumbers[i].equals(nFourth)){
                            strWords= strWords+aryNumbers[i+37]+" ";
                        }
                    }

                    if(nFifth.equals("0")){
                        strWords= strWords+"Thousand ";
                    }else{
                        for(int i=0;i<=38;i++){
                            if(aryNumbers[i].equals(nFifth)){
                                strWords= strWords+aryNumbers[i+1]+" Thousand ";
                            }
                        }
                    }
                }
            }
            for(int i=0;i<=40;i++){
                if(aryNumbers[i].equals(nSixth)){
                    strWords= strWords+aryNumbers[i+1]+" Hundred ";
                }
            }
            if(!nForthGrp.equals("00")){

                if(nSeventh.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nForthGrp)){
                            strWords= strWords+aryNumbers[i+1];
                        }
                    }
                }else{
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nSeventh)){
                            strWords= strWords+aryNumbers[i+37];
                        }
                    }

                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nEighth)){
                            strWords= strWords+" "+aryNumbers[i+1];
                        }
                    }
                }
            }


        }
        else if(nNumericCount==7){
            String nFirst = nNumber.substring(0, 1);
            String nSecond = nNumber.substring(1, 2);
            String nThird = nNumber.substring(2, 3);
            String nFourth = nNumber.substring(3, 4);
            String nFifth = nNumber.substring(4, 5);
            String nSixth = nNumber.substring(5, 6);
            String nSeventh = nNumber.substring(6, 7);

            String nFirstGrp = nNumber.substring(0, 2);
            String nSecondrGrp= nNumber.substring(2, 4);
            String nThirdGrp= nNumber.substring(5, 7);

            if(!nFirstGrp.equals("00")){
                if(nFirst.equals("1")){
                    strWords="";
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nFirstGrp)){
                            strWords= strWords+aryNumbers[i+1]+" Lakhs ";
                        }
                    }
                }else{

                    strWords="";
                    for(int i=0;i<=38;i++){
                        if(aryNumbers[i].equals(nFirst)){
                            strWords= strWords+aryNumbers[i+37]+" ";
                        }
                    }

                    if(nSecond.equals("0")){
                        strWords= strWords+"Lakhs ";
                    }else{
                        for(int i=0;i<=38;i++){
                            if(aryNumbers[i].equals(nSecond)){
                                strWords= strWords+aryNumbers[i+1]+" Lakhs ";
                            }
                        }
                    }
                }
            }

            if(!nSecondrGrp.equals("00")){
                if(nThird.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nSecondrGrp)){
                            strWords= strWords+aryNumbers[i+1]+" Thousand ";
                        }
                    }
                }else{
                    for(int i=0;i<=38;i++){
                        if(aryNumbers[i].equals(nThird)){
                            strWords= strWords+aryNumbers[i+37]+" ";
                        }
                    }
                    if(nFourth.equals("0")){
                        strWords= strWords+"Thousand ";
                    }else{
                        for(int i=0;i<=38;i++){
                            if(aryNumbers[i].equals(nFourth)){
                                strWords= strWords+aryNumbers[i+1]+" Thousand ";
                            }
                        }
                    }
                }
            }
            for(int i=0;i<=40;i++){
                if(aryNumbers[i].equals(nFifth)){
                    strWords= strWords+aryNumbers[i+1]+" Hundred ";
                }
            }

            if(!nThirdGrp.equals("00")) {

                if (nSixth.equals("1")) {
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nThirdGrp)) {
                            strWords = strWords + aryNumbers[i + 1];
                        }
                    }
                } else {
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nSixth)) {
                            strWords = strWords + aryNumbers[i + 37];
                        }
                    }
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nSeventh)) {
                            strWords = strWords + " " + aryNumbers[i + 1];
                        }
                    }
                }
            }

        }

        else if(nNumericCount==6){

            String nFirst = nNumber.substring(0, 1);
            String nSecond = nNumber.substring(1, 2);
            String nThird = nNumber.substring(2, 3);
            String nFourth = nNumber.substring(3, 4);
            String nFifth = nNumber.substring(4, 5);
            String nSixth = nNumber.substring(5, 6);

            String nSecondGrp= nNumber.substring(1, 3);
            String nThirdGrp= nNumber.substring(4, 6);

            if(!nFirst.equals("0")){
                strWords="";
                for(int i=0;i<=40;i++){
                    if(aryNumbers[i].equals(nFirst)){
                        strWords= strWords+aryNumbers[i+1]+" Lakhs ";
                    }
                }
            }

            if(!nSecondGrp.equals("00")){
                if(nSecond.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nSecondGrp)){
                            strWords= strWords+aryNumbers[i+1]+" Thousand ";
                        }
                    }
                }else{
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nSecond)){
                            strWords= strWords+aryNumbers[i+37]+" ";
                        }
                    }
                    if(nThird.equals("0")){
                        strWords= strWords+"Thousand ";
                    }else{
                        for(int i=0;i<=38;i++){
                            if(aryNumbers[i].equals(nThird)){
                                strWords= strWords+aryNumbers[i+1]+" Thousand ";
                            }
                        }
                    }
                }
            }

            if(!nFourth.equals("0")){


                for(int i=0;i<=40;i++){
                    if(aryNumbers[i].equals(nFourth)){
                        strWords= strWords+aryNumbers[i+1]+" Hundred ";
                    }
                }
            }

            if(!nThirdGrp.equals("00")){
                if(nFifth.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nThirdGrp)){
                            strWords= strWords+aryNumbers[i+1];
                        }
                    }
                }else {
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nFifth)){
                            strWords= strWords+aryNumbers[i+37];
                        }
                    }

                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nSixth)){
                            strWords= strWords+" "+aryNumbers[i+1];
                        }
                    }
                }
            }

        }

        else if(nNumericCount==5){
            String nFirst = nNumber.substring(0, 1);
            String nSecond = nNumber.substring(1, 2);
            String nThird = nNumber.substring(2, 3);
            String nFourth = nNumber.substring(3, 4);
            String nFifth = nNumber.substring(4, 5);
            String nFirstGrp = nNumber.substring(0, 2);
            String nThirdrGrp= nNumber.substring(3, 5);
            if(!nFirstGrp.equals("00")){
                if(nFirst.equals("1")){
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nFirstGrp)){
                            strWords=aryNumbers[i+1]+" Thousand ";
                        }
                    }
                }else{
                    strWords="";
                    for(int i=0;i<=38;i++){
                        if(aryNumbers[i].equals(nFirst)){
                            strWords= strWords+aryNumbers[i+37]+" ";
                        }
                    }
                    if(nSecond.equals("0")){
                        strWords= strWords+"Thousand ";
                    }else{
                        for(int i=0;i<=38;i++){
                            if(aryNumbers[i].equals(nSecond)){
                                strWords= strWords+aryNumbers[i+1]+" Thousand ";
                            }
                        }
                    }
                }
            }
            for(int i=0;i<=40;i++){
                if(aryNumbers[i].equals(nThird)){
                    strWords= strWords+aryNumbers[i+1]+" Hundred ";
                }
            }
            if(!nThirdrGrp.equals("00")) {
                if (nFourth.equals("1")) {
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nThirdrGrp)) {
                            strWords = strWords + aryNumbers[i + 1];
                        }
                    }
                } else {
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nFourth)) {
                            strWords = strWords + aryNumbers[i + 37];
                        }
                    }
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nFifth)) {
                            strWords = strWords + " " + aryNumbers[i + 1];
                        }
                    }
                }
            }

        }

        else if(nNumericCount==4){
            String nFirst = nNumber.substring(0, 1);
            String nSecond = nNumber.substring(1, 2);
            String nThird = nNumber.substring(2, 3);
            String nFourth = nNumber.substring(3, 4);

            String nThirdrGrp= nNumber.substring(2, 4);

            if(!nFirst.equals("0")){
                strWords="";
                for(int i=0;i<=40;i++){
                    if(aryNumbers[i].equals(nFirst)){
                        strWords= strWords+aryNumbers[i+1]+" Thousand ";
                    }
                }
            }


            if(!nSecond.equals("0")){
                for(int i=0;i<=40;i++){
                    if(aryNumbers[i].equals(nSecond)){
                        strWords= strWords+aryNumbers[i+1]+" Hundred ";
                    }
                }
            }

            if(!nThirdrGrp.equals("00")) {
                if (nThird.equals("1")) {
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nThirdrGrp)) {
                            strWords = strWords + aryNumbers[i + 1];
                        }
                    }
                } else {
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nThird)) {
                            strWords = strWords + aryNumbers[i + 37];
                        }
                    }
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nFourth)) {
                            strWords = strWords + " " + aryNumbers[i + 1];
                        }
                    }
                }
            }

        }

        else if(nNumericCount==3){
            String nFirst = nNumber.substring(0, 1);
            String nSecond = nNumber.substring(1, 2);
            String nThird = nNumber.substring(2, 3);


            String nSecondGrp= nNumber.substring(1, 3);

            // "500" gives "Five Hundred " with a trailing space, because the "00" group adds
            // nothing.
            if(!nFirst.equals("0")){
                for(int i=0;i<=40;i++){
                    if(aryNumbers[i].equals(nFirst)){
                        strWords= aryNumbers[i+1]+" Hundred ";
                    }
                }
            }

            if(!nSecondGrp.equals("00")) {
                if (nSecond.equals("1")) {
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nSecondGrp)) {
                            strWords = strWords + aryNumbers[i + 1];
                        }
                    }
                } else {
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nSecond)) {
                            strWords = strWords + aryNumbers[i + 37];
                        }
                    }
                    for (int i = 0; i <= 40; i++) {
                        if (aryNumbers[i].equals(nThird)) {
                            strWords = strWords + " " + aryNumbers[i + 1];
                        }
                    }
                }
            }

        }

        else if(nNumericCount==2){
            String nFirst = nNumber.substring(0, 1);
            String nSecond = nNumber.substring(1, 2);
            String nFirstGrp = nNumber.substring(0, 2);
            if(!nFirstGrp.equals("00")){
                if(nFirst.equals("1")){
                    strWords="";
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nFirstGrp)){
                            strWords= strWords+aryNumbers[i+1];
                        }
                    }
                }
                else{
                    strWords="";
                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nFirst)){
                            strWords= strWords+aryNumbers[i+37];
                        }
                    }

                    for(int i=0;i<=40;i++){
                        if(aryNumbers[i].equals(nSecond)){
                            strWords= strWords+" "+aryNumbers[i+1];
                        }
                    }
                }
            }

        }

        else if(nNumericCount==1){
            // One digit yields its word with a leading space, so "7" gives " Seven".
            String nFirst = nNumber.substring(0, 1);
            for(int i=0;i<=40;i++){
                if(aryNumbers[i].equals(nFirst)){
                    strWords= " "+aryNumbers[i+1];
                }
            }
        }

        return strWords;
    }

    @Override
    public void refreshBid(String carId) {
        for (int i = 0; i < auctionobjs.size(); i++) {
            if (auctionobjs.get(i).getAuction_id().equals(carId)) {
                updateAuction(carId, auctionobjs.get(i).getAuction_event_id(), i, "refresh");
            }
        }
    }
}
