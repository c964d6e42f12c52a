/*
 * Hosts the home screen of an auction app: a drawer menu, a toolbar and three tabbed fragment
 * pages whose item counts show in custom tab views. On start it calls the home API, stores the
 * returned profile, links and Firebase keys in Pref, then builds the pager and attaches Firebase
 * listeners under two keys from that reply. Those listeners forward added, changed and removed
 * auction entries to the fragment at the shared static tab index. The drawer actions open other
 * screens or dialogs (contact form, system info, about, app-update notice). Back presses and
 * restores can clear the static filter state held by FR_Active.
 */
package com.velralin.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velralin.AppConstants;
import com.velralin.App_cte;
import com.velralin.BuildConfig;
import com.velralin.Logout_Implementation;
import com.velralin.R;
import com.velralin.main.DealerDetailsActivity;
import com.velralin.mybids.BidsPager;
import com.velralin.myrequests.RaiseRequest;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.notifications.RefreshDataNotify;
import com.velralin.util.BetterActivityResult;
import com.velralin.util.Pref;
import com.velralin.util.SkipPsw;
import com.velralin.util.WebAct;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the hub that fragments and notifiers call back into: tab counts arrive through
 * tabCount, bid refreshes through onUIChanges, and a request to show the first page through
 * callFrag. It also fills each fragment's data through the Firebase listeners below.
 */
public class HomePager extends AppConstants implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        Logout_Implementation, RefreshDataNotify.Listener, SkipPsw, FR_Followed.CallFragment, TabCounts {

    private Toolbar mTopToolbar;
    private ViewPager viewPager;
    DrawerLayout drawer;
    ImageView img_user;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    TextView txt_version, txt_username;
    AppCompatTextView txt_logout;
    /**
     * TITLES holds the three tab labels and sets the loop bounds for the custom tab views; h_key
     * holds the preference keys whose stored values go into every home API request.
     */
    String[] TITLES, h_key;
    ListView search_list;
    EditText et_dealer_feedback;

    /**
     * Created once in onCreate and handed to every fragment, so all pages launch activities for a
     * result through the same launcher.
     */
    BetterActivityResult<Intent, ActivityResult> homeLauncher;

    ViewPagerAdapter viewPagerAdapter;
    private TabLayout tabLayout;
    /**
     * Static, so it keeps its value beyond this instance; it starts at 0 and changes only when a
     * tab is selected. Every Firebase callback casts and notifies the fragment at this index.
     */
    public static int tabpos;

    /**
     * Lower-cased comparison is not stored; matching happens in checkBucket with equalsIgnoreCase.
     * Each successful home call appends the reply's buckets, so duplicates are possible but
     * harmless to the membership test.
     */
    ArrayList<String> myBuckets = new ArrayList<>();
    /**
     * tvList and tvCount are parallel lists indexed by tab position: entry i is the title or count
     * view of tab i, filled in order by setCountForTab.
     */
    ArrayList<AppCompatTextView> tvList = new ArrayList<>();
    ArrayList<AppCompatTextView> tvCount = new ArrayList<>();
    String api_ID = "";
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Hold the last non-empty maxdate, maxbid and winner values seen in onChildChanged; a child
     * that omits a field is forwarded with the value kept from an earlier event.
     */
    String maxDate = "", maxBid = "";
    /**
     * fbCount is the child total from the latest value snapshot and childCount counts onChildAdded
     * calls since that snapshot; the first child listener compares them to spot the last replayed
     * child.
     */
    int winner_id = 0, fbCount = 0, childCount = 0;

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public ComponentName getCallingActivity() {
        return super.getCallingActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Registered first in onCreate so the launcher exists before the fragments are built in
        // setupViewPager.
        homeLauncher = BetterActivityResult.registerActivityForResult(HomePager.this);

        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);

        // Keys are read from resources here and used by getparams on each home call.
        h_key = getResources().getStringArray(R.array.UserDetails);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        search_list = findViewById(R.id.search_list_active);

        View header = navigationView.getHeaderView(0);

        img_user = header.findViewById(R.id.img_user);
        txt_username = header.findViewById(R.id.txt_username);
        txt_version = findViewById(R.id.txt_version);
        api_ID = getResources().getString(R.string.api_id);

        txt_version.setText("Version: " + BuildConfig.VERSION_NAME);

        txt_logout = findViewById(R.id.txt_logout);
        txt_logout.setOnClickListener(this);

        // Opens the privacy page inside WebAct, passing the page address and title as extras, with
        // a slide-in animation.
        findViewById(R.id.tv_privacy).setOnClickListener(v -> {
            Intent intent = new Intent(HomePager.this, WebAct.class);
            intent.putExtra("webUrl", "https://www.auctions.example/mob/terms/privacy");
            intent.putExtra("webTitle", "Privacy Policy");
            startActivity(intent);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        });

