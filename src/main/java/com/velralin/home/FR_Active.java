/*
 * Lists live auctions in a paged RecyclerView whose rows count down to each auction's end, and
 * keeps that list in step with server replies and pushed bid updates. GetAuctionsData is the
 * single loader. Page 1 resets the rows, adapter, search suggestions and server clock offset,
 * while later pages, requested by the scroll listener, append rows. The fields spage, loading and
 * scrollFlag are shared by the scroll listener, the loader and its callbacks, and decide whether
 * another page may be requested. Per-row actions (follow, bid, details) go through
 * UpdateWatchListData or launch other screens, and listener callbacks patch rows or raise a
 * refresh banner. Network entry points first call netCheck, which returns true when offline.
 */
package com.velralin.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.KeyEvent;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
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
import com.velralin.LoginActivity;
import com.velralin.R;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.main.BiddingScreen;
import com.velralin.main.Filters_2;
import com.velralin.main.HighlightArrayAdapter;
import com.velralin.main.models.Age;
import com.velralin.main.models.Auctions_Filter;
import com.velralin.main.models.BidNowAuctionsObject;
import com.velralin.main.models.Body_Type;
import com.velralin.main.models.City;
import com.velralin.main.models.Colors;
import com.velralin.main.models.Fuel;
import com.velralin.main.models.Makes;
import com.velralin.main.models.Mileage;
import com.velralin.main.models.Owners;
import com.velralin.main.models.Pictures;
import com.velralin.main.models.Transmission;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.BetterActivityResult;
import com.velralin.util.CTEProgress;
import com.velralin.util.Pref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

/**
 * The host activity must implement TabCounts, which onAttach checks. The interface methods near
 * the end of the class (onResumeFragment, the onData callbacks, onBackPressed and refreshBid) are
 * how outside code drives this list.
 */
public class FR_Active extends Fragment implements FragmentLifecycle, FirebaseDBCalls,OnBackPressed, RefreshBid
{

    
    RecyclerView rcv_active;
    LinearLayout lay_noresult;
    AppCompatImageView img_noresult;
    AppCompatTextView tv_noresult;
    AppCompatImageButton fab_filter;
    ProgressBar pbr;
    DisplayMetrics metrics;
    private float screenSize;
    private Menu menu;

    MenuItem menuItem;
    EditText searchEditText;
    FrameLayout menuView;

    AppCompatImageView  clear;
    /**
     * Stays true while a page request is outstanding, and also after an empty page, so the scroll
     * listener asks for nothing more; only a non-empty page or a failed request sets it back to
     * false.
     */
    boolean  loading;
    /**
     * Marks that the last page has been reached: a page under 20 rows, a status 5 on a later page,
     * or a list emptied by removals. Each new GetAuctionsData call clears it.
     */
    boolean  scrollFlag;
    /**
     * Set when a row's countdown ends and removes that row; read after the bidding screen returns
     * to choose a full reload over an in-place refresh, because list indices may have shifted.
     */
    boolean  removed_flag;
    ConstraintLayout linear_refresh;
    AppCompatImageView click_here,close_refresh;
    AppCompatTextView txt_refresh;



    Activity act_context;
    Date endDate;


    /**
     * The host activity, cast in onAttach; it receives the three counts from each status-1 list or
     * watchlist response and from onDataRemoved.
     */
    TabCounts tabCounts;

    /**
     * Last counts sent by the server; onDataRemoved derives the counts it pushes to the host from
     * these.
     */
    int live_count=0,watch_count=0,buy_count=0;
    /**
     * Adapter position of the row whose details or bidding screen was opened last.
     */
    int bidnow_position;
    
    
    
    
    /**
     * Static, so a filter chosen on the filter screen outlives this fragment instance; it is sent
     * as the filters parameter on every page until onBackPressed clears it.
     */
    public static String filterData = "";
    /**
     * True while the list shows a search result; collapsing the search view reloads the full list
     * only when it is set, and a load with from "Menu" clears it.
     */
    public static boolean serach_flag = false;
    /**
     * Backs the suggestion ListView; rebuilt from auction_filter_list whenever page 1 or a
     * watchlist update succeeds.
     */
    private HighlightArrayAdapter mHighlightArrayAdapter;

    
    public static ArrayList<Makes> arr_makes = new ArrayList<>();
    public static ArrayList<City> arr_city = new ArrayList<>();
    public static ArrayList<Transmission> arr_transmission = new ArrayList<>();
    public static ArrayList<Colors> arr_color = new ArrayList<>();
    public static ArrayList<Body_Type> arr_body_type = new ArrayList<>();
    public static ArrayList<Age> arr_age = new ArrayList<>();
    public static ArrayList<Mileage> arr_mileage = new ArrayList<>();
    public static ArrayList<Owners> arr_owners = new ArrayList<>();
    public static ArrayList<Fuel> arr_fuel = new ArrayList<>();
    public static ArrayList<Pictures> arr_pictures = new ArrayList<>();
    public static ArrayList<CharSequence> AUCTIONS_SELECTED_MAKES_TEMP = new ArrayList<>();
    public static String selectedParent = "";
    public static int city_count = 0, transmission_count = 0, color_count = 0, body_type_count = 0, age_count = 0, mileage_count = 0, owners_count = 0, fuel_count = 0, pictures_count = 0;
    public static ArrayList<String> main_filters = new ArrayList<>();




    WebView web_terms;
    /**
     * Next page number to request; set back to 1 before each full reload and advanced after each
     * non-empty page.
     */
    int spage = 1;
    Gson gson = new Gson();

  /**
   * The rows on screen. ActiveAdapter is built on this same list, so adding, removing or replacing
   * entries here changes what the adapter sees, and only a notify call is needed.
   */
  ArrayList<BidNowAuctionsObject> auctionobjs = new ArrayList<>();
  BidNowAuctionsObject managedate;

        ActiveAdapter myAdapter;
        ListView search_list;

    /**
     * Titles shown as search suggestions, refilled from the server on each page-1 load.
     */
    ArrayList<String> searchFilters = new ArrayList<>();
    ArrayList<String> myIds = new ArrayList<>();
    ArrayList<String> fbIds = new ArrayList<>();
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout refreshView;



    String auctionId = "";
    String auction_event_id = "";
    /**
     * Values for the terms dialog, overwritten by every status-1 list response; when tc_show is
     * anything other than "n" they are passed to alertURLDialog_Auctions instead of loading rows.
     */
    String tc_show = "";
    String tc_link = "";
    String tc_id = "";
    String tc_button = "";
    String tc_cb_text = "";


    /**
     * Used when the framework re-creates the fragment; onCreateView then takes the launcher and
     * suggestion list from the HomePager host.
     */
    public FR_Active() {
    }


    BetterActivityResult<Intent, ActivityResult> faLauncher;

    /**
     * Used by the host, which supplies its activity-result launcher and the suggestion ListView it
     * owns. first_time is set so the first onDataAdded after creation does not raise the refresh
     * banner.
     */
    public  FR_Active(BetterActivityResult<Intent, ActivityResult> faLauncher,ListView search_list)
    {
        this.faLauncher = faLauncher;
        this.search_list = search_list;
        first_time = true;
    }




