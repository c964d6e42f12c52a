/*
 * Runs a two-pane filter screen for auction listings. The left list shows category names sent by
 * the server. The right side shows either an expandable makes tree or a checkbox list for the
 * chosen category. Every tap on a left row calls apiCall, whose success callback rebuilds the left
 * adapter, reloads that category's entries into the static lists held by FR_Active and binds the
 * matching right-hand view. Tapping a checkbox row flips an entry's selected flag in those shared
 * lists and adjusts the per-category counters that the left list shows as badges. Close, Apply and
 * the back key each serialize the shared lists with buildFilters and return them, with the current
 * category, as the activity result.
 */
package com.velralin.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.FR_Active;
import com.velralin.main.models.Age;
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
import com.velralin.util.Pref;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen's view references and the current category. The selections themselves live in
 * static fields of FR_Active, so they outlast this activity finishing and are read by every method
 * here that builds or draws filters.
 */
public class Filters_2 extends AppConstants {
    /**
     * right_elv shows the makes tree and right_lv the checkbox list of one category; each
     * successful apiCall shows one of them and hides the other.
     */
    ExpandableListView right_elv;
    ListView left_lv, right_lv;
    AppCompatSpinner sp_history;
    /**
     * Both right-pane adapters stay null until the first successful response binds one; expandAll
     * and collapseAll check makeModelAdapter for null for that reason.
     */
    MakeModelAdapter_2 makeModelAdapter = null;
    CheckboxAdapter_2 checkbox_adapter = null;
    /**
     * Static, and replaced by a new instance on every successful apiCall. It is passed to the
     * right-pane adapters, and the checkbox row handler calls notifyDataSetChanged on it so the
     * left badges follow selection changes.
     */
    public static MainFilterAdapter filterAdapter;
    public static boolean expand_flag = false;
    AppCompatTextView btn_clear_all, btn_apply, txt_sort_bestmatch, txt_sort_listingdate, txt_sort_carsnearme, txt_sort_price;
    AppCompatImageView filter_close;
    SearchView search;
    /**
     * Name of the category shown on the right. The empty string stands for the cleared state, and
     * the result intents report Makes in that case. The checkbox row handler dispatches on this
     * value, so it must name the same list that right_lv is bound to.
     */
    String filter_str = "";
    /**
     * Position in the left list to highlight, read by MainFilterAdapter.getView; a value of -1
     * would highlight no row. apiCall sets it to the position of the requested name in
     * mainfilters.
     */
    int selectedIndex = 0;
    final Handler mHandler = new Handler();

    /**
     * Loads the layout, binds views, then sends two requests: one for the category named by the
     * caller's from extra and, 300 ms later, one for Makes. Both success callbacks rebuild the
     * left list and the right pane, so whichever of them runs last decides what the right side
     * shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auctions_activity_filter);

        // initViews must run before apiCall, because the success callback uses left_lv, right_lv
        // and right_elv, which are only assigned there.
        initViews();
        // filter_str starts as the caller's category, and the same value is sent as the request's
        // parent, so the first response highlights and shows that category.
        filter_str = getIntent().getStringExtra("from");
        apiCall(filter_str);

        // The delayed request fills FR_Active.arr_makes through makeModels, since only the Makes
        // and cleared cases of apiCall touch the makes list. apiCall attaches the filters
        // parameter only when arr_makes is non-empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                apiCall("Makes");
            }
        }, 300);
    }

    /**
     * Puts every shared list and counter back to empty or zero for Clear All. The lists are
     * replaced by fresh objects rather than cleared, so anything still holding a reference to an
     * old list keeps its old contents until apiCall binds a new adapter.
     */
    public void resetFilters2() {
        // Emptying arr_makes also keeps the next apiCall from sending the filters parameter.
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
        // There is no counter for makes; the Makes badge is driven by the size of
        // AUCTIONS_SELECTED_MAKES_TEMP, which is emptied below.
        FR_Active.city_count = 0;
        FR_Active.transmission_count = 0;
        FR_Active.color_count = 0;
        FR_Active.body_type_count = 0;
        FR_Active.age_count = 0;
        FR_Active.mileage_count = 0;
        FR_Active.owners_count = 0;
        FR_Active.fuel_count = 0;
        FR_Active.pictures_count = 0;

        FR_Active.AUCTIONS_SELECTED_MAKES_TEMP = new ArrayList<>();
        // With filter_str empty, the result intents report Makes, and the checkbox row handler's
        // switch matches no case. selectedIndex 0 highlights the first left row once the list
        // redraws.
        filter_str = "";
        selectedIndex = 0;
    }