        // Inflates the search menu into the toolbar; onMenuItemSelected returns true for every
        // item, so the activity itself handles none of them.
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                inflater.inflate(R.menu.menu_auction_search, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return true;
            }
        });

        // The home drawer item restarts this screen with from set to an empty string, which clears
        // the shared filters here; a restore passes "restore", so the filters survive that
        // restart.
        if (getIntent().getStringExtra("from").equals("")) {
            resetFilters();
        }

        // The toggle links the toolbar's navigation button to the drawer; the overridden open and
        // close callbacks only call their super versions.
        toggle = new ActionBarDrawerToggle(this, drawer, mTopToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Registers this activity with RefreshDataNotify so its refresh events land in the
        // listener methods implemented here.
        RefreshDataNotify.setListener(this);

        drawer.addDrawerListener(toggle);

        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves the drawer icons in their own colors instead of the default
        // tint.
        navigationView.setItemIconTintList(null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        // syncState is called after the toggle is added as a drawer listener, so the indicator
        // matches the drawer's current open or closed state.
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(true);

        // Same labels and order as the fragments added in setupViewPager; positions 0, 1 and 2
        // must line up with the adapter.
        TITLES = new String[3];
        TITLES[0] = "ACTIVE";
        TITLES[1] = "FOLLOWED";
        TITLES[2] = "CLICK TO BUY";

        //Initializing the ViewPager
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // Linked now with no adapter yet, so no tabs exist until setupViewPager runs after a
        // successful home call.
        tabLayout.setupWithViewPager(viewPager);

        // The TabLayout's first child is the strip holding the tab views; dividers go between tabs
        // only, not at the ends.
        LinearLayout tl = (LinearLayout) tabLayout.getChildAt(0);
        tl.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // A 2 by 1 pixel bar in the tab line color; the LinearLayout stretches it to the strip
        // height.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.tabline));
        drawable.setSize(2, 1);

        // Negative padding lets each divider reach past the strip edges instead of being inset.
        tl.setDividerPadding(-2);
        tl.setDividerDrawable(drawable);

        // The home call starts only when netCheck() returns false; otherwise the pager keeps no
        // adapter and no tabs appear.
        if (!netCheck()) {
            homeApiCall();
        }
        viewPager.setCurrentItem(0);
    }

    //Adding fragments to viewpager
    private void setupViewPager(final ViewPager viewPager) {
        // Called from homeApiCall on status 1, after Pref holds the reply. Builds the three
        // fragments with the shared launcher and search list, attaches the adapter, then replaces
        // each tab with a custom title-and-count view.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new FR_Active(homeLauncher, search_list), "ACTIVE");
        viewPagerAdapter.addFragment(new FR_Followed(homeLauncher, search_list), "FOLLOWED");
        viewPagerAdapter.addFragment(new FR_BuyNow(homeLauncher, search_list), "CLICK TO BUY");

        // With three pages, a limit of 3 keeps every page's fragment alive while another is shown,
        // so Firebase callbacks reach a live fragment at any tabpos.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step while the pages are swiped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(viewPagerAdapter);
        // Must run after setAdapter, because getTabAt only returns tabs once the adapter has
        // populated the TabLayout.
        for (int i = 0; i < TITLES.length; i++) {
            setCountForTab(i, tabLayout);
        }

        // On each selection: move the pager, tell the new page it resumed, give only that page an
        // options menu, record tabpos, and recolor the custom tab views.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The adapter returns its stored instances, so these casts assume every page
                // implements FragmentLifecycle.
                viewPager.setCurrentItem(tabLayout.getSelectedTabPosition());
                ((FragmentLifecycle) viewPagerAdapter.getItem(tabLayout.getSelectedTabPosition())).onResumeFragment();
                invalidateFragmentMenus(tabLayout.getSelectedTabPosition());

                // Updated here only, so Firebase events route to the page the user picked.
                tabpos = tabLayout.getSelectedTabPosition();

                // Selected tab gets the dark blue title and blue count oval; the other two get
                // grey, e.g. selecting position 2 greys tabs 0 and 1.
                for (int i = 0; i < TITLES.length; i++) {
                    if (i == tabLayout.getSelectedTabPosition()) {
                        tvList.get(i).setTextColor(ContextCompat.getColor(HomePager.this, R.color.blue_dark));
                        tvCount.get(i).setBackgroundResource(R.drawable.oval_blue);
                    } else {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dark_grey));
                        tvCount.get(i).setBackgroundResource(R.drawable.oval_gray);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Gives the initially shown page (index 0 after setCurrentItem in onCreate) the only
        // options menu.
        invalidateFragmentMenus(viewPager.getCurrentItem());
    }

    /**
     * Inflates a title and count view for one tab, starts the count at "0", and highlights
     * position 0 as the initially selected tab.
     */
    private void setCountForTab(int position, TabLayout tabLayout) {
        View rootView = getLayoutInflater().inflate(R.layout.item_tab, null);
        final AppCompatTextView tabTitle = rootView.findViewById(R.id.tabTitle);
        final AppCompatTextView tabCount = rootView.findViewById(R.id.tabCount);

        tabTitle.setText(TITLES[position]);
        tabCount.setText("0");

        if (position == 0) {
            tabTitle.setTextColor(ContextCompat.getColor(this, R.color.blue_dark));
            tabCount.setBackgroundResource(R.drawable.oval_blue);
        }
        tvList.add(tabTitle);
        tvCount.add(tabCount);

        // getTabAt returns a tab only after the adapter has populated the layout; the views are
        // also stored in tvList and tvCount for later recoloring and counts.
        tabLayout.getTabAt(position).setCustomView(rootView);
    }

    /**
     * A solid color drawable that draws the given letters in bold white, sized to fill its canvas
     * minus padding and centered.
     */
    public class LetterAvatar extends ColorDrawable {
        private Resources pResources;
        Paint paint = new Paint();
        Rect bounds = new Rect();
        String pLetters;
        int pSize = 0;
        private float ONE_DP = 0;
        private int pPadding;
        float pMesuredTextWidth;
        int pBoundsTextwidth;
        int pBoundsTextHeight;

        /**
         * sizeInDP becomes the total padding in pixels; at 26 dp and a density of 2.0, pPadding is
         * 52 px, so 26 px come off each side after centering.
         */
        public LetterAvatar(Context context, int color, String letters, int sizeInDP) {
            super(color);
            this.pLetters = letters;
            pResources = context.getResources();
            ONE_DP = 1F * pResources.getDisplayMetrics().density;
            pPadding = Math.round(sizeInDP * ONE_DP);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            paint.setAntiAlias(true);
            // Reset on every draw so the text size is recomputed for the current canvas size.
            pSize = 0;
            // Grows the text size one pixel at a time until the letter bounds height reaches the
            // canvas height minus padding, or the measured width reaches the canvas width minus
            // padding. On a 120 px square canvas with 52 px padding the loop stops at the first
            // size whose height or width reaches 68 px. If the canvas is no larger than the
            // padding, the loop runs once and keeps size 1.
            do {
                paint.setTextSize(++pSize);
                paint.getTextBounds(pLetters, 0, pLetters.length(), bounds);
            } while (bounds.height() < (canvas.getHeight() - pPadding)
                    && paint.measureText(pLetters) < (canvas.getWidth() - pPadding));
            paint.setTextSize(pSize);
            pMesuredTextWidth = paint.measureText(pLetters);
            pBoundsTextHeight = bounds.height();
            // Horizontal center: half the spare width, e.g. (120 − 60) / 2 = 30 px.
            float x = (canvas.getWidth() - pMesuredTextWidth) / 2;
            // drawText places the baseline at y, so the text height plus half the spare height
            // centers it vertically: 50 + (120 − 50) / 2 = 85.
            float y = pBoundsTextHeight + ((canvas.getHeight() - pBoundsTextHeight) / 2);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setColor(Color.WHITE);
            canvas.drawText(pLetters, x, y, paint);
        }

    }

    /**
     * Forwards the refresh string to the page currently shown; does nothing until the adapter
     * exists, and assumes that page implements RefreshBid.
     */
    @Override
    public void onUIChanges(String s) {
        if (viewPagerAdapter != null && viewPager != null) {
            ((RefreshBid) viewPagerAdapter.getItem(viewPager.getCurrentItem())).refreshBid(s);
        }
    }

    /**
     * Moves to the first page; the count argument is not used here.
     */
    @Override
    public void callFrag(String count) {
        viewPager.setCurrentItem(0);
    }

    /**
     * Writes the three counts into the tab badges by index; tvCount must already hold three views,
     * so this only works after setupViewPager.
     */
    @Override
    public void tabCount(int live_count, int watch_count, int buy_count) {
        tvCount.get(0).setText("" + live_count);
        tvCount.get(1).setText("" + watch_count);
        tvCount.get(2).setText("" + buy_count);
    }

    /**
     * Keeps fragment instances and titles in two parallel lists, so getItem returns the same
     * object every time rather than creating a new one.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page is moved to the RESUMED state; the others
            // stop at STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * References the auctions_update child named by firebase_uid; set in homeApiCall and released
     * in onDestroy.
     */
    private DatabaseReference mDatabase;
    private ChildEventListener childEventListener, childEventListener2;

    /**
     * Fires with the whole node on attach and on every change under it. Each time, it records the
     * child total, resets the counter and re-registers a fresh child listener, which replays every
     * existing child through onChildAdded.
     */
    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            fbCount = (int) snapshot.getChildrenCount();
            childCount=0;
            // Removes the previous child listener so only one is attached and each replay is
            // counted once.
            if (childEventListener != null)
                mDatabase.removeEventListener(childEventListener);
            childEventListener = mDatabase.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    // The replay calls onChildAdded once per existing child, so after N calls
                    // childCount equals the snapshot's N children.
                    childCount=childCount+1;
                    // Only the call that makes the counts equal, e.g. the 5th of 5, can notify the
                    // page, so one replay triggers at most one onDataAdded.
                    if (fbCount==childCount) {
                        if (viewPagerAdapter != null) {
                            // The child must carry a non-empty bucket that is one of this user's
                            // buckets from the home reply.
                            if (snapshot.child("bucket").getValue() != null && snapshot.child("bucket").getValue().toString().length() != 0) {
                                if (checkBucket(snapshot.child("bucket").getValue().toString())) {
                                    ((FirebaseDBCalls) viewPagerAdapter.getItem(tabpos)).onDataAdded();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    // Copies the non-empty maxdate, maxbid and winner values into fields, then
                    // passes the child key and those values to the current page.
                    try {
                        if(snapshot.child("maxdate").getValue()!=null && snapshot.child("maxdate").getValue().toString().length()>0){
                            maxDate=snapshot.child("maxdate").getValue().toString();
                        }
                        if(snapshot.child("maxbid").getValue()!=null&&snapshot.child("maxbid").getValue().toString().length()>0){
                            maxBid= snapshot.child("maxbid").getValue().toString();
                        }
                        // A non-numeric winner throws here, so the catch skips the page update for
                        // that event.
                        if(snapshot.child("winner").getValue()!=null&&snapshot.child("winner").getValue().toString().length()>0)
                        winner_id = Integer.parseInt(snapshot.child("winner").getValue().toString());
                        if (viewPagerAdapter != null)
                            ((FirebaseDBCalls) viewPagerAdapter.getItem(tabpos))
                                    .onDataChanged(snapshot.getKey(), maxBid, maxDate, winner_id);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    if (viewPagerAdapter!=null) {
                        ((FirebaseDBCalls) viewPagerAdapter.getItem(tabpos)).onDataRemoved(snapshot.getKey());
                    }
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    private DatabaseReference mDatabase2;

    /**
     * Same replay-and-count scheme as the first listener, for the node keyed by firebase_uid_ctob,
     * with its own counters and the ...2 callbacks.
     */
    ValueEventListener valueEventListener2 = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            fbCount2 = (int) snapshot.getChildrenCount();
            childCount2 = 0;
            if (childEventListener2 != null)
                mDatabase2.removeEventListener(childEventListener2);
            childEventListener2 = mDatabase2.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    childCount2 = childCount2 + 1;
                    // Here too only the last child of a replay, if its bucket matches, triggers
                    // onDataAdded2.
                    if (fbCount2 == childCount2) {
                        if (viewPagerAdapter != null) {
                            if (snapshot.child("bucket").getValue() != null && snapshot.child("bucket").getValue().toString().length() != 0) {
                                if (checkBucket(snapshot.child("bucket").getValue().toString())) {
                                    ((FirebaseDBCalls) viewPagerAdapter.getItem(tabpos)).onDataAdded2();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    // Only the key is forwarded for this node; no bid, date or winner fields are
                    // read.
                    try {
                        if (viewPagerAdapter != null)
                            ((FirebaseDBCalls) viewPagerAdapter.getItem(tabpos))
                                    .onDataChanged2(snapshot.getKey());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    if (viewPagerAdapter != null) {
                        ((FirebaseDBCalls) viewPagerAdapter.getItem(tabpos)).onDataRemoved2(snapshot.getKey());
                    }
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    /**
     * Counters for the second listener, kept apart so the two replays cannot disturb each other's
     * counts.
     */
    int fbCount2 = 0, childCount2 = 0;

    /**
     * Builds the home request: the action from resources, fixed live-mode and trade-in flags,
     * stored credentials, and one entry per h_key with its stored preference value.
     */
    public Map<String, String> getparams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", getResources().getString(R.string.homeapi));
        params.put("event_mode", "live");
        params.put("user", Pref.getIn().getUser_name());
        params.put("password", Pref.getIn().getPsw());
        params.put("email", Pref.getIn().getEmail());
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");

        // A key in h_key that matches a fixed name above would overwrite that entry, since later
        // puts replace earlier ones.
        for (int i = 0; i < h_key.length; i++) {
            params.put(h_key[i], Pref.getIn().getSharedPref_val(h_key[i]));
        }
        return params;
    }

    /**
     * Posts getparams() through RetrofitClient; the reply's status picks the branch. SkipPsw also
     * calls this to retry.
     */
    public void homeApiCall(){
        RetrofitClient.getInstance().doBackProcess(HomePager.this, getparams(), "", new APIResponse() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onSuccess(String result) {

                // Locals that receive the reply fields before each is copied into Pref.
                String user_status = "", newversion_notice = "", myWins = "", firebase_uid = "", velralin_helpline1 = "",
                        profilename = "", velralin_helpline2 = "", dealership_details_url = "", proof_types = "", firebase_uid_ctob = "";
                try {
                    JSONObject jsonMainNode = new JSONObject(result);

                    // status 1 stores the reply and builds the screen; 5 shows a message that
                    // leads to logout; 13 asks for a password change; any other value goes to
                    // apiStatusRes.
                    int status = jsonMainNode.getInt("status");
                    if (status == 1) {
                        newversion_notice = jsonMainNode.getString("newversion_notice");
                        Pref.getIn().setNewversion_notice(newversion_notice);

                        user_status = jsonMainNode.getString("update_version");
                        Pref.getIn().setUpdate_version(user_status);

                        myWins = jsonMainNode.getString("mywins_link");
                        Pref.getIn().setMyWins(myWins);

                        firebase_uid = jsonMainNode.getString("firebase_uid");
                        Pref.getIn().setFirebase_uid(firebase_uid);

                        firebase_uid_ctob = jsonMainNode.getString("firebase_uid_ctob");
                        Pref.getIn().setFirebase_uid_ctob(firebase_uid_ctob);

                        profilename = jsonMainNode.getString("profilename");
                        Pref.getIn().setProfilename(profilename);

                        velralin_helpline1 = jsonMainNode.getString("velralin_helpline1");
                        Pref.getIn().setVelralin_helpline1(velralin_helpline1);

                        velralin_helpline2 = jsonMainNode.getString("velralin_helpline2");
                        Pref.getIn().setVelralin_helpline2(velralin_helpline2);

                        dealership_details_url = jsonMainNode.getString("dealership_details_url");
                        Pref.getIn().setDealership_details_url(dealership_details_url);

                        proof_types = jsonMainNode.getString("proof_types");
                        Pref.getIn().setProof_types(proof_types);

                        // A missing key makes getJSONArray throw, and the catch below skips the
                        // pager, avatar and listeners.
                        JSONArray array = jsonMainNode.getJSONArray("firebase_buckets");

                        for (int i = 0; i < array.length(); i++) {
                            myBuckets.add(array.get(i).toString());
                        }

                        // Only a non-empty profile name gets shown, with a letter avatar.
                        if (Pref.getIn().getProfilename().length() > 0) {
                            final String name = "" + Pref.getIn().getProfilename();

                            // Capitalizes the first character, then the avatar takes it alone:
                            // "dealer" becomes "Dealer" and the avatar shows "D".
                            String firstLetter = name.substring(0, 1).toUpperCase() + name.substring(1);
                            txt_username.setText("" + name);
                            img_user.setBackground(new LetterAvatar(HomePager.this, getResources().getColor(R.color.faded_blue), firstLetter.substring(0, 1), 26));
                        }

                        // The pager is built only after Pref holds the reply, since the fragments
                        // and listeners read it.
                        setupViewPager(viewPager);

                        // Both listeners attach under auctions_update, at the two keys just
                        // stored; a value listener attach also delivers the current node at once.
                        mDatabase = FirebaseDatabase.getInstance().getReference("auctions_update").child(Pref.getIn().getFirebase_uid());
                        mDatabase.addValueEventListener(valueEventListener);
                        mDatabase2 = FirebaseDatabase.getInstance().getReference("auctions_update").child(Pref.getIn().getFirebase_uid_ctob());
                        mDatabase2.addValueEventListener(valueEventListener2);

                        // .info/connected is Firebase's connection-state path and reports true or
                        // false as the client connects or drops.
                        FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Each false report bumps a static counter; the error is posted
                                // only when it reaches exactly 2, so later drops post nothing
                                // more.
                                if (!snapshot.getValue(Boolean.class))
                                    if (++App_cte.firebaseDBCount == 2) {
                                        postError();
                                    }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                            }
                        });

                    } else if (status == 5) {
                        // The dialog type "normal_logout" is handed to alertMessageDialog with the
                        // server's details text.
                        alertMessageDialog("Message...!", jsonMainNode.getString("details"), "normal_logout");
                    } else if (status == 13){
                        alertChangePasswordDialog(HomePager.this, jsonMainNode);
                    } else {
                        apiStatusRes(HomePager.this, status, jsonMainNode);
                    }
                } catch (Exception e) {
                    // Any parse error ends the success path silently, leaving the pager unbuilt.
                    e.printStackTrace();
                } finally {
                    // Runs on every reply, even after an exception, and checks the update flag
                    // stored in Pref, which may come from an earlier reply.
                    updateAlert(Pref.getIn().getUpdate_version());
                }
            }

            @Override
            public void onFailure(String result) {
                // Shows the failure text as a short toast; there is no retry.
                Toast.makeText(HomePager.this, result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports a lost Firebase connection through the uncrypted call; both callbacks ignore the
     * result.
     */
    public void postError(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("err_err", "Firebase NOT connected");
        params.put("err_msg", "Firebase NOT connected");
        params.put("err_page", "firebasedb");
        params.put("action", "submiterror");
        params.put("err_params", "");

        RetrofitClient.getInstance().getNoCryptCoreRes(HomePager.this, "", params, new APIResponse() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String result) {
            }
        });
    }

    /**
     * Repeats the home call, so the home reply is processed again.
     */
    @Override
    public void skippsw() {
        homeApiCall();
    }

    /**
     * "1" shows the compulsory notice and "2" the optional one; any other value shows nothing.
     */
    private void updateAlert(String pref_val) {
        switch (pref_val) {
            case "1":
                // The stored date is set before the dialog opens, so the notice shows at most once
                // per getCurrentDate() value.
                if (!getCurrentDate().equalsIgnoreCase(Pref.getIn().getUpdatedDate())) {
                    Pref.getIn().setUpdatedDate(getCurrentDate());
                    dialog_AppUpdate(this,
                            "New Version Notice",
                            "A new version of the " + " My VelraLin " + " app has been launched. \n\nDownload it from the Google Playstore now.",
                            1);
                }
                break;
            case "2":
                if (!getCurrentDate().equalsIgnoreCase(Pref.getIn().getUpdatedDate())) {
                    Pref.getIn().setUpdatedDate(getCurrentDate());
                    dialog_AppUpdate(this, "New Version Notice", "A new version of the My VelraLin app has been launched. \n\nDownload it from the Google Playstore now.", 2);
                }
                break;

        }
    }

    /**
     * Reuses a shared alert layout: it hides the close icon and OK button and turns the search
     * button into update-now and the cancel button into update-later.
     */
    public void dialog_AppUpdate(final Context context, String title, String message, int flag) {

        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.custom_alert_dialogue);
        // Not cancelable, so with flag 1 the only way forward is the update button.
        dialog.setCancelable(false);

        AppCompatTextView alert_title = dialog.findViewById(R.id.alert_title);
        AppCompatTextView alert_text = dialog.findViewById(R.id.alert_text);

        alert_title.setText(title);
        alert_text.setText(message);

        AppCompatImageView img_close_popup = dialog.findViewById(R.id.img_close_popup);
        img_close_popup.setVisibility(View.GONE);

        AppCompatButton btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setVisibility(View.GONE);

        AppCompatButton btn_search = dialog.findViewById(R.id.btn_search);
        btn_search.setVisibility(View.VISIBLE);
        AppCompatButton btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.VISIBLE);

        btn_search.setText(context.getResources().getString(R.string.updatenow));
        btn_cancel.setText(context.getResources().getString(R.string.updatelater));

        // Flag 1 hides the update-later button; any other flag keeps it.
        if (flag == 1) {//compulsory update
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
        }

        // Opens the store listing for this package; the dialog stays open.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // A market: URI targets the store app; if no activity handles it, the catch
                    // opens the same listing through a web address instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        // Closes the notice and returns the pager to the first page.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                viewPager.setCurrentItem(0);
            }
        });
        // Any exception thrown by show is printed and the notice is skipped.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item closes the drawer and records an analytics event; screen changes run only when
     * netCheck() returns false. Returns true so the item is treated as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_home:
                if (!netCheck()) {
                    drawer.closeDrawer(GravityCompat.START);
                    Intent bids = new Intent(HomePager.this, HomePager.class);
                    bids.putExtra("from", "");
                    // Clears the task and starts a fresh home screen with from set to "", so its
                    // onCreate resets the filters.
                    bids.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(bids);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    eventTrack(this, "Menu", "Menu|Home");
                }
                break;
            case R.id.nav_mybids:
                if (!netCheck()) {
                    drawer.closeDrawer(GravityCompat.START);
                    Intent bids = new Intent(HomePager.this, BidsPager.class);
                    bids.putExtra("from", "menu");
                    startActivity(bids);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    eventTrack(this, "Menu", "Menu|My Bids");
                }
                break;
            case R.id.nav_myreqeust:
                if (!netCheck()) {
                    // Needs camera and then storage permission; if a check returns false, nothing
                    // more happens here, and onRequestPermissionsResult repeats the same
                    // navigation for those request codes.
                    if (checkPermission("CAMERA", "camera")) {
                        if (checkPermission("STORAGE", "storage")) {
                            drawer.closeDrawer(GravityCompat.START);
                            Intent bids = new Intent(HomePager.this, RaiseRequest.class);
                            bids.putExtra("from", "menu");
                            startActivity(bids);
                            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            eventTrack(this, "Menu", "Menu|My Requests");
                        }
                    }
                }
                break;
            case R.id.nav_profile:
                if (!netCheck()) {
                    drawer.closeDrawer(GravityCompat.START);
                    Intent profile = new Intent(HomePager.this, DealerDetailsActivity.class);
                    profile.putExtra("from", "menu");
                    startActivity(profile);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    eventTrack(this, "Menu", "Menu|MyProfile");
                }
                break;
            // The contact dialog opens without a netCheck; the network check happens when its send
            // button is pressed.
            case R.id.nav_contact_us:
                drawer.closeDrawer(GravityCompat.START);
                eventTrack(this, "Menu", "Menu|Contact Us");
                _dealerFeedback();
                break;
            case R.id.nav_systeminfo:
                drawer.closeDrawer(GravityCompat.START);
                // An empty type string makes this a plain message dialog.
                alertMessageDialog("System Info", getSystemInfo(), "");
                eventTrack(this, "Menu", "Menu|System Info");
                break;
            case R.id.nav_about:
                drawer.closeDrawer(GravityCompat.START);
                eventTrack(this, "Menu", "Menu|App Info");
                api_ID = getResources().getString(R.string.api_id);
                // Builds the about text from the version name, the release date resource and the
                // device's Android release.
                alertMessageDialog("About App", "App Version: " + BuildConfig.VERSION_NAME + "\n" + "Date Of Release: " + getResources().getString(R.string.release_date) + "\n" +
                        "Android Version: " + Build.VERSION.RELEASE + "\n" + "Android Support: 3.0 To all Higher Versions", "aboutus");
                break;

            default:
        }
        return true;
    }

    /**
     * Builds the contact dialog: a message box, a query choice, clickable helpline numbers, and
     * close and send buttons.
     */
    public void _dealerFeedback() {
        final Dialog Feedback_Dialog = new Dialog(this, R.style.ThemeDialogCustom);
        Feedback_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Feedback_Dialog.setContentView(R.layout.dialog_velralin_dealer_helpline);
        Feedback_Dialog.setCancelable(true);

        LinearLayout lay_feedback = Feedback_Dialog.findViewById(R.id.lay_feedback);
        // Focus goes to the layout, not the text box, so the keyboard does not open on show.
        lay_feedback.setFocusableInTouchMode(true);
        lay_feedback.requestFocus();

        et_dealer_feedback = Feedback_Dialog.findViewById(R.id.et_dealer_feedback);
        final AppCompatTextView tv_query_option = Feedback_Dialog.findViewById(R.id.tv_query_option2);
        AppCompatImageView img_close_popup = Feedback_Dialog.findViewById(R.id.img_close_popup);
        RadioGroup radio_queries = Feedback_Dialog.findViewById(R.id.radio_queries);
        RadioButton radio_usedcar = Feedback_Dialog.findViewById(R.id.radio_usedcar);

        RadioButton radio_auctions = Feedback_Dialog.findViewById(R.id.radio_auctions);
        RadioButton radio_velralin = Feedback_Dialog.findViewById(R.id.radio_velralin);

        // Choosing any query option hides the prompt text.
        radio_queries.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton r_btn = group.findViewById(checkedId);
                if (r_btn.isChecked() == true) {
                    tv_query_option.setVisibility(View.GONE);
                }
            }
        });

        AppCompatTextView tv_velralin_support = Feedback_Dialog.findViewById(R.id.tv_velralin_support);
        // The numbers come from Pref, stored by the last home reply; an empty title gives a
        // leading space.
        velralinSupport("", Pref.getIn().getVelralin_helpline1(), Pref.getIn().getVelralin_helpline2(), tv_velralin_support);

        // Pins the dialog to the top of the window, 80 pixels down.
        Window window = Feedback_Dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.y = 80;
        window.setAttributes(wlp);

        AppCompatButton btn_feedback_send = Feedback_Dialog.findViewById(R.id.btn_feedback_send);

        // Hides the keyboard through the message box's window token before dismissing, so it does
        // not stay open.
        img_close_popup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eventTrack(HomePager.this, "Menu", "Menu|Contact Us|Close");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_dealer_feedback.getWindowToken(), 0);
                Feedback_Dialog.dismiss();
            }

        });
        btn_feedback_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs netCheck() to return false; validateET returning true is treated
                // as an empty message and shows an error.
                if (!netCheck()) {

                    if (validateET(et_dealer_feedback)) {

                        et_dealer_feedback.setHint("");
                        et_dealer_feedback.setError("Please enter your message");

                    } else {
                        // Needs at least 6 characters: "hello" (5) is rejected and "hello!" (6) is
                        // sent.
                        if (et_dealer_feedback.getText().toString().length() > 5) {
                            Feedback_Dialog.dismiss();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et_dealer_feedback.getWindowToken(), 0);
                            eventTrack(HomePager.this, "Menu", "Menu|Contact Us|Submit");
                            Dealer_Feedback(et_dealer_feedback.getText().toString(), "");
                        } else {
                            et_dealer_feedback.setError("Message length should be greater than 5 characters");
                        }
                    }
                }
            }
        });
        Feedback_Dialog.show();
    }

    /**
     * Builds "title number1 / number2" where each number is bold, blue, underlined and clickable.
     * Any exception is printed and leaves the view unchanged.
     */
    public void velralinSupport(String title, final String mobile_number1, final String mobile_number2, TextView mTvNumber) {
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Appended before its span is set; the builder copies the spans present at append
            // time.
            SpannableString str1 = new SpannableString(title + " ");
            ssb.append(str1);
            str1.setSpan(new StyleSpan(Typeface.NORMAL), 0, title.length(), 0);

            SpannableString str2 = new SpannableString(mobile_number1);
            ClickableSpan cs2 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Numbers shorter than 10 characters show a validation message instead of
                    // dialing.
                    if (mobile_number1.length() >= 10) {
                        eventTrack(HomePager.this, "Menu", "Menu|Contact Us|Phone Click");
                        String url = "tel:" + mobile_number1;
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent in = new Intent(Intent.ACTION_DIAL);
                        in.setData(Uri.parse(url));
                        startActivity(in);
                    } else {
                        alertMessageDialog("Phone NO Validation", "Invalid Toll Free Number", "");
                    }
                }
            };
            // Spans cover the whole number; an empty number gives a zero-length span.
            str2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mobile_number1.length(), 0);
            str2.setSpan(new StyleSpan(Typeface.BOLD), 0, mobile_number1.length(), 0);
            str2.setSpan(new UnderlineSpan(), 0, mobile_number1.length(), 0);
            str2.setSpan(cs2, 0, mobile_number1.length(), 0);
            ssb.append(str2);
            // The separator is plain text between the two clickable numbers.
            ssb.append(" / ");
            str1.setSpan(new StyleSpan(Typeface.NORMAL), 0, title.length(), 0);

            SpannableString str3 = new SpannableString(mobile_number2);
            ClickableSpan cs3 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    if (mobile_number2.length() >= 10) {
                        eventTrack(HomePager.this, "Menu", "Menu|Contact Us|Phone Click");
                        String url = "tel:" + mobile_number2;
                        Intent in = new Intent(Intent.ACTION_DIAL);
                        in.setData(Uri.parse(url));
                        startActivity(in);
                    } else {
                        alertMessageDialog("Phone NO Validation", "Invalid Toll Free Number", "");
                    }
                }
            };
            str3.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mobile_number2.length(), 0);
            str3.setSpan(new StyleSpan(Typeface.BOLD), 0, mobile_number2.length(), 0);
            str3.setSpan(new UnderlineSpan(), 0, mobile_number2.length(), 0);
            str3.setSpan(cs3, 0, mobile_number2.length(), 0);
            ssb.append(str3);

            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the numbers
            // do not respond.
            mTvNumber.setMovementMethod(LinkMovementMethod.getInstance());
            mTvNumber.setText(ssb, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the feedback text with the user name and a fixed query option.
     */
    private void Dealer_Feedback(String usermsg, String mobile) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", getResources().getString(R.string.dealerfeedback));
        params.put("cte_id", Pref.getIn().getUser_name());
        params.put("feedback", usermsg);
        params.put("query_opt", "velralin");

        RetrofitClient.getInstance().doBackProcess(HomePager.this, params, "", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                String details = "", message = "";
                try {
                    JSONObject jsonMainNode = new JSONObject(result);

                    int status = jsonMainNode.getInt("status");
                    // Only status 1 with details "ok" shows the server's message as a toast;
                    // status 1 with other details shows nothing.
                    if (status == 1) {
                        details = jsonMainNode.getString("details");
                        if (details.equalsIgnoreCase("ok")) {
                            message = jsonMainNode.getString("message");
                            Toast.makeText(HomePager.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        apiStatusRes(HomePager.this, status, jsonMainNode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                apiFailure(HomePager.this, result);
            }
        });
    }

    /**
     * Only the page at position gets an options menu, then the menu is rebuilt; viewPagerAdapter
     * must already exist.
     */
    private void invalidateFragmentMenus(int position) {
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            Fragment item = viewPagerAdapter.getItem(i);
            item.setHasOptionsMenu(i == position);
        }
        invalidateOptionsMenu();
    }

    /**
     * Clears the saved remember-me value by storing an empty string.
     */
    @Override
    public void logoutImplementation() {
        saveRememberInto_Shared_Preference(HomePager.this, "");
    }

    @Override
    public Spanned fromhtml(String htmltag) {
        // API 24 and above need the flags argument; older versions only have the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmltag, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmltag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unchecks every drawer item so none stays highlighted when this screen comes back.
        final int size = navigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial does nothing more.
        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    drawer.closeDrawer(GravityCompat.START);
                    Intent bids = new Intent(HomePager.this, RaiseRequest.class);
                    bids.putExtra("from", "menu");
                    startActivity(bids);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    eventTrack(this, "Menu", "Menu|My Requests");
                }
                break;
            case REQUEST_CODE_CAMERA:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // A granted camera request still needs storage before the request screen
                    // opens.
                    if (checkPermission("STORAGE", "storage")) {
                        drawer.closeDrawer(GravityCompat.START);
                        Intent bids = new Intent(HomePager.this, RaiseRequest.class);
                        bids.putExtra("from", "menu");
                        startActivity(bids);
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                        eventTrack(this, "Menu", "Menu|My Requests");
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Logout asks for confirmation through alertMessageForLogout, and only when netCheck()
        // returns false.
        switch (v.getId()){
            case R.id.txt_logout:
                if (!netCheck()) {
                    eventTrack(this, "Menu", "Menu|Logout");
                    alertMessageForLogout(HomePager.this);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the value and child listeners from both nodes so no Firebase callback reaches
        // this destroyed screen.
        if(mDatabase!=null && valueEventListener!=null)
        mDatabase.removeEventListener(valueEventListener);
        if(mDatabase!=null && childEventListener!=null)
        mDatabase.removeEventListener(childEventListener);
        if(mDatabase2!=null && valueEventListener2!=null)
        mDatabase2.removeEventListener(valueEventListener2);
        if(mDatabase2!=null && childEventListener2!=null)
        mDatabase2.removeEventListener(childEventListener2);
    }

    /**
     * Replaces every shared FR_Active filter list with a new empty list and sets every count to
     * zero, including the temporary make selection.
     */
    public void resetFilters() {
        FR_Active.arr_makes = new ArrayList<>();
        FR_Active.arr_city = new ArrayList<>();
        FR_Active.arr_transmission = new ArrayList<>();
        FR_Active.arr_color = new ArrayList<>();
        FR_Active.arr_body_type = new ArrayList<>();
        FR_Active.arr_age = new ArrayList<>();
        FR_Active.arr_mileage = new ArrayList<>();
        FR_Active.arr_owners = new ArrayList<>();
        FR_Active.arr_fuel = new ArrayList<>();
        FR_Active.arr_pictures = new ArrayList<>();

        FR_Active.city_count = 0;
        FR_Active.transmission_count = 0;
        FR_Active.color_count = 0;
        FR_Active.body_type_count = 0;
        FR_Active.age_count = 0;
        FR_Active.mileage_count = 0;
        FR_Active.owners_count = 0;
        FR_Active.fuel_count = 0;
        FR_Active.pictures_count = 0;

        // Here the temporary make list is also cleared, unlike in resetFilters2.
        FR_Active.AUCTIONS_SELECTED_MAKES_TEMP = new ArrayList<>();
    }

    /**
     * Clears the same filters except the temporary make list, tells each FR_Active, and arms the
     * second-back exit; name is not read.
     */
    public void resetFilters2(String name) {
        FR_Active.arr_makes = new ArrayList<>();
        FR_Active.arr_city = new ArrayList<>();
        FR_Active.arr_transmission = new ArrayList<>();
        FR_Active.arr_color = new ArrayList<>();
        FR_Active.arr_body_type = new ArrayList<>();
        FR_Active.arr_age = new ArrayList<>();
        FR_Active.arr_mileage = new ArrayList<>();
        FR_Active.arr_owners = new ArrayList<>();
        FR_Active.arr_fuel = new ArrayList<>();
        FR_Active.arr_pictures = new ArrayList<>();

        FR_Active.city_count = 0;
        FR_Active.transmission_count = 0;
        FR_Active.color_count = 0;
        FR_Active.body_type_count = 0;
        FR_Active.age_count = 0;
        FR_Active.mileage_count = 0;
        FR_Active.owners_count = 0;
        FR_Active.fuel_count = 0;
        FR_Active.pictures_count = 0;
        // Runs after the static lists are emptied, so the fragments react to the cleared state.
        tellFragments();
        // The next back press may now leave the screen.
        doubleBackToExitPressedOnce = true;
    }

    @Override
    public void onBackPressed() {
        // With makes selected on the first tab, the first press resets filters and shows a toast.
        // Because that reset empties arr_makes, a second press takes the last branch and leaves
        // normally. Any other tab, or no makes, leaves at once.
        if (FR_Active.arr_makes.size() > 0) {
            if (tabLayout.getSelectedTabPosition() == 0) {
                if (doubleBackToExitPressedOnce) {
                    // Finishes first, then lets the default handling run.
                    finish();
                    super.onBackPressed();
                }else {
                    resetFilters2("back");
                    Toast.makeText(this, "Filters reset. Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                }
            }else
                super.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    private void tellFragments() {
        // Lists every fragment the manager holds and calls onBackPressed only on the FR_Active
        // ones, skipping nulls.
        List<Fragment> fragList = HomePager.this.getSupportFragmentManager().getFragments();
        for (Fragment f : fragList) {
            if (f != null) {
                if (f instanceof FR_Active) {
                    FR_Active fr_active = (FR_Active) f;
                    fr_active.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Discards the restored state and starts a fresh home screen in a cleared task; the
        // "restore" value keeps the shared filters.
        Intent H1 = new Intent(HomePager.this, HomePager.class);
        H1.putExtra("from", "restore");
        H1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(H1);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    /**
     * Case-insensitive match against the stored buckets, so "North" matches "north"; an empty list
     * always returns false.
     */
    public boolean checkBucket(String bucket){
        for (String s:myBuckets){
            if(s.equalsIgnoreCase(bucket))
                return true;
        }
        return false;
    }
}