    int width = 0, con_temp = 0, height = 0, sflag = 1;

    int right_price = 0;
    /**
     * Shared by every row's binding: SetData writes endTime and diff just before starting that
     * row's countdown.
     */
    long endTime = 0, diff = 0;
    Date serverDate;
    long serverTime;
    /**
     * Time of the last accepted Bid Now tap on the elapsedRealtime clock, used for the one-second
     * debounce.
     */
    private long mLastClickTime = 0;

    
    /**
     * When true, the next startAnim call only clears it and shows nothing; set by the host
     * constructor and by onDataChanged and onDataRemoved.
     */
    boolean first_time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Keeps the host as both context and TabCounts, so a host without TabCounts fails here with a
     * ClassCastException and not later, when counts arrive. act_context is only set when the
     * context is an Activity, and nearly every later method uses it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity){
                act_context = (Activity) context;
                tabCounts = (TabCounts) act_context;
            } else
                tabCounts = (TabCounts) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error");
        }
    }

    /**
     * Adds the search action to the host's options menu through a MenuProvider tied to the view
     * lifecycle at RESUMED. The item is therefore present only while this fragment's view is
     * resumed, and it is dropped with the view.
     */
    public void mySearchMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Removes every item already in the menu before inflating the search menu, so only
                // the search action shows.
                menu.clear();
                menuInflater.inflate(R.menu.menu_auction_search, menu);
                menuItem = menu.findItem(R.id.action_search);

                menuItem.setOnMenuItemClickListener(item -> {
                    AppConstants.eventTrack(act_context,"Auctions","Auctions|Search");
                    return true;
                });

                // The action view's children are looked up again on each menu creation; clear and
                // searchEditText are also used by stopAnim and the suggestion listeners.
                searchEditText = (EditText) menuItem.getActionView().findViewById(R.id.edittext);
                menuView = (FrameLayout) menuItem.getActionView().findViewById(R.id.menu_view);
                clear = (AppCompatImageView) menuItem.getActionView().findViewById(R.id.clear);
                
                // Clearing resets the suggestion filter and text, hides the list and keyboard,
                // then collapses the action view, whose collapse listener reloads the full list if
                // a search result is showing.
                clear.setOnClickListener(view -> {
                    if (mHighlightArrayAdapter != null){
                        mHighlightArrayAdapter.getFilter().filter("");
                    }
                    searchEditText.setText("");
                    search_list.setVisibility(View.GONE);
                    hideKeyboard();
                    menuItem.collapseActionView();
                });

                searchEditText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable editable) {
                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    // Every text change refilters the suggestions; the clear button shows only
                    // while the field holds text.
                    public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                        if (s.length() != 0) {
                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_search_edit, 0, 0, 0);
                            if ( mHighlightArrayAdapter != null)
                            mHighlightArrayAdapter.getFilter().filter(s);
                            clear.setVisibility(View.VISIBLE);
                        } else {
                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_search_edit, 0, 0, 0);
                            if ( mHighlightArrayAdapter != null)
                                mHighlightArrayAdapter.getFilter().filter("");
                            clear.setVisibility(View.GONE);
                        }
                    }
                });
                
                menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        searchEditText.requestFocus();
                        if (searchEditText.requestFocus()) {
                            InputMethodManager inputMethodManager = (InputMethodManager) act_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            if ( search_list != null)  search_list.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        try {
                            if (searchEditText.hasFocus()) {
                                InputMethodManager in = (InputMethodManager) act_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                            }
                            if (mHighlightArrayAdapter!=null)
                               mHighlightArrayAdapter.getFilter().filter("");
                            searchEditText.setText("");
                            AppConstants.eventTrack(act_context,"Auctions","Auctions|Active|Search|Close");

                            if (serach_flag) {
                                // The reload runs 300 ms later on this thread's Handler; from
                                // "Menu" makes GetAuctionsData clear serach_flag, so a second
                                // collapse does not reload again.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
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
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return true;
            }
            @Override
            public void onMenuClosed(@NonNull Menu menu) {
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A fragment that the framework re-created has neither; they are the host's
        if (faLauncher == null) {
            faLauncher = ((HomePager) requireActivity()).homeLauncher;
            search_list = ((HomePager) requireActivity()).search_list;
        }
        mySearchMenu();
        View view = inflater.inflate(R.layout.fragment_active, container, false);

        refreshView = view.findViewById(R.id.refreshView);
        rcv_active = view.findViewById(R.id.rcv_active);
        lay_noresult = view.findViewById(R.id.lay_noresult);
        img_noresult = view.findViewById(R.id.img_noresult);
        tv_noresult = view.findViewById(R.id.tv_noresult);
        fab_filter = view.findViewById(R.id.fab_filter);

        linear_refresh = view.findViewById(R.id.linear_refresh);
        click_here = view.findViewById(R.id.click_here);
        txt_refresh = view.findViewById(R.id.txt_refresh);
        close_refresh = view.findViewById(R.id.close_refresh);
        // The close icon only hides the banner; the image and the text also reload the list
        // through stopAnim("").
        close_refresh.setOnClickListener(v -> {
            stopAnim("close");
        });
        click_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 stopAnim("");
            }
        });
        txt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAnim("");
            }
        });

        refreshView.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        pbr = view.findViewById(R.id.load_progress_active);
        // Tints the spinner shown at the bottom of the list while a later page loads.
        pbr.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(act_context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);


        rcv_active.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!loading ) {
                    if (auctionobjs.size() > 0  && !loading && !scrollFlag) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                            if (!loading) {
                                // Set before the request so that further scroll events before the
                                // reply start no second load.
                                loading = true;
                                if (!auctionId.equals(""))
                                    spage = 1;

                                if (!netCheck())
                                GetAuctionsData("online", auctionId, "Scroll", false);
                            }
                        }
                    }
                }
            }
        });

        
        
        // Pull-to-refresh reloads page 1; swipeFlag true makes onSuccess and onFailure stop the
        // spinner.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!netCheck()) {
                    refreshView.setRefreshing(true);
                    spage = 1;
                    GetAuctionsData("online", "", "", true);
                }
            }
        });

        if (search_list != null) {
            // Picking a suggestion runs a search. The rows are dropped, the chosen text is shown
            // in the field, and the part after the last hyphen is sent as auction_id with from
            // "Search". Example: "Blue hatch-4521" sends "4521", and an item without a hyphen
            // sends the whole trimmed text.
            search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!netCheck()) {
                        serach_flag = true;
                        auctionobjs.clear();
                        String str_position = search_list.getItemAtPosition(position).toString();
                        searchEditText.setText(str_position);
                        AppConstants.eventTrack(act_context, "Auctions", "Auctions|Search|Search List");
                        String[] split = str_position.trim().split("\\-");
                        String search_id = split[split.length - 1];
                        search_list.setVisibility(View.GONE) ;
                        spage = 1;
                        GetAuctionsData("", search_id, "Search", false);
                    }
                }
            });
        }

        // Loads the list as soon as the view is built, but only when online.
        if (!netCheck())
        GetAuctionsData("", "", "", false);

        // Opens the filter screen. A RESULT_OK result replaces the static filterData with the
        // returned filter_data, and page 1 reloads whatever the result. The "from" extra is copied
        // from the host's intent, and string concatenation turns an absent extra into the text
        // "null".
        fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!netCheck()) {
                    Intent intent_filters = new Intent(act_context, Filters_2.class);
                    intent_filters.putExtra("from",""+act_context.getIntent().getStringExtra("from"));
                    faLauncher.launch(intent_filters, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data!=null) {
                                filterData = data.getStringExtra("filter_data");
                            }

                            if (!netCheck()) {
                                spage = 1;
                                GetAuctionsData("", "", "", false);
                            }
                        } else {
                            if (!netCheck()) {
                                spage = 1;
                                GetAuctionsData("", "", "", false);
                            }
                        }
                    });
                    act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                }
            }
        });

        return view;
    }

    /**
     * Slides in the refresh banner when new data is announced. Nothing is shown when first_time is
     * set (which only clears it), when the banner is already visible, or when the view has not
     * been built.
     */
    public void  startAnim(){
        if (first_time){
            first_time = false;
            return;
        }else{
            if (linear_refresh!=null){
                if (linear_refresh.getVisibility()==View.GONE){
                    linear_refresh.setVisibility(View.VISIBLE);
                }else{
                    return;
                }
            }else{
                return;
            }
        }

        // act_context stays null only if onAttach received a context that is not an Activity.
        if (act_context!=null) {
            Animation animation1 = AnimationUtils.loadAnimation(act_context, R.anim.from_bottom);
            animation1.setDuration(500);
            Glide.with(act_context).load(R.raw.refresh).into(click_here);
            linear_refresh.setAnimation(animation1);
            linear_refresh.animate();
            animation1.start();
        }
    }

    /**
     * Hides the banner with the slide-out animation, but only when online. With from "" it also
     * reloads: if the field holds search text, the clear button is clicked so the collapse
     * listener handles the reload; otherwise page 1 is reloaded. Any other value, such as "close",
     * only hides the banner.
     */
    public void  stopAnim(String from){
        if (!netCheck()) {
            linear_refresh.setVisibility(View.GONE);
            Animation animation1 = AnimationUtils.loadAnimation(act_context, R.anim.to_bottom);
            animation1.setDuration(500);
            linear_refresh.setAnimation(animation1);
            linear_refresh.animate();
            animation1.start();
            if (from.equals("")){
                if (clear.getVisibility() == View.VISIBLE) {
                    clear.performClick();
                }else{
                    spage = 1;
                    GetAuctionsData("", "", "", false);
                }
            }
        }
    }


    /**
     * Records how far the server clock is from the device clock as a non-negative millisecond
     * offset plus a direction flag in Pref, for SetData's countdowns. Example: a server time 5 s
     * ahead of the device stores 5000 with increaseTime true. The text must match dd-MMM-yyyy
     * HH:mm:ss with English month abbreviations; a parse failure is logged and leaves the stored
     * offset unchanged.
     */
    public void timeDifference(String datetime) {

        try{
            DateFormat dateFormat_server =  new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            dateFormat_server.setLenient(false);
         serverDate = dateFormat_server.parse(datetime);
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
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the rows, which stops their countdowns
        rcv_active.setAdapter(null);
    }

    /**
     * Central loader for the list. Page 1 clears the rows before the request, while later pages
     * keep them and show the bottom spinner. A non-empty auctionId with from "Search" sends a
     * search and turns off pull-to-refresh. dialogStatus is passed to RetrofitClient unchanged,
     * and swipeFlag tells the callbacks to stop the refresh spinner.
     */
    public void GetAuctionsData(String dialogStatus, final String auctionId, final String from, final boolean swipeFlag) {
        
        // Reattaching the adapter right after the clear drops the rows already drawn; on the very
        // first call myAdapter is still null.
        if (spage == 1) { 
         auctionobjs.clear();
       rcv_active.setAdapter(myAdapter);
        }


        rcv_active.setVisibility(View.VISIBLE);
        lay_noresult.setVisibility(View.GONE);


        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.loadallauctions));
        params.put("spage", "" + spage);
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");
        params.put("app_latitude", "" + Pref.getIn().getLatitude());
        params.put("app_longitude", "" + Pref.getIn().getLongitude());

        // The shared filter is sent with every page, so later pages keep the same filter as page
        // 1.
        if (!filterData.equals("")) {
            params.put("filters", "" + filterData);
        }

        if (!auction_event_id.equals("")) {
            params.put("auction_event_id", auction_event_id);
        }

        if (!auctionId.equals("")) {
            if (from.equals("Search")) {
                refreshView.setEnabled(false);
                params.put("action_type", "search");
                hideKeyboard();
            } else   {
                refreshView.setEnabled(true);
            }
            params.put("auction_id", "" + auctionId);
        } else   {
            refreshView.setEnabled(true);
        }

        if (from.equals("Menu")) {
            serach_flag = false;
        }

        // A new request reopens paging, and loading then stays true until a non-empty page or a
        // failure.
        scrollFlag = false;
        loading = true;
        if  (spage > 1){
            pbr.setVisibility(View.VISIBLE);
        }
        
        RetrofitClient.getInstance().doBackProcess(act_context, params,dialogStatus, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // Page 1 replies also hide the refresh banner, because the list is about to be
                // current.
                if (swipeFlag) refreshView.setRefreshing(false);
                if (spage > 1) { 
                    pbr.setVisibility(View.GONE);
                }else{
                    if (linear_refresh.getVisibility()==View.VISIBLE){
                        linear_refresh.setVisibility(View.GONE);
                    }
                }

                
                try {
                    JSONObject jobj_root = new JSONObject(response);
                    int status = jobj_root.getInt("status");
                    // Status 1 is success and 5 means no rows; every other status is shown as a
                    // dialog by apiStatusRes.
                    if (status == 1) {

                        tc_show = jobj_root.getString("tc_show");
                        tc_link = jobj_root.getString("tc_link");
                        tc_id = jobj_root.getString("tc_id");
                        tc_button = jobj_root.getString("tc_button");
                        tc_cb_text = jobj_root.getString("tc_cb_text");




                        // Rows are read only when tc_show is "n"; any other value shows the terms
                        // dialog, and a page-1 list stays empty from the clear above.
                        if (tc_show.equals("n")) {
                            JSONObject jobj_fields = jobj_root.getJSONObject("fields");
                            JSONArray jar_AuctionsList = jobj_fields.getJSONArray("auction_list");

                            live_count = jobj_root.getInt("live_count");
                            watch_count = jobj_root.getInt("watchlist_count");
                            buy_count = jobj_root.getInt("ctob_count");
                            // Tab counts are pushed to the host on every page, not only on page 1.
                            tabCounts.tabCount(live_count, watch_count, buy_count);

                            int len = jar_AuctionsList.length();

                            // A short page means the server has no more rows, so the scroll
                            // listener stops. Example: a page of 12 sets scrollFlag, and a full
                            // page of 20 leaves paging open.
                            if (len < 20) {
                                scrollFlag = true;
                            }

                            for (int i = 0; i < len; i++) {

                                // Each JSON row is mapped to a BidNowAuctionsObject by Gson and
                                // appended in server order.
                                managedate = new Gson().fromJson(jar_AuctionsList.getJSONObject(i).toString(), BidNowAuctionsObject.class);
                                auctionobjs.add(managedate);

                            }

                            // Only page 1 rebuilds the user id, clock offset, suggestions, layout
                            // manager and adapter; later pages just notify the existing adapter.
                            // The recycled view pool is cleared first because pooled holders are
                            // keyed to old positions through getItemViewType.
                            if (len > 0) {
                                loading = false;
                                if (spage == 1) {
                                    Pref.getIn().setFirebase_uid(jobj_fields.getString("firebase_uid"));
                                    timeDifference(jobj_fields.getString("server_time"));
                                    JSONArray jar_filterList = jobj_fields.getJSONArray("auction_filter_list");
                                    searchFilters.clear();
                                    // The filter button is hidden while a search result is shown,
                                    // and shown again on a normal load.
                                    if (from.equals("Search")) {
                                        fab_filter.setVisibility(View.GONE);
                                    } else {
                                        fab_filter.setVisibility(View.VISIBLE);
                                    }
                                   if (search_list!=null)  search_list.setAdapter(null);

                                    for (int i = 0; i < jar_filterList.length(); i++) {
                                        Auctions_Filter filter = gson.fromJson(jar_filterList.get(i).toString(), Auctions_Filter.class);
                                        searchFilters.add(filter.getTitle());
                                        myIds.add(filter.getAuction_id());
                                    }
                                   

                                    rcv_active.setVisibility(View.VISIBLE);
                                    
                                    mHighlightArrayAdapter = new HighlightArrayAdapter(act_context, R.layout.auctions_search_item, R.id.product_name, searchFilters);
                                    if (search_list!=null)  search_list.setAdapter(mHighlightArrayAdapter);

                                    layoutManager = new LinearLayoutManager(act_context, LinearLayoutManager.VERTICAL, false);
                                    rcv_active.setLayoutManager(layoutManager);

                                    myAdapter = new ActiveAdapter(auctionobjs);
                                    rcv_active.setAdapter(myAdapter);

                                } else {

                                    rcv_active.getRecycledViewPool().clear();
                                    myAdapter.notifyDataSetChanged();
                                }
                                // Advanced only after a non-empty page, so an empty or failed page
                                // is asked for again with the same number.
                                spage = spage + 1;

                            } else {
                                // An empty page 1 shows the no-result layout, while an empty later
                                // page leaves the rows as they are. Either way loading stays true,
                                // so scrolling asks for nothing more until the next explicit load.
                                if (spage == 1 && len == 0) {
                                    lay_noresult.setVisibility(View.VISIBLE);
                                    tv_noresult.setText(getResources().getString(R.string.Active));
                                    img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_active));
                                    searchFilters.clear();
                                    if (search_list!=null) search_list.setAdapter(null);
                                    rcv_active.setVisibility(View.GONE);
                                }
                                loading = true;
                            }
                        } else {
                            // The user has not accepted the terms: the dialog's buttons call
                            // tcCheck, which reloads after the server confirms.
                            alertURLDialog_Auctions(tc_link, tc_id, tc_button, tc_cb_text);
                        }
                } else if (status == 5) {
                    if (spage == 1) {
                        lay_noresult.setVisibility(View.VISIBLE);
                        tv_noresult.setText(getResources().getString(R.string.Active));
                        img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_active));
                        searchFilters.clear();
                        if (search_list!=null) search_list.setAdapter(null);
                        rcv_active.setVisibility(View.GONE);
                    } else {
                        String details = jobj_root.getString("details");
                        Toast.makeText(act_context, "" + details, Toast.LENGTH_SHORT).show();

                        rcv_active.getRecycledViewPool().clear();
                        myAdapter.notifyDataSetChanged();
                        scrollFlag = true;
                    }
                    if (swipeFlag) {
                        refreshView.setRefreshing(false);
                    }
                }  else {
                    if (swipeFlag)
                        refreshView.setRefreshing(false);
                    apiStatusRes(act_context,status, jobj_root);
                }


            } catch(
            Exception e)

            {
                // A reply that fails to parse is only logged; the flags keep the values set before
                // the request.
                e.printStackTrace();
            }
        }


        @Override
        public void onFailure (String error){
            loading = false;
            if (spage > 1) {
                pbr.setVisibility(View.GONE);
            }
            if (swipeFlag)
                refreshView.setRefreshing(false);
            apiFailure(act_context, error);
        }
    });

}
    
    /**
     * Builds the single-auction request used by UpdateWatchListData. "refresh" sends action_type
     * refresh, and "watchlist" sends the row's current show_watchlist_type, so a row offering
     * addwatchlist asks to add and one offering removewatchlist asks to remove. Any other
     * action_type sends no action_type at all.
     */
    public HashMap<String, String> getUpdateWatchlistParams(BidNowAuctionsObject biddetailsobj, String action_type) {

        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.loadallauctions));
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");
        params.put("app_latitude", "" + Pref.getIn().getLatitude());
        params.put("app_longitude", "" + Pref.getIn().getLongitude());
        if (action_type.equalsIgnoreCase("refresh")) {
            params.put("action_type", "refresh");
        } else if (action_type.equalsIgnoreCase("watchlist")) {
            params.put("action_type", biddetailsobj.getShow_watchlist_type());
        }
        params.put("auction_event_id", biddetailsobj.getAuction_event_id());
        if (biddetailsobj.getAuction_id().length() > 0) {
            params.put("auction_id", biddetailsobj.getAuction_id());
        } else {
            params.put("auction_id", "");
        }

        return params;

    }

    /**
     * Fetches one auction again and, by index, either replaces the row at position with the
     * server's copy or removes it when the server returns none. position must therefore still
     * point at biddetailsobj when the reply arrives.
     */
    public void UpdateWatchListData(final BidNowAuctionsObject biddetailsobj, final int position, final String action_type) {

        rcv_active.setVisibility(View.VISIBLE);
        lay_noresult.setVisibility(View.GONE);

        HashMap<String, String> params = getUpdateWatchlistParams(biddetailsobj, action_type);

        RetrofitClient.getInstance().doBackProcess(act_context, params,"", new APIResponse() {
            @Override
            public void onSuccess(String response) {

                
                try {
                    JSONObject jobj_root = new JSONObject(response);
                    int status = jobj_root.getInt("status");


                    if (status == 1) {
                        JSONObject jobj_fields = jobj_root.getJSONObject("fields");
                        JSONArray jar_AuctionsList = jobj_fields.getJSONArray("auction_list");

                        live_count = jobj_root.getInt("live_count");
                        watch_count = jobj_root.getInt("watchlist_count");
                        buy_count = jobj_root.getInt("ctob_count");
                        tabCounts.tabCount(live_count, watch_count, buy_count);

                        if (jar_AuctionsList.length() > 0) {
                            managedate = new Gson().fromJson(jar_AuctionsList.getJSONObject(0).toString(), BidNowAuctionsObject.class);

                            // The toast reads the type from before the update: a row that offered
                            // addwatchlist has just been added.
                            String hide_type = (auctionobjs.get(position).getShow_watchlist_type().toString());
                            if (action_type.equalsIgnoreCase("watchlist")) {
                                if (hide_type.trim().equalsIgnoreCase("addwatchlist")) {
                                    Toast.makeText(act_context, "Vehicle was added to Followed.", Toast.LENGTH_SHORT).show();
                                } else if (hide_type.trim().equalsIgnoreCase("removewatchlist")) {
                                    Toast.makeText(act_context, "Vehicle was removed from Followed.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The returned row takes the old one's index, so the list order is
                            // kept.
                            auctionobjs.set(position, managedate);

                            rcv_active.getRecycledViewPool().clear();
                            myAdapter.notifyDataSetChanged();

                            Pref.getIn().setFirebase_uid(jobj_fields.getString("firebase_uid"));
                            JSONArray jar_filterList = jobj_fields.getJSONArray("auction_filter_list");
                            searchFilters.clear();

                           if (search_list!=null) search_list.setAdapter(null);


                            for (int i = 0; i < jar_filterList.length(); i++) {
                                Auctions_Filter filter = gson.fromJson(jar_filterList.get(i).toString(), Auctions_Filter.class);
                                searchFilters.add(filter.getTitle());
                            }

                            mHighlightArrayAdapter = new HighlightArrayAdapter(act_context, R.layout.auctions_search_item, R.id.product_name, searchFilters);
                          if (search_list!=null) search_list.setAdapter(mHighlightArrayAdapter);
                            // menuItem is assigned in onCreateMenu, so this step needs the search
                            // menu to have been created.
                            menuItem.setVisible(true);
                        } else {
                            // An empty auction_list means the auction is gone: the row is removed
                            // and, if it was the last one, the no-result layout is shown.
                            searchFilters.clear();
                             if (search_list!=null) search_list.setAdapter(null);
                            Toast.makeText(act_context, "This Vehicle is not existed in Auction.", Toast.LENGTH_SHORT).show();
                            auctionobjs.remove(position);

                            // With no rows left, paging is closed so scrolling requests nothing.
                            if (auctionobjs.size() == 0) {
                                scrollFlag = true;
                            }

                            myAdapter.notifyItemRemoved(position);

                            if (auctionobjs.size() == 0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                tv_noresult.setText(getResources().getString(R.string.Active));
                                img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_active));
                                searchFilters.clear();
                                if (search_list!=null) search_list.setAdapter(null);
                                rcv_active.setVisibility(View.GONE);
                            }
                        }
                    } else  {
                        apiStatusRes(act_context,status, jobj_root);
                    }



                } catch (
                        Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(String error) {
                apiFailure(act_context, error);

            }


        });

    }

    
    /**
     * Hides the soft keyboard for whichever view in the host holds focus; nothing happens when no
     * view has focus.
     */
    public void hideKeyboard() {
        View view = act_context.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) act_context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

 

    /**
     * Called by the host when this page becomes current. It reloads page 1 and installs a
     * suggestion click listener that replaces the one set in onCreateView, logs under the Active
     * label and does not check connectivity on click.
     */
    @Override
    public void onResumeFragment() {
        if (!netCheck()) {
            spage = 1;
            GetAuctionsData("", "", "", false);



            if (search_list != null) {
                search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        serach_flag = true;
                        auctionobjs.clear();
                        String str_position = search_list.getItemAtPosition(position).toString();
                        searchEditText.setText(str_position);
                        AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|Search|Search List");
                        String[] split = str_position.trim().split("\\-");
                        String search_id = split[split.length - 1];
                        search_list.setVisibility(View.GONE);
                        spage = 1;
                        GetAuctionsData("", search_id, "Search", false);
                    }
                });
            }

        }

    }


    /**
     * New data elsewhere only raises the refresh banner, leaving the user to choose when the list
     * reloads.
     */
    @Override
    public void onDataAdded() {
        startAnim();
    }


    /**
     * Applies a pushed bid to each row with the matching auction_id. The row is left alone when
     * both endDate and new_bid equal the stored values; otherwise both are stored and the message
     * is derived again. A userid equal to the current dealer records the bid as Your_bid and shows
     * the winning message. Another bidder gives the outbid message when Your_bid is not "0", else
     * the start prompt.
     */
    @Override
    public void onDataChanged(String auction_id, String new_bid, String endDate, int userid) {
        first_time = true;
        int pos = 0;
        for (int i = 0; i < auctionobjs.size(); i++) {
            pos = i;

            if (auctionobjs.get(i).getAuction_id().equals(auction_id)) {
                boolean status = true;
                BidNowAuctionsObject data = auctionobjs.get(i);
                if (endDate.equals(data.getMaxdate())) {
                    if (new_bid.equals(data.getAuction_current_price())) {
                        status = false;
                    }
                }
                if (status) {
                    data.setMaxdate(endDate);
                    data.setAuction_current_price(new_bid);
                    
                    
                    if (Pref.getIn().getDealer_id() != userid) {
                        if (!data.getYour_bid().equals("0")) {
                            data.setAuction_winningmessage("YOU HAVE BEEN OUTBID");
                        } else {
                            data.setAuction_winningmessage("START BIDDING");
                        }
                    } else {
                        data.setYour_bid("" + new_bid);
                        data.setAuction_winningmessage("YOU ARE WINNING");
                    }


                    // notifyItemChanged rebinds the row through SetData, which restarts the
                    // countdown from the new end date.
                    auctionobjs.set(pos, data);
                    if (myAdapter != null)
                        myAdapter.notifyItemChanged(pos);
                }

            }

        }

    }

    /**
     * Handles a pushed removal. The host gets the live count one lower, and the followed count one
     * lower too when the row offered removewatchlist. The row is then removed, and an emptied list
     * shows the no-result layout.
     */
    @Override
    public void onDataRemoved(String auction_id) {
        first_time = true;
        int pos = 0;
        for (int i = 0; i < auctionobjs.size(); i++) {
            pos = i;
            if (auctionobjs.get(i).getAuction_id().equals(auction_id)) {
                try {
                    if (auctionobjs.size() > 0 && pos != -1) {


                        if  (auctionobjs.get(i).getShow_watchlist_type().equals("removewatchlist")){
                            tabCounts.tabCount(live_count-1, watch_count-1, buy_count);
                        } else{
                            tabCounts.tabCount(live_count-1, watch_count, buy_count);
                        }


                        auctionobjs.remove(pos);
                        myAdapter.notifyItemRemoved(pos);

                        if (auctionobjs.size() == 0) {
                            lay_noresult.setVisibility(View.VISIBLE);
                            tv_noresult.setText(act_context.getResources().getString(R.string.Active));
                            img_noresult.setBackgroundDrawable(act_context.getResources().getDrawable(R.mipmap.img_active));
                            searchFilters.clear();
                            if (search_list!=null) search_list.setAdapter(null);
                            rcv_active.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    @Override
    public void onDataAdded2() {

    }


    @Override
    public void onDataRemoved2(String auction_key) {

    }

    @Override
    public void onDataChanged2(String auction_key) {

    }


    /**
     * Back clears the shared filter and reloads page 1 without it.
     */
    @Override
    public void onBackPressed() {
        filterData = "";
        spage = 1;
        GetAuctionsData("", "", "", false);
    }



    /**
     * Adapter over the list it is given, which is auctionobjs wherever it is built here. Binding
     * goes to the fragment's SetData, which needs fragment state such as the click handlers and
     * the shared timer fields.
     */
    private class ActiveAdapter extends RecyclerView.Adapter<CasesHolder> {

        ArrayList<BidNowAuctionsObject> data;

        private ActiveAdapter(ArrayList<BidNowAuctionsObject> data) {
            this.data = data;

            metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            screenSize = (float) Math.min(width, height);
            double mSpacingPercent = 0.3;
            screenSize = (float) (screenSize - screenSize * mSpacingPercent);
        }

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.recycler_item_active_cars, parent, false);

            return new CasesHolder(view);
        }

        @Override
        public void onBindViewHolder(final CasesHolder holder, int position) {
            SetData(holder, position, data);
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

        /**
         * Each position reports its own view type, so RecyclerView pools holders per index and
         * only hands a pooled holder back to the same index.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }


    /**
     * One row's views plus its running countdown. The timer belongs to the holder, so SetData and
     * onViewRecycled cancel it before the holder shows another row.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {

        CountDownTimer timer;
        CardView myCardView;
        AppCompatTextView tv_title, tv_amount, tv_current_bid, tv_year, tv_reg_no, tv_kms, tv_fuel, time_left;
        AppCompatButton btn_bidnow;
        AppCompatTextView img_camara_cnt;
        AppCompatImageView img_car, img_fav;
        AppCompatTextView tv_winning;

        public CasesHolder(View itemView) {
            super(itemView);

            myCardView = itemView.findViewById(R.id.myCardView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_current_bid = itemView.findViewById(R.id.tv_current_bid);
            tv_year = itemView.findViewById(R.id.tv_year);
            tv_reg_no = itemView.findViewById(R.id.tv_reg_no);
            tv_kms = itemView.findViewById(R.id.tv_kms);
            tv_fuel = itemView.findViewById(R.id.tv_fuel);
            time_left = itemView.findViewById(R.id.time_left);
            btn_bidnow = itemView.findViewById(R.id.btn_bidnow);
            img_camara_cnt = itemView.findViewById(R.id.img_camara_cnt);
            img_car = itemView.findViewById(R.id.img_car);
            img_fav = itemView.findViewById(R.id.img_fav);

            tv_winning = itemView.findViewById(R.id.tv_winning);

        }
    }


    /**
     * Binds row pos of data into holder: text fields, price via rupeeFormat, status colour, image,
     * follow icon and Bid Now visibility. It then starts a countdown to the row's end and wires
     * three click handlers, which read the holder's adapter position at click time rather than
     * pos, so they act on the row the holder shows after earlier removals.
     */
    public void SetData(final CasesHolder holder, final int pos, final ArrayList<BidNowAuctionsObject> data) {


        holder.tv_title.setText(data.get(pos).getAuction_title());
        holder.tv_kms.setText(data.get(pos).getAuction_odometer());
        holder.tv_year.setText(data.get(pos).getAuction_mfg_date());
        holder.tv_reg_no.setText(data.get(pos).getAuction_regno());
        holder.tv_fuel.setText(data.get(pos).getAuction_fuel());
        holder.img_camara_cnt.setText("" + data.get(pos).getAuction_images_count());
        holder.tv_amount.setText(rupeeFormat(data.get(pos).getAuction_current_price()));
        holder.tv_winning.setText(data.get(pos).getAuction_winningmessage());

        // The colour is picked by keyword, checked in order: START first, then OUT in red, else
        // the third colour. "YOU HAVE BEEN OUTBID" contains OUT and turns red, and "YOU ARE
        // WINNING" has neither and takes the last colour.
        if  (data.get(pos).getAuction_winningmessage().toUpperCase().contains("START")){
            holder.tv_winning.setTextColor(Color.parseColor("#0076BA"));
        } else if  (data.get(pos).getAuction_winningmessage().toUpperCase().contains("OUT")){
            holder.tv_winning.setTextColor(Color.RED);
        }
        else {
            holder.tv_winning.setTextColor(Color.parseColor("#008A00"));
        }
        // Glide is bound to this fragment, so the image load follows the fragment's lifecycle; the
        // placeholder shows until the image arrives.
        Glide.with(this).load(data.get(pos).getAuction_first_image()).apply(new RequestOptions().placeholder(R.drawable.no_image_gallery)).into(holder.img_car);

        // show_watchlist_type names the action the icon offers: a row offering addwatchlist gets
        // the unfav icon, and any other value gets the fav icon.
        if (!data.get(pos).getShow_watchlist_type().equals("addwatchlist")) {
            holder.img_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_velralin_fav));
        } else {
            holder.img_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_velralin_unfav));
        }
        // Bid Now shows only when show_bidnow is exactly "y".
        if(data.get(pos).getShow_bidnow().equals("y"))
          {
            holder.btn_bidnow.setVisibility(View.VISIBLE);
        } else {
            holder.btn_bidnow.setVisibility(View.GONE);
        }
  
        
        holder.time_left.setTag("" + pos);

        try {
            // A rebound holder may still run the previous row's timer; cancelling it first leaves
            // only one countdown writing to time_left.
            if (holder.timer != null) {
                try {
                    holder.timer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // End dates use a numeric month and the default locale, unlike the server time read in
            // timeDifference.
            DateFormat dateFormat_livetime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            dateFormat_livetime.setLenient(false);
            String nextDate = data.get(pos).getMaxdate() +"";
            try {
                endDate = dateFormat_livetime.parse(nextDate);
                endTime = endDate.getTime();
            }catch (ParseException e){
                e.printStackTrace();
            }

            // Remaining time is measured against the server clock by shifting the device time by
            // the offset stored in timeDifference. Example: an end at 10:01:05 server time, with
            // the device at 10:00:00 and the server 5 s ahead, gives diff = 60,000 ms. With
            // neither flag set the device clock is used as it is.
            if (Pref.getIn().increaseTime()) {
                diff = endTime - (System.currentTimeMillis() + Pref.getIn().getTimeDifference());
            } else if (Pref.getIn().decreaseTime()) {
                diff = endTime - (System.currentTimeMillis() - Pref.getIn().getTimeDifference());

            } else{
                diff = endTime - System.currentTimeMillis();
            }

                // Ticks once a second and shows the remaining time through msToString. A diff at
                // or below zero makes the timer finish at once, which removes the row.
                holder.timer = new CountDownTimer(diff, 1000) {

            public void onTick(long millisUntilFinished) {

                holder.time_left.setText(String.format("%s left", msToString(millisUntilFinished)));
            }

            // When the countdown ends, the row is taken out of the list and the adapter,
            // removed_flag is set for the bidding-screen result, and an emptied list shows the
            // no-result layout. A holder no longer bound, at position -1, removes nothing.
            public void onFinish() {
                try {

                    if (data != null) {

                        if (data.size() > 0) {

                               if ((holder.getAdapterPosition()) != -1) {
                                    data.remove(holder.getAdapterPosition());
                                    myAdapter.notifyItemRemoved(holder.getAdapterPosition());
                                   removed_flag = true;

                            if (data.size() == 0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                tv_noresult.setText(act_context.getResources().getString(R.string.Active));
                                img_noresult.setBackgroundDrawable(act_context.getResources().getDrawable(R.mipmap.img_active));
                                searchFilters.clear();
                                if (search_list!=null) search_list.setAdapter(null);
                                rcv_active.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }.

            start();
        } catch(
    Exception e)
    {
        e.printStackTrace();
    }
    // Opens the details screen for the row the holder shows now, passing its auction_id and
    // auction_event_id.
    holder.myCardView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View v){
            if (!netCheck()) {
                AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|Details");
                Intent intent_dealsson_point = new Intent(act_context, AuctionDetailsPage.class);
                intent_dealsson_point.putExtra("auction_id", data.get(holder.getAdapterPosition()).getAuction_id());
                intent_dealsson_point.putExtra("auction_event_id", data.get(holder.getAdapterPosition()).getAuction_event_id());
                intent_dealsson_point.putExtra("from_screen", "active");
                intent_dealsson_point.putExtras(intent_dealsson_point);
                bidnow_position = holder.getAdapterPosition();
                startActivity(intent_dealsson_point);
                act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);


            }

        }
    });
    // Toggles following for this row: the request carries the row's current show_watchlist_type,
    // and the reply replaces the row.
    holder.img_fav.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
            if (!netCheck()) {

                if (data.get(holder.getAdapterPosition()).getShow_watchlist_type().equals("addwatchlist")) {
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|Watchlist|Add");
                } else {
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|Watchlist|Remove");
                }
                UpdateWatchListData(auctionobjs.get(holder.getAdapterPosition()), holder.getAdapterPosition(), "watchlist");

            }
        }
    });
    holder.btn_bidnow.setOnClickListener(new View.OnClickListener()

    {
        public void onClick (View v){
            // Taps within 1000 ms of the last accepted one are ignored; elapsedRealtime does not
            // move with wall-clock changes.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            if (!netCheck()) {
                // Checked again at click time because the holder may now show a different row than
                // when it was bound.
                if (data.get(holder.getAbsoluteAdapterPosition()).getShow_bidnow().equals("y")) {
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|Bid Now");
                    bidnow_position = holder.getAbsoluteAdapterPosition();
                    Intent intent = new Intent(act_context, BiddingScreen.class);
                    String auction_id = data.get(bidnow_position).getAuction_id();
                    intent.putExtra("auction_id", auction_id);
                    intent.putExtra("auction_event_id", data.get(bidnow_position).getAuction_event_id());
                    intent.putExtra("from", "main");

                    // RESULT_OK with data does one of two things. If a countdown removed a row
                    // meanwhile, indices may have shifted and the whole list reloads; otherwise
                    // each row with the captured auction_id is refreshed in place. RESULT_OK
                    // without data changes nothing, and any other result reloads page 1.
                    faLauncher.launch(intent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            if (result.getData() != null) {
                                if (removed_flag) {
                                    removed_flag = false;
                                    if (!netCheck()) {
                                        spage = 1;
                                        GetAuctionsData("", "", "", false);
                                    }
                                } else {
                                    for (int i = 0; i < auctionobjs.size(); i++) {
                                        if (!netCheck() && auctionobjs.get(i).getAuction_id().equals(auction_id))
                                            UpdateWatchListData(auctionobjs.get(i), i, "refresh");
                                    }
                                }

                            }

                        }else {
                            if (!netCheck()) {
                                spage = 1;
                                GetAuctionsData("", "", "", false);
                            }
                        }

                    });

                    act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    // The row's countdown stops once the bidding screen opens and starts again
                    // when the row is next bound.
                    if  (holder.timer!=null){
                        holder.timer.cancel();
                    }


                }

            }

        }

    })
    ;


}

    /**
     * Reformats an amount with Indian digit grouping. Commas and the rupee sign are stripped, the
     * last digit is set aside, and the rest gets a comma before every second digit counted from
     * the right. Example: "1234567" gives "₹ 12,34,567", "5000" gives "₹ 5,000" and "500" stays "₹
     * 500". At least one character must remain after stripping, or charAt throws.
     */
    public static String rupeeFormat(String value){
       value = value.replace(",","");
        value = value.replace("\u20B9 ","");
        value = value.replace("\u20B9","");
        char lastDigit=value.charAt(value.length()-1);
        String result = "";
        int len = value.length()-1;
        int nDigits = 0;

        // Walks right to left over every digit but the last; the i > 0 check keeps a comma from
        // leading the number.
        for (int i = len - 1; i >= 0; i--)
        {
            result = value.charAt(i) + result;
            nDigits++;
            if (((nDigits % 2) == 0) && (i > 0))
            {
                result = "," + result;
            }
        }

        value = "\u20B9 "+result+lastDigit;
        return value;
    }

    /**
     * Formats a duration as hours, minutes and seconds, each with at least two digits; hours are
     * not wrapped at 24, and any part of a second is dropped. Example: 3,725,000 ms is 3725 s,
     * giving "01h:02m:05s", and 90,000,000 ms gives "25h:00m:00s".
     */
    public static String msToString(long ms) {

        long totalSecs = ms / 1000;
        long hours = (totalSecs / 3600);
        long minutes = (totalSecs / 60) % 60;
        long seconds = totalSecs % 60;

        String hour = (hours == 0) ? "00" : ((hours < 10) ? "0" + hours : "" + hours);
        String minute = (minutes == 0) ? "00" : ((minutes < 10) ? "0" + minutes : "" + minutes);
        String second = (seconds == 0) ? "00" : ((seconds < 10) ? "0" + seconds : "" + seconds);

        return hour + "h:" + minute + "m:" + second + "s";
    }


    /**
     * Turns a non-success status into an alert. Status 3 uses details as the title and a
     * validation error's description as the text; 8, 12 and any other status show details under a
     * fixed title. A missing JSON field is logged and no dialog appears.
     */
    public void  apiStatusRes(final Context context, final int status, final JSONObject jobj_root){

        if (status == 3) {
            try {
                String details = jobj_root.getString("details");
                JSONArray validation_error_array = jobj_root.getJSONObject("validationErrors").getJSONArray("validationerror");
                String description = "";
                // Only the last validation error's description is shown
                for (int k = 0; k < validation_error_array.length(); k++) {
                    description = validation_error_array.getJSONObject(k).getString("description");
                }
                alertMessage(context,details,description,"");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (status==8) {
            try {
                alertMessage(context,"Alert..!",jobj_root.getString("details"),"8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (status==12) {
            try {
                alertMessage(context,"Alert..!",jobj_root.getString("details"),"12");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else  {
            try {
                alertMessage(context,"Alert..!",jobj_root.getString("details"),"");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows title and message in the app's custom dialog; the OK button and the close icon both
     * dismiss it.
     */
    public void alertMessage(final Context context, String title, String message, final String type) {
            final Dialog myDialog = new Dialog(context, R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.custom_alert_dialogue);

        AppCompatTextView dialogTitle = myDialog.findViewById(R.id.alert_title);
        AppCompatTextView dialogContent = myDialog.findViewById(R.id.alert_text);
        dialogTitle.setText(title);
        dialogContent.setText(message);
        myDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
            myDialog.findViewById(R.id.img_close_popup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        myDialog.show();


    }
    
    /**
     * An empty error message is replaced with a generic connection message.
     */
    public void apiFailure(Activity context, String msg) {

        if (msg.equals("")) {
            try {
                alertMessage(context,"Oops..!", "Connection failed, please try again","");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                alertMessage(context,"Oops..!", msg,"");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the terms page at url in a WebView inside a dialog. Agree needs the checkbox ticked
     * and reports "Agreed" through tcCheck. The other button opens LoginActivity and finishes the
     * host when tc_button contains "cancel", and otherwise reports "Later". The close icon appears
     * after a link is followed and steps back through the page history, opening LoginActivity when
     * there is none.
     */
    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi", "NewApi"})
    public void alertURLDialog_Auctions(final String url, final String tc_id, final String tc_button, final String tc_cb_text) {
        final Dialog url_dialog = new Dialog(act_context, R.style.ThemeDialogCustom) ;
        url_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        url_dialog.setContentView(R.layout.dialog_auctions_terms);
        // Back presses and outside taps cannot dismiss the dialog, so one of its buttons has to be
        // used.
        url_dialog.setCancelable(false);

        AppCompatButton btn_cancel = url_dialog.findViewById(R.id.btn_terms_cancel);
        AppCompatButton btn_agree = url_dialog.findViewById(R.id.btn_terms_agree);
        final AppCompatCheckBox cb_terms_agree = url_dialog.findViewById(R.id.cb_auctions_terms);

        btn_cancel.setText(tc_button);


        final AppCompatImageView bt_close_web = url_dialog.findViewById(R.id.bt_close_web);

        web_terms = url_dialog.findViewById(R.id.web_auctions_terms);

        cb_terms_agree.setText(tc_cb_text);

        WebSettings settings = web_terms.getSettings();
        // JavaScript and DOM storage are on for the loaded page, which is fitted to the view width
        // with zoom gestures but no zoom buttons.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The back key goes through DialogKeyListener, which steps back through the WebView's
        // history.
        url_dialog.setOnKeyListener(new DialogKeyListener());


        web_terms.setWebViewClient(new WebViewClient() {

            // A progress indicator covers each load, from page start until page finish.
            @Override
            public void onPageStarted(WebView view, String url,Bitmap favicon) {

                try {
                    act_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().show(act_context);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    act_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().dismiss(act_context);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


                super.onPageFinished(view, url);

            }



            // Links open inside this WebView and not in another app; after 500 ms the close icon
            // shows so the user can step back. This String overload serves older platform
            // versions, and the WebResourceRequest one serves newer ones.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_close_web.setVisibility(View.VISIBLE);
                    }
                },500);

                return true;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_close_web.setVisibility(View.VISIBLE);
                    }
                }, 500);

                return true;
            }
        });

        // An IllegalArgumentException from loadUrl is logged, and the dialog still shows.
        try {
            web_terms.loadUrl(url);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }


        //Buttons

        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The match is case-sensitive, so a label of "Cancel" with a capital C takes the
                // Later path.
                if (tc_button.contains("cancel")) {
                    Intent intent_singin = new Intent(act_context, LoginActivity.class);
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|T&C|Cancel");
                    startActivity(intent_singin);
                    act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    act_context.finish();
                }else{
                    tcCheck(tc_id,"Later");
                }
                url_dialog.dismiss();
            }
        });

        btn_agree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if  (cb_terms_agree.isChecked()){
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|T&C|Agreed");
                    tcCheck(tc_id,"Agreed");
                    url_dialog.dismiss();

                } else{
                    Toast.makeText(act_context, "Please Agree to Acme Motors Auction Terms", Toast.LENGTH_SHORT).show();
                }

            }
        });

        bt_close_web.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (web_terms.canGoBack()) {
                    web_terms.goBack();
                }else{
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|T&C|Close");
                    Intent intent_singin = new Intent(act_context, LoginActivity.class);
                    startActivity(intent_singin);
                    act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    act_context.finish();
                }
            }
        });


        url_dialog.show();
    }



    /**
     * Consumes back presses while the WebView has history, and goes back only on key-up so one
     * press steps back one page. Without history it returns false, and the non-cancelable dialog
     * stays open.
     */
    private class DialogKeyListener implements Dialog.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK && web_terms.canGoBack()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    AppConstants.eventTrack(act_context, "Auctions", "Auctions|Active|T&C|Close");
                    web_terms.goBack();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Reports the user's choice ("Agreed" or "Later") for terms tc_id. When the server answers
     * status 1 with details "ok" in any letter case, the list reloads with from "tnc" and the
     * current spage.
     */
    public void tcCheck(final String tc_id, final String status) {

        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.firstlogincheck));
        params.put("tc_id", tc_id);
        params.put("tc_status", status);
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");
        params.put("event_mode", "live");



        RetrofitClient.getInstance().doBackProcess(act_context, params,"", new APIResponse() {

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jobj_root = new JSONObject(response);
                    int status = jobj_root.getInt("status");
                    if (status == 1) {
                        String details = jobj_root.getString("details");
                        if(details.equalsIgnoreCase("ok")){
                            GetAuctionsData("", "", "tnc", false);
                        }
                    } else  {
                        apiStatusRes(act_context,status, jobj_root);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(String error) {
                apiFailure(act_context, error);

            }
        });


    }

    /**
     * Returns true when there is no connection, after showing a toast, so callers go ahead only on
     * !netCheck(); each offline check shows the toast again.
     */
    public boolean netCheck() {
        if (!isConnectingToInternet()) {
            Toast.makeText(act_context, "Please check your internet connectivity and try again!", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * True as soon as any network that ConnectivityManager lists is CONNECTED.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager)act_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Refreshes, in place, every row with the given auction id through UpdateWatchListData; with
     * no match nothing is sent.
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
