/*
 * Screen with three swipeable tabs, WON, LOST and CLOSED, each backed by a fragment in a
 * ViewPager. onCreate sets up the toolbar and tab styling, then setupViewPager builds the
 * fragments, giving the WON fragment an activity-result launcher and the optional "url" extra, and
 * the other two a shared list view. On each page change the selected fragment is told it is
 * resumed, it alone gets an options menu, and the static tabpos records the page. A folder picked
 * through the storage picker is stored in preferences and then passed on to the WON fragment.
 */
package com.velralin.mybids;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.FragmentLifecycle;
import com.velralin.util.AppPerm;
import com.velralin.util.BetterActivityResult;
import com.velralin.util.FragInterface;
import com.velralin.util.SpUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class BidsPager extends AppConstants {

    private Toolbar mTopToolbar;
    ViewPagerAdapter adapter;
    /**
     * Created in onCreate before setupViewPager, because the WON fragment takes this launcher in
     * its constructor.
     */
    BetterActivityResult<Intent, ActivityResult> bidsLauncher;
    /**
     * Points at the WON fragment, the only fragment that receives forwarded folder-picker results.
     */
    FragInterface fragInterface;
    /**
     * One ListView from the activity layout, shared by the LOST and CLOSED fragments.
     */
    ListView search_list;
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
        setContentView(R.layout.activity_mybids);
        mTopToolbar =  findViewById(R.id.toolbar_bids);
        setSupportActionBar(mTopToolbar);
        // Shows the Up arrow, and the click listener below makes it finish this screen instead of
        // navigating up.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        mTopToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back));
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run before setupViewPager, otherwise FR_MyWins would get a null launcher.
        bidsLauncher = BetterActivityResult.registerActivityForResult(this);
        search_list = findViewById(R.id.search_list_mybids);
        viewPager =  findViewById(R.id.viewpager_mybids);

        tabLayout =  findViewById(R.id.tabs_mybids);
        // The tabs take their titles from the adapter's getPageTitle once setupViewPager sets the
        // adapter.
        tabLayout.setupWithViewPager(viewPager);


        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.dark_grey), ContextCompat.getColor(this, R.color.blue_dark));
        // Thin divider lines between the tabs
        LinearLayout mytabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        mytabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor( getResources().getColor(R.color.tabline));
        // Divider is 2 px wide and 1 px high; the negative padding below lets it reach slightly
        // past the strip's edges.
        drawable.setSize(2, 1);
        mytabStrip.setDividerPadding(-2);
        mytabStrip.setDividerDrawable(drawable);

        // Title and body are passed empty, and the "url" extra goes in as the image argument; with
        // no extra it is "".
        setupViewPager(viewPager,"","",getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : "");
        // Starts on the WON tab, which is at position 0.
        viewPager.setCurrentItem(0);
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab order follows addFragment order: 0 is WON, 1 is LOST and 2 is CLOSED.
     */
    private void setupViewPager(ViewPager vp, String TITLE, String BODY, String image) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        FR_MyWins frwins=new FR_MyWins(bidsLauncher,TITLE, BODY, image);

        fragInterface=frwins;
        adapter.addFragment(frwins, "WON");

        adapter.addFragment(new FR_Lost(search_list), "LOST");
        adapter.addFragment(new FR_Closed(search_list), "CLOSED");

        // Keeps one page on each side of the current one, so LOST stays in memory while WON or
        // CLOSED is shown.
        vp.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(vp);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated during drags too, so while swiping tabpos can still hold the page being
                // left, until onPageSelected runs.
                tabpos = position;
            }

            // Casts the fragment to FragmentLifecycle, so every fragment added to the adapter must
            // implement it or a page change throws ClassCastException.
            @Override
            public void onPageSelected(int position) {
                ((FragmentLifecycle) adapter.getItem(position)).onResumeFragment();

                invalidateFragmentMenus(position);
                tabpos = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Gives the menu to the page current at setup, normally 0.
        invalidateFragmentMenus(vp.getCurrentItem());
    }


    // Only the fragment on the current page contributes to the options menu
    private void invalidateFragmentMenus(int position) {
        // Turns the menu on for the given position and off for all others, for example position 2
        // leaves only CLOSED with a menu.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setHasOptionsMenu(i == position);
        }
        invalidateOptionsMenu();
    }
   /**
    * Static, so it is shared by every instance of this screen and is not reset when a new one is
    * created.
    */
   public static int tabpos;
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            // With this behaviour only the visible fragment reaches RESUMED; the neighbours are
            // kept started.
            super(manager,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment rather than building a new one, so the
            // page listener talks to the same fragments the pager shows.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments and titles are parallel lists that share an index, so both must be added
         * together and before the adapter is set.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restart the activity instead of restoring the pager state
        finish();
        // The new instance gets the same Intent, so the "url" extra survives, and it builds fresh
        // fragments.
        startActivity(getIntent());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only successful results for the folder request are handled; any other result is ignored
        // here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppPerm.REQUEST_CODE_FOLDER) {
                if (resultData != null) {
                    Uri treeUri = resultData.getData();
                    if (treeUri != null) {
                        // Decoding turns an encoded ":" back into ":", so the check also catches a
                        // tree URI that ends at a volume root with no subfolder.
                        String uriPath = Uri.decode(treeUri.toString());
                        if(uriPath.endsWith(":")){
                            Toast.makeText(this,"Cannot use root folder!",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The persistable grant lets the saved URI keep read and write access
                        // after the app restarts.
                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Stores the undecoded URI string, not the decoded uriPath used for the
                        // check.
                        SpUtil.storeString("folder_uri", treeUri.toString());
                        // Forwarded only after the URI is stored, so the fragment can read the new
                        // value; a rejected root folder returns before this and is never
                        // forwarded.
                        if(fragInterface!=null)
                             fragInterface.onActivityresultFragment(requestCode, resultCode, resultData);

                    }
                }
            }
        }
    }
}