    /**
     * Finds the views and installs every listener. Clear All calls it again, which looks the views
     * up anew and replaces each listener with a fresh instance.
     */
    public void initViews() {
        filter_close = findViewById(R.id.filter_close);
        txt_sort_bestmatch = findViewById(R.id.txt_sort_bestmatch);
        txt_sort_listingdate = findViewById(R.id.txt_sort_listingdate);
        txt_sort_carsnearme = findViewById(R.id.txt_sort_carsnearme);
        txt_sort_price = findViewById(R.id.txt_sort_price);
        sp_history = findViewById(R.id.spinner_history);
        btn_clear_all = findViewById(R.id.btn_cancel);
        btn_apply = findViewById(R.id.btn_apply);
        left_lv = findViewById(R.id.left_lv);
        right_lv = findViewById(R.id.right_lv);
        right_elv = findViewById(R.id.right_elv);

        // Closing returns the same payload as Apply: the serialized shared lists under filter_data
        // and the current category under from. The selections were already written into FR_Active
        // as rows were tapped, so closing keeps them.
        filter_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // buildFilters reads the static lists at this moment, so every tap made before
                    // closing is included in the returned JSON text.
                    intent.putExtra("filter_data", "" + buildFilters());
                    // An empty category means the cleared state; the caller receives Makes in that
                    // case instead of an empty string.
                    if (filter_str.equals("")) {
                        intent.putExtra("from", "Makes");
                    } else {
                        intent.putExtra("from", filter_str);
                    }

                    // setResult has to run before finish for the caller to receive this intent.
                    setResult(RESULT_OK, intent);
                    eventTrack(Filters_2.this, "Auctions", "Auctions|Filters|Close");
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Clear All resets the shared state, rebinds views and requests the cleared state with an
        // empty parent. Because arr_makes is then empty, that request carries no filters
        // parameter, and the empty-name case in apiCall reloads every category list and shows the
        // makes tree.
        btn_clear_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTrack(Filters_2.this, "Auctions", "Auctions|Filters|Clear All");
                resetFilters2();
                // The views were already found in onCreate; calling initViews again only rebinds
                // them and reinstalls the listeners.
                initViews();
                apiCall("");
            }
        });

        // Handles a tap on a checkbox row of the current category. In both branches below it is
        // the entry's selected flag in the shared list that flips, and the drawn typeface and
        // check drawable end up matching that flag. Example: City holds three entries, none
        // selected, city_count 0; tapping position 1, whose count is 12, replaces it with a
        // selected City, city_count becomes 1, and the left City row turns bold with a badge of 1.
        right_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires every row view of right_lv to be a CheckedTextView; another
                // view type would throw ClassCastException here.
                CheckedTextView v = (CheckedTextView) view;

                // toggle flips the view's own checked flag first, and the if below branches on
                // that new value rather than on the stored selection.
                v.toggle();

                if (!v.isChecked()) {
                    // position indexes the shared list named by filter_str, so that list must be
                    // the one right_lv is showing; apiCall sets both together on success.
                    switch (filter_str) {
                        // Nothing to do for Makes: while Makes is current, right_lv is hidden and
                        // the makes show in right_elv.
                        case "Makes":
                            break;
                        case "City":

                            // An entry whose count is zero is left alone: the shared list, the
                            // counter and the left badges stay unchanged, although the view's
                            // checked flag has already been flipped.
                            if (FR_Active.arr_city.get(position).getCount() > 0) {
                                // Selection flips on the stored flag, not on the view: an
                                // unselected entry becomes selected and increments city_count, a
                                // selected one is cleared and decrements it.
                                if (!FR_Active.arr_city.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    // The entry is replaced by a new City built from its name and
                                    // count with the flipped flag, rather than being changed in
                                    // place.
                                    City cty1 = new City(FR_Active.arr_city.get(position).getName(), FR_Active.arr_city.get(position).getCount(), true);
                                    FR_Active.arr_city.set(position, cty1);
                                    FR_Active.city_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    City cty1 = new City(FR_Active.arr_city.get(position).getName(), FR_Active.arr_city.get(position).getCount(), false);
                                    FR_Active.arr_city.set(position, cty1);
                                    FR_Active.city_count--;
                                }
                                // Redrawing the left list refreshes the City badge from
                                // city_count.
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Transmission":
                            // Transmission and the categories below repeat City's steps with their
                            // own list, constructor and counter.
                            if (FR_Active.arr_transmission.get(position).getCount() > 0) {
                                if (!FR_Active.arr_transmission.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Transmission cty1 = new Transmission(FR_Active.arr_transmission.get(position).getName(), FR_Active.arr_transmission.get(position).getCount(), true);
                                    FR_Active.arr_transmission.set(position, cty1);
                                    FR_Active.transmission_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    Transmission cty1 = new Transmission(FR_Active.arr_transmission.get(position).getName(), FR_Active.arr_transmission.get(position).getCount(), false);
                                    FR_Active.arr_transmission.set(position, cty1);
                                    FR_Active.transmission_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Color":
                            if (FR_Active.arr_color.get(position).getCount() > 0) {
                                if (!FR_Active.arr_color.get(position).isSelected()) {
                                    Colors cty1 = new Colors(FR_Active.arr_color.get(position).getName(), FR_Active.arr_color.get(position).getCount(), true);
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    FR_Active.arr_color.set(position, cty1);
                                    FR_Active.color_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    Colors cty1 = new Colors(FR_Active.arr_color.get(position).getName(), FR_Active.arr_color.get(position).getCount(), false);
                                    FR_Active.arr_color.set(position, cty1);
                                    FR_Active.color_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Body Type":
                            if (FR_Active.arr_body_type.get(position).getCount() != 0) {
                                if (!FR_Active.arr_body_type.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Body_Type cty1 = new Body_Type(FR_Active.arr_body_type.get(position).getName(), FR_Active.arr_body_type.get(position).getCount(), true);
                                    FR_Active.arr_body_type.set(position, cty1);
                                    FR_Active.body_type_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    Body_Type cty1 = new Body_Type(FR_Active.arr_body_type.get(position).getName(), FR_Active.arr_body_type.get(position).getCount(), false);
                                    FR_Active.arr_body_type.set(position, cty1);
                                    FR_Active.body_type_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Age":
                            if (FR_Active.arr_age.get(position).getCount() > 0) {
                                if (!FR_Active.arr_age.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Age cty1 = new Age(FR_Active.arr_age.get(position).getName(), FR_Active.arr_age.get(position).getCount(), true);
                                    FR_Active.arr_age.set(position, cty1);
                                    FR_Active.age_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    Age cty1 = new Age(FR_Active.arr_age.get(position).getName(), FR_Active.arr_age.get(position).getCount(), false);
                                    FR_Active.arr_age.set(position, cty1);
                                    FR_Active.age_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Mileage":
                            if (FR_Active.arr_mileage.get(position).getCount() > 0) {
                                if (!FR_Active.arr_mileage.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Mileage cty1 = new Mileage(FR_Active.arr_mileage.get(position).getName(), FR_Active.arr_mileage.get(position).getCount(), true);
                                    FR_Active.arr_mileage.set(position, cty1);
                                    FR_Active.mileage_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    Mileage cty1 = new Mileage(FR_Active.arr_mileage.get(position).getName(), FR_Active.arr_mileage.get(position).getCount(), false);
                                    FR_Active.arr_mileage.set(position, cty1);
                                    FR_Active.mileage_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Owners":
                            if (FR_Active.arr_owners.get(position).getCount() > 0) {
                                if (!FR_Active.arr_owners.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Owners cty1 = new Owners(FR_Active.arr_owners.get(position).getName(), FR_Active.arr_owners.get(position).getCount(), true);
                                    FR_Active.arr_owners.set(position, cty1);
                                    FR_Active.owners_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    Owners cty1 = new Owners(FR_Active.arr_owners.get(position).getName(), FR_Active.arr_owners.get(position).getCount(), false);
                                    FR_Active.arr_owners.set(position, cty1);
                                    FR_Active.owners_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Fuel":
                            if (FR_Active.arr_fuel.get(position).getCount() > 0) {
                                if (!FR_Active.arr_fuel.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Fuel cty1 = new Fuel(FR_Active.arr_fuel.get(position).getName(), FR_Active.arr_fuel.get(position).getCount(), true);
                                    FR_Active.arr_fuel.set(position, cty1);
                                    FR_Active.fuel_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    Fuel cty1 = new Fuel(FR_Active.arr_fuel.get(position).getName(), FR_Active.arr_fuel.get(position).getCount(), false);
                                    FR_Active.arr_fuel.set(position, cty1);
                                    FR_Active.fuel_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Pictures":
                            if (FR_Active.arr_pictures.get(position).getCount() > 0) {
                                if (!FR_Active.arr_pictures.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Pictures cty1 = new Pictures(FR_Active.arr_pictures.get(position).getName(), FR_Active.arr_pictures.get(position).getCount(), true);
                                    FR_Active.arr_pictures.set(position, cty1);
                                    FR_Active.pictures_count++;
                                } else {
                                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                    Pictures cty1 = new Pictures(FR_Active.arr_pictures.get(position).getName(), FR_Active.arr_pictures.get(position).getCount(), false);
                                    FR_Active.arr_pictures.set(position, cty1);
                                    FR_Active.pictures_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                } else {
                    // In this branch the row is first drawn unselected, so only the select path
                    // below has to redraw it bold and checked. A deselect, or a zero-count entry,
                    // keeps this unselected look.
                    v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    v.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                    // Same per-category handling as the other branch, flipping the stored flag and
                    // adjusting the matching counter.
                    switch (filter_str) {
                        case "Makes":
                            break;
                        case "City":

                            if (FR_Active.arr_city.get(position).getCount() > 0) {
                                if (!FR_Active.arr_city.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    City cty1 = new City(FR_Active.arr_city.get(position).getName(), FR_Active.arr_city.get(position).getCount(), true);
                                    FR_Active.arr_city.set(position, cty1);
                                    FR_Active.city_count++;
                                } else {
                                    // The deselect path needs no redraw here, because the row was
                                    // already reset to the unselected look above.
                                    City cty1 = new City(FR_Active.arr_city.get(position).getName(), FR_Active.arr_city.get(position).getCount(), false);
                                    FR_Active.arr_city.set(position, cty1);
                                    FR_Active.city_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Transmission":
                            if (FR_Active.arr_transmission.get(position).getCount() > 0) {
                                if (!FR_Active.arr_transmission.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Transmission cty1 = new Transmission(FR_Active.arr_transmission.get(position).getName(), FR_Active.arr_transmission.get(position).getCount(), true);
                                    FR_Active.arr_transmission.set(position, cty1);
                                    FR_Active.transmission_count++;
                                } else {
                                    Transmission cty1 = new Transmission(FR_Active.arr_transmission.get(position).getName(), FR_Active.arr_transmission.get(position).getCount(), false);
                                    FR_Active.arr_transmission.set(position, cty1);
                                    FR_Active.transmission_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Color":
                            if (FR_Active.arr_color.get(position).getCount() > 0) {
                                if (!FR_Active.arr_color.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Colors cty1 = new Colors(FR_Active.arr_color.get(position).getName(), FR_Active.arr_color.get(position).getCount(), true);
                                    FR_Active.arr_color.set(position, cty1);
                                    FR_Active.color_count++;
                                } else {
                                    Colors cty1 = new Colors(FR_Active.arr_color.get(position).getName(), FR_Active.arr_color.get(position).getCount(), false);
                                    FR_Active.arr_color.set(position, cty1);
                                    FR_Active.color_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Body Type":
                            if (FR_Active.arr_body_type.get(position).getCount() > 0) {
                                if (!FR_Active.arr_body_type.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Body_Type cty1 = new Body_Type(FR_Active.arr_body_type.get(position).getName(), FR_Active.arr_body_type.get(position).getCount(), true);
                                    FR_Active.arr_body_type.set(position, cty1);
                                    FR_Active.body_type_count++;
                                } else {
                                    Body_Type cty1 = new Body_Type(FR_Active.arr_body_type.get(position).getName(), FR_Active.arr_body_type.get(position).getCount(), false);
                                    FR_Active.arr_body_type.set(position, cty1);
                                    FR_Active.body_type_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Age":
                            if (FR_Active.arr_age.get(position).getCount() > 0) {
                                if (!FR_Active.arr_age.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Age cty1 = new Age(FR_Active.arr_age.get(position).getName(), FR_Active.arr_age.get(position).getCount(), true);
                                    FR_Active.arr_age.set(position, cty1);
                                    FR_Active.age_count++;
                                } else {
                                    Age cty1 = new Age(FR_Active.arr_age.get(position).getName(), FR_Active.arr_age.get(position).getCount(), false);
                                    FR_Active.arr_age.set(position, cty1);
                                    FR_Active.age_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Mileage":
                            if (FR_Active.arr_mileage.get(position).getCount() > 0) {
                                if (!FR_Active.arr_mileage.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Mileage cty1 = new Mileage(FR_Active.arr_mileage.get(position).getName(), FR_Active.arr_mileage.get(position).getCount(), true);
                                    FR_Active.arr_mileage.set(position, cty1);
                                    FR_Active.mileage_count++;
                                } else {
                                    Mileage cty1 = new Mileage(FR_Active.arr_mileage.get(position).getName(), FR_Active.arr_mileage.get(position).getCount(), false);
                                    FR_Active.arr_mileage.set(position, cty1);
                                    FR_Active.mileage_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Owners":
                            if (FR_Active.arr_owners.get(position).getCount() > 0) {
                                if (!FR_Active.arr_owners.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Owners cty1 = new Owners(FR_Active.arr_owners.get(position).getName(), FR_Active.arr_owners.get(position).getCount(), true);
                                    FR_Active.arr_owners.set(position, cty1);
                                    FR_Active.owners_count++;
                                } else {
                                    Owners cty1 = new Owners(FR_Active.arr_owners.get(position).getName(), FR_Active.arr_owners.get(position).getCount(), false);
                                    FR_Active.arr_owners.set(position, cty1);
                                    FR_Active.owners_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Fuel":
                            if (FR_Active.arr_fuel.get(position).getCount() > 0) {
                                if (!FR_Active.arr_fuel.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Fuel cty1 = new Fuel(FR_Active.arr_fuel.get(position).getName(), FR_Active.arr_fuel.get(position).getCount(), true);
                                    FR_Active.arr_fuel.set(position, cty1);
                                    FR_Active.fuel_count++;
                                } else {
                                    Fuel cty1 = new Fuel(FR_Active.arr_fuel.get(position).getName(), FR_Active.arr_fuel.get(position).getCount(), false);
                                    FR_Active.arr_fuel.set(position, cty1);
                                    FR_Active.fuel_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "Pictures":
                            if (FR_Active.arr_pictures.get(position).getCount() > 0) {
                                if (!FR_Active.arr_pictures.get(position).isSelected()) {
                                    v.setTypeface(v.getTypeface(), Typeface.BOLD);
                                    v.setCheckMarkDrawable(R.drawable.checkbox_check);
                                    Pictures cty1 = new Pictures(FR_Active.arr_pictures.get(position).getName(), FR_Active.arr_pictures.get(position).getCount(), true);
                                    FR_Active.arr_pictures.set(position, cty1);
                                    FR_Active.pictures_count++;
                                } else {
                                    Pictures cty1 = new Pictures(FR_Active.arr_pictures.get(position).getName(), FR_Active.arr_pictures.get(position).getCount(), false);
                                    FR_Active.arr_pictures.set(position, cty1);
                                    FR_Active.pictures_count--;
                                }
                                filterAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            }
        });

        // Apply differs from Close only in the tracked event label; both return the serialized
        // shared lists and the current category, defaulting to Makes.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("filter_data", "" + buildFilters());
                    if (filter_str.equals("")) {
                        intent.putExtra("from", "Makes");
                    } else {
                        intent.putExtra("from", filter_str);
                    }

                    setResult(RESULT_OK, intent);
                    eventTrack(Filters_2.this, "Auctions", "Auctions|Filters|Apply");
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds {"filters": {...}} with one key per non-empty shared list, each holding the whole
     * list as Gson serializes its entries, so unselected entries are sent too. Example: with only
     * arr_city holding two entries, the result is {"filters":{"City":[two entries]}}; with every
     * list empty, it is {"filters":{}}. Keys come out in HashMap iteration order, not in the order
     * they are added.
     */
    public String buildFilters() {
        Map<String, Object> body = new HashMap<>();
        Map<String, Object> filters = new HashMap<>();
        if (FR_Active.arr_makes.size() > 0) {
            filters.put("Makes", FR_Active.arr_makes);
        }
        if (FR_Active.arr_city.size() > 0) {
            filters.put("City", FR_Active.arr_city);
        }
        if (FR_Active.arr_transmission.size() > 0) {
            filters.put("Transmission", FR_Active.arr_transmission);
        }
        if (FR_Active.arr_color.size() > 0) {
            filters.put("Color", FR_Active.arr_color);
        }

        // The key written here is Body_Type, while the response data and the left list use the
        // name Body Type.
        if (FR_Active.arr_body_type.size() > 0) {
            filters.put("Body_Type", FR_Active.arr_body_type);
        }
        if (FR_Active.arr_age.size() > 0) {
            filters.put("Age", FR_Active.arr_age);
        }
        if (FR_Active.arr_mileage.size() > 0) {
            filters.put("Mileage", FR_Active.arr_mileage);
        }
        if (FR_Active.arr_owners.size() > 0) {
            filters.put("Owners", FR_Active.arr_owners);
        }
        if (FR_Active.arr_fuel.size() > 0) {
            filters.put("Fuel", FR_Active.arr_fuel);
        }
        if (FR_Active.arr_pictures.size() > 0) {
            filters.put("Pictures", FR_Active.arr_pictures);
        }
        // The same string ends up in the filter_data result extra and, when makes are loaded, in
        // the filters request parameter.
        body.put("filters", filters);
        return new Gson().toJson(body);
    }

    /**
     * Requests the data for one category, named by from, and rebuilds the screen from the
     * response; an empty from asks for the cleared state and reloads every category. A status
     * other than 1, a failed call, or an exception while parsing stops the update at that point,
     * leaving whatever the callback had not yet reached as it was.
     */
    public void apiCall(final String from) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.loadauctionsfilters));
        // parent carries the requested category name; the empty string asks for the cleared state.
        params.put("parent", from);
        // The stored coordinates are sent in their string form, produced by concatenation with an
        // empty string.
        params.put("app_latitude", "" + Pref.getIn().getLatitude());
        params.put("app_longitude", "" + Pref.getIn().getLongitude());
        // Only the size of arr_makes decides this, so selections in other categories are sent only
        // after makes have been loaded.
        if (FR_Active.arr_makes.size() > 0) {
            params.put("filters", "" + buildFilters());
        }

        RetrofitClient.getInstance().doBackProcess(Filters_2.this, params, "", new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // Any status other than 1 skips every update in this callback.
                    if (resp.getInt("status") == 1) {

                        // mainfilters holds the category names for the left pane, in display
                        // order; the shared list is replaced on each success.
                        FR_Active.main_filters = jsonToArraylist1(resp.getJSONArray("mainfilters"));
                        JSONObject data = resp.getJSONObject("filters");

                        // A new left adapter is created on every success and stored in the static
                        // filterAdapter; adapters built earlier still hold the previous instance.
                        filterAdapter = new MainFilterAdapter(Filters_2.this, FR_Active.main_filters);

                        // Finds the requested category's position. With duplicate names the last
                        // match wins; with no match, such as the empty cleared name, selectedIndex
                        // keeps its previous value.
                        for (int s = 0; s < FR_Active.main_filters.size(); s++) {
                            if (from.equals(FR_Active.main_filters.get(s))) {
                                selectedIndex = s;
                            }
                        }

                        // The left list is rebound before the right pane is touched, so it shows
                        // the new names even if the switch below throws.
                        left_lv.setAdapter(filterAdapter);

                        // Each case reloads only the requested category's list from data, records
                        // the name in filter_str, shows the matching pane and binds a new adapter
                        // over the freshly loaded list. A key missing from data makes getJSONArray
                        // throw; the catch below logs it and the rest of that case is skipped.
                        switch (from) {
                            case "":
                                // Cleared state: reload every filter list and show the makes list
                                makeModels(data.getJSONArray("Makes"));
                                FR_Active.arr_city = jsonToCitylist(data.getJSONArray("City"));
                                FR_Active.arr_transmission = jsonToTransmissionlist(data.getJSONArray("Transmission"));
                                FR_Active.arr_color = jsonToColorlist(data.getJSONArray("Color"));
                                FR_Active.arr_body_type = jsonToBody_Typelist(data.getJSONArray("Body Type"));
                                FR_Active.arr_age = jsonToAgelist(data.getJSONArray("Age"));
                                FR_Active.arr_mileage = jsonToMileagelist(data.getJSONArray("Mileage"));
                                FR_Active.arr_owners = jsonToOwnerslist(data.getJSONArray("Owners"));
                                FR_Active.arr_fuel = jsonToFuellist(data.getJSONArray("Fuel"));
                                FR_Active.arr_pictures = jsonToPictureslist(data.getJSONArray("Pictures"));

                                // filter_str stays empty in this case, so the result intents
                                // report Makes.
                                makeModelAdapter = new MakeModelAdapter_2(Filters_2.this, FR_Active.arr_makes, right_elv, filterAdapter);
                                right_elv.setAdapter(makeModelAdapter);
                                right_elv.setVisibility(View.VISIBLE);
                                right_lv.setVisibility(View.GONE);
                                break;
                            // makeModels drops whatever arr_makes held before and rebuilds it from
                            // this response.
                            case "Makes":
                                makeModels(data.getJSONArray("Makes"));

                                // Setting filter_str here also covers the delayed Makes request
                                // sent from onCreate, which does not go through a left-row tap.
                                filter_str = "Makes";
                                right_elv.setVisibility(View.VISIBLE);
                                right_lv.setVisibility(View.GONE);
                                makeModelAdapter = new MakeModelAdapter_2(Filters_2.this, FR_Active.arr_makes, right_elv, filterAdapter);
                                right_elv.setAdapter(makeModelAdapter);
                                break;
                            case "City":
                                // Only the City list is replaced; the other shared lists keep what
                                // earlier responses loaded.
                                FR_Active.arr_city = jsonToCitylist(data.getJSONArray("City"));

                                filter_str = "City";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                // CheckboxAdapter_2 takes one list slot per category. Only the
                                // slot used for City is filled, the rest are null, and the last
                                // argument names the category. The other checkbox cases below
                                // follow the same pattern, each with its own slot.
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, null, null, FR_Active.arr_city, null, null, null, null, null, null, "City");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                            case "Transmission":
                                FR_Active.arr_transmission = jsonToTransmissionlist(data.getJSONArray("Transmission"));

                                filter_str = "Transmission";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, null, null, null, null, null, null, null, null, FR_Active.arr_transmission, "Transmission");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                            case "Color":
                                FR_Active.arr_color = jsonToColorlist(data.getJSONArray("Color"));

                                filter_str = "Color";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, null, null, null, FR_Active.arr_color, null, null, null, null, null, "Color");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                            case "Body Type":
                                FR_Active.arr_body_type = jsonToBody_Typelist(data.getJSONArray("Body Type"));

                                filter_str = "Body Type";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, null, FR_Active.arr_body_type, null, null, null, null, null, null, null, "Body Type");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                            case "Age":
                                FR_Active.arr_age = jsonToAgelist(data.getJSONArray("Age"));

                                filter_str = "Age";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, FR_Active.arr_age, null, null, null, null, null, null, null, null, "Age");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                            case "Mileage":
                                FR_Active.arr_mileage = jsonToMileagelist(data.getJSONArray("Mileage"));

                                filter_str = "Mileage";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, null, null, null, null, null, FR_Active.arr_mileage, null, null, null, "Mileage");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                            case "Owners":
                                FR_Active.arr_owners = jsonToOwnerslist(data.getJSONArray("Owners"));

                                filter_str = "Owners";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, null, null, null, null, null, null, FR_Active.arr_owners, null, null, "Owners");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                            case "Fuel":
                                FR_Active.arr_fuel = jsonToFuellist(data.getJSONArray("Fuel"));

                                filter_str = "Fuel";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, null, null, null, null, FR_Active.arr_fuel, null, null, null, null, "Fuel");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                            case "Pictures":
                                FR_Active.arr_pictures = jsonToPictureslist(data.getJSONArray("Pictures"));

                                filter_str = "Pictures";
                                right_elv.setVisibility(View.GONE);
                                right_lv.setVisibility(View.VISIBLE);
                                checkbox_adapter = new CheckboxAdapter_2(Filters_2.this, filterAdapter, null, null, null, null, null, null, null, FR_Active.arr_pictures, null, "Pictures");
                                right_lv.setAdapter(checkbox_adapter);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves views and shared lists as they were. A left-row tap will
            // already have set filter_str and moved the highlight before the call.
            @Override
            public void onFailure(String response) {
            }
        });
    }

    /**
     * Replaces FR_Active.arr_makes with one Makes per array element, parsed by Gson. The new list
     * is assigned before parsing starts, so an exception partway stops the loop and keeps only the
     * entries parsed so far. An empty array leaves arr_makes empty, which also stops apiCall from
     * sending filters.
     */
    public void makeModels(JSONArray data) {
        Gson gson = new Gson();
        try {
            FR_Active.arr_makes = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                Makes m1 = gson.fromJson(data.get(i).toString(), Makes.class);
                FR_Active.arr_makes.add(m1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each array element into its JSON text and lets Gson map it onto Age. An element that
     * arr.get cannot return is logged and skipped, so the result can be shorter than the array.
     * Errors that Gson raises are not caught here and reach apiCall's catch. The jsonTo…list
     * methods below work the same way for their own types.
     */
    public ArrayList<Age> jsonToAgelist(JSONArray arr) {
        ArrayList<Age> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Age add = gson.fromJson(arr.get(i).toString(), Age.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Mileage counterpart of jsonToAgelist; apiCall stores the result in FR_Active.arr_mileage.
     */
    public ArrayList<Mileage> jsonToMileagelist(JSONArray arr) {
        ArrayList<Mileage> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Mileage add = gson.fromJson(arr.get(i).toString(), Mileage.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * City counterpart of jsonToAgelist; its entries back the City checkbox list and the City key
     * in buildFilters.
     */
    public ArrayList<City> jsonToCitylist(JSONArray arr) {
        ArrayList<City> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                City add = gson.fromJson(arr.get(i).toString(), City.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Colors counterpart of jsonToAgelist, read from the response key Color.
     */
    public ArrayList<Colors> jsonToColorlist(JSONArray arr) {
        ArrayList<Colors> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Colors add = gson.fromJson(arr.get(i).toString(), Colors.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Body_Type counterpart of jsonToAgelist, read from the response key Body Type.
     */
    public ArrayList<Body_Type> jsonToBody_Typelist(JSONArray arr) {
        ArrayList<Body_Type> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Body_Type add = gson.fromJson(arr.get(i).toString(), Body_Type.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public ArrayList<Owners> jsonToOwnerslist(JSONArray arr) {
        ArrayList<Owners> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Owners add = gson.fromJson(arr.get(i).toString(), Owners.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public ArrayList<Fuel> jsonToFuellist(JSONArray arr) {
        ArrayList<Fuel> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Fuel add = gson.fromJson(arr.get(i).toString(), Fuel.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public ArrayList<Pictures> jsonToPictureslist(JSONArray arr) {
        ArrayList<Pictures> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Pictures add = gson.fromJson(arr.get(i).toString(), Pictures.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public ArrayList<Transmission> jsonToTransmissionlist(JSONArray arr) {
        ArrayList<Transmission> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Transmission add = gson.fromJson(arr.get(i).toString(), Transmission.class);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads the category names for the left pane as plain strings. Their order is the order the
     * left list shows them, and a position in this list is what selectedIndex refers to. Elements
     * that throw are logged and skipped.
     */
    public ArrayList<String> jsonToArraylist1(JSONArray arr) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                String add = arr.getString(i);
                list.add(add);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Sets the text size, in sp, of a SearchView's query field. It first resolves the platform id
     * android:id/search_src_text at runtime, and only when that lookup finds no view does it walk
     * the view tree by fixed child positions. Any failure on either path is caught and logged,
     * leaving the size unchanged.
     */
    private void setSearchviewTextSize(SearchView searchView, int txtsize) {
        try {
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            // The found view is cast to AutoCompleteTextView; a view of another type throws and
            // ends in the catch.
            TextView textView = (AutoCompleteTextView) searchView.findViewById(id);
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtsize);
            } else {
                // Fall back to walking the SearchView's internal layout
                LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
                // Path taken: the SearchView's first child, then that child's third child, then
                // its second child, whose first child is used as the text field.
                LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
                LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
                ((AutoCompleteTextView) linearLayout3.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, txtsize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands every group of the makes tree; does nothing until a makes response has created
     * makeModelAdapter.
     */
    private void expandAll() {
        if (makeModelAdapter != null) {
            int count = makeModelAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                right_elv.expandGroup(i);
            }
        }
    }

    /**
     * Collapses every group of the makes tree, with the same null guard as expandAll.
     */
    private void collapseAll() {
        if (makeModelAdapter != null) {
            int count = makeModelAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                right_elv.collapseGroup(i);
            }
        }
    }

    /**
     * Returns the same result as Close and Apply, tagged with its own event label. The result is
     * set before finish, and super.onBackPressed runs after the try block even if building the
     * result threw.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent();
            intent.putExtra("filter_data", "" + buildFilters());
            if (filter_str.equals("")) {
                intent.putExtra("from", "Makes");
            } else {
                intent.putExtra("from", filter_str);
            }
            setResult(RESULT_OK, intent);
            eventTrack(Filters_2.this, "Auctions", "Auctions|Filters|Device Back");
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Sets an expandable list's height to the sum of every group and child row, measured at the
     * list's current width, so all rows fit inside the list's own bounds. Children count whether
     * or not their group is expanded. Example: two 40 px groups, each with one 30 px child, and a
     * 2 px divider give 15 + 40 + 30 + 40 + 30 = 155, plus 2 × 1 = 157.
     */
    private static void setListViewHeight(ExpandableListView listView) {
        ExpandableListAdapter expandableListAdapter = listView.getExpandableListAdapter();
        // Starts from 15 px of extra room rather than zero.
        int totalHeight = 15;
        // Rows are measured at exactly the list's current width; before the list has been laid
        // out, that width is zero.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
            // A null convertView asks the adapter for a new row view, so measuring does not use
            // the rows on screen.
            View groupItem = expandableListAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Each group's children are added right after the group, whatever its expanded state.
            for (int j = 0; j < expandableListAdapter.getChildrenCount(i); j++) {
                View listItem = expandableListAdapter.getChildView(i, j, false, null, listView);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                totalHeight += listItem.getMeasuredHeight();

            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted between groups only, so one group adds none. With no groups the
        // term is negative.
        int height = totalHeight + (listView.getDividerHeight() * (expandableListAdapter.getGroupCount() - 1));
        // Example: no groups and a 10 px divider give 15 − 10 = 5, which is under 10, so the
        // height becomes 200.
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Left-pane adapter over the category names. As an inner class it reads and writes Filters_2's
     * selectedIndex, filter_str and right-pane views, and it reads its badges straight from
     * FR_Active, so a redraw is enough to reflect a selection change.
     */
    public class MainFilterAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Activity activity;
        private ArrayList<String> orginal_data;

        /**
         * Keeps the given list itself, not a copy, so later changes to that list show on the next
         * redraw.
         */
        MainFilterAdapter(Activity a, ArrayList<String> data) {
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            orginal_data = data;
        }

        /**
         * Moves the highlight to index and asks for a redraw; the new colour appears when getView
         * runs for the rows.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        public int getCount() {
            return orginal_data.size();
        }

        /**
         * Returns the position itself, boxed, rather than the category name.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Cached in the row's tag so a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            public AppCompatTextView text;
            public AppCompatTextView filter_count;
            public LinearLayout lay_rvfilter;
        }

        /**
         * Draws one category row. The background first marks the highlighted position; then the
         * category's own selection count decides the badge, bold text, arrow and a dark
         * background. A category with selections therefore gets the same dark background as the
         * highlighted row, whatever selectedIndex is.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final MainFilterAdapter.ViewHolder holder;
            // A new view is inflated only when nothing is recycled; otherwise the holder comes
            // back from the tag set here.
            if (convertView == null) {
                holder = new MainFilterAdapter.ViewHolder();
                view = inflater.inflate(R.layout.auction_activity_mainfilteradapter, parent, false);
                holder.text = view.findViewById(R.id.tv_filter);
                holder.lay_rvfilter = view.findViewById(R.id.lay_rvfilter);
                holder.filter_count = view.findViewById(R.id.filter_count);
                view.setTag(holder);
            } else
                holder = (MainFilterAdapter.ViewHolder) view.getTag();

            // #292929 is the darker of the two shades and marks the highlighted row; every other
            // row gets #3B3B3B unless its category has selections.
            if (selectedIndex != -1 && position == selectedIndex) {
                view.setBackgroundColor(Color.parseColor("#292929"));
            } else {
                view.setBackgroundColor(Color.parseColor("#3B3B3B"));
            }

            holder.text.setText(orginal_data.get(position));

            // A name not listed here keeps the background chosen above, and whatever badge,
            // typeface and drawable the recycled view last had.
            switch (orginal_data.get(position)) {
                case "Makes":
                    // Makes takes its badge from the size of AUCTIONS_SELECTED_MAKES_TEMP, not
                    // from a counter as the other categories do.
                    if (FR_Active.AUCTIONS_SELECTED_MAKES_TEMP.size() > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.AUCTIONS_SELECTED_MAKES_TEMP.size());
                        holder.filter_count.setVisibility(View.VISIBLE);
                        // Bold keeps the current family and adds the bold style, while the
                        // unselected path switches to Typeface.DEFAULT instead of restoring the
                        // earlier family.
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.filter_count.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }
                    break;
                // Same pattern for City, reading FR_Active.city_count; each case below pairs a
                // category name with its own counter.
                case "City":
                    if (FR_Active.city_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.city_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
                case "Transmission":
                    if (FR_Active.transmission_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.transmission_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
                case "Color":
                    if (FR_Active.color_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.color_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
                case "Body Type":
                    if (FR_Active.body_type_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.body_type_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
                case "Age":
                    if (FR_Active.age_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.age_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
                case "Mileage":
                    if (FR_Active.mileage_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.mileage_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
                case "Owners":
                    if (FR_Active.owners_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.owners_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
                case "Fuel":
                    if (FR_Active.fuel_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.fuel_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
                case "Pictures":
                    if (FR_Active.pictures_count > 0) {
                        view.setBackgroundColor(Color.parseColor("#292929"));
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.arrow_right), null);
                        holder.filter_count.setText("" + FR_Active.pictures_count);
                        holder.filter_count.setVisibility(View.VISIBLE);
                        holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                        notifyDataSetChanged();
                    } else {
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.filter_count.setVisibility(View.GONE);
                        holder.text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        notifyDataSetChanged();
                    }
                    break;
            }
            // The listener sits on the text view rather than on the row and is set anew on each
            // getView; position is captured, so it refers to the row being drawn.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (orginal_data.get(position)) {
                        // Makes switches panes right away. The other categories switch panes only
                        // when their response arrives, so the previous pane stays up until then.
                        case "Makes":
                            filter_str = "Makes";
                            setSelectedIndex(position);
                            right_elv.setVisibility(View.VISIBLE);
                            right_lv.setVisibility(View.GONE);
                            apiCall("Makes");
                            break;
                        // Each category sets filter_str before the request, so the checkbox row
                        // handler's switch matches it. It then moves the highlight and asks
                        // apiCall for that category.
                        case "City":
                            filter_str = "City";
                            setSelectedIndex(position);
                            apiCall("City");
                            break;
                        case "Transmission":
                            filter_str = "Transmission";
                            setSelectedIndex(position);
                            apiCall("Transmission");
                            break;
                        case "Color":
                            filter_str = "Color";
                            setSelectedIndex(position);
                            apiCall("Color");
                            break;
                        case "Body Type":
                            filter_str = "Body Type";
                            setSelectedIndex(position);
                            apiCall("Body Type");
                            break;
                        case "Age":
                            filter_str = "Age";
                            setSelectedIndex(position);
                            apiCall("Age");
                            break;
                        case "Mileage":
                            filter_str = "Mileage";
                            setSelectedIndex(position);
                            apiCall("Mileage");
                            break;
                        case "Owners":
                            filter_str = "Owners";
                            setSelectedIndex(position);
                            apiCall("Owners");
                            break;
                        case "Fuel":
                            filter_str = "Fuel";
                            setSelectedIndex(position);
                            apiCall("Fuel");
                            break;
                        case "Pictures":
                            filter_str = "Pictures";
                            setSelectedIndex(position);
                            apiCall("Pictures");
                            break;
                    }
                }
            });
            return view;
        }
    }
}
