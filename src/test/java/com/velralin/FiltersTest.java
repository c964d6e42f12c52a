/*
 * Robolectric tests of the filter screen opened from home's Active tab. Picking a make and a city
 * narrows the list, cancelling and applying brings back all 20 cards, a back press applies the
 * picks, choices without matches cannot be picked, and a category shows a count of its picks. open
 * and close pass the request and the result between home and Filters_2 by hand, as Android would
 * when the filter screen starts and finishes.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velralin.home.FR_Active;
import com.velralin.home.HomePager;
import com.velralin.main.Filters_2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class FiltersTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The visible row of the list (or expandable list) whose text starts with the given text.
     */
    static TextView row(ViewGroup list, int textId, String start) {
        // Polls for up to ten seconds until a matching row is laid out, because the lists fill
        // asynchronously.
        return TestSupport.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(textId);
                if (text != null && text.getText().toString().startsWith(start)) {
                    return text;
                }
            }
            return null;
        }, 10000);
    }

    static void category(Filters_2 filters, String name) {
        row(filters.findViewById(R.id.left_lv), R.id.tv_filter, name).performClick();
    }

    static void pick(Filters_2 filters, String name) {
        ListView options = filters.findViewById(R.id.right_lv);
        // Options read as a name followed by a count in parentheses, so the opening parenthesis
        // stops a name from matching a longer one that starts the same way.
        View option = row(options, R.id.cb_remarks, name + " (");
        int position = options.getPositionForView(option);
        // Goes through the list's item click, which the screen listens to, instead of clicking the
        // row view itself.
        options.performItemClick(option, position, position);
    }

    /**
     * Opens the filters from the Active tab and waits for the makes.
     */
    static Filters_2 open(HomePager home) {
        home.findViewById(R.id.fab_filter).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Filters_2 filters = Robolectric.buildActivity(Filters_2.class, request.intent).setup().get();
        // The makes list is filled once its Hyundai row appears.
        row(filters.findViewById(R.id.right_elv), R.id.cb_oemmake, "Hyundai (");
        // Leaves time for the rest of the screen's data to arrive before any picks are made.
        TestSupport.idle(800);
        // Keeps the request intent on the screen so that close can pass it back with the result.
        filters.setIntent(request.intent);
        return filters;
    }

    /**
     * Hands the filter screen's result back to home, as Android does when it finishes.
     */
    static void close(HomePager home, Filters_2 filters) {
        assertTrue(filters.isFinishing());
        // Hands back the request intent together with the result code and data set by the filter
        // screen.
        shadowOf(home).receiveResult(filters.getIntent(), shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    static String firstTitle(RecyclerView list) {
        return HomeTest.text(list.getLayoutManager().findViewByPosition(0), R.id.tv_title);
    }

    @Test
    public void pickedMakeAndCityShowOnlyTheirAuctions() {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        RecyclerView list = HomeTest.cards(home.getWindow().getDecorView(), R.id.rcv_active, 20);

        Filters_2 filters = open(home);
        row(filters.findViewById(R.id.right_elv), R.id.cb_oemmake, "Hyundai (").performClick();
        category(filters, "City");
        pick(filters, "Chennai");
        filters.findViewById(R.id.btn_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        close(home, filters);
        // Hyundai in Chennai leaves a single auction, checked both in the adapter and in the
        // laid-out rows.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10000);
        assertEquals("2014 Hyundai Creta", firstTitle(list));

        filters = open(home);
        // Cancel clears the picks, and the screen is given time to reload before Apply.
        filters.findViewById(R.id.btn_cancel).performClick();
        row(filters.findViewById(R.id.right_elv), R.id.cb_oemmake, "Hyundai (");
        TestSupport.idle(500);
        filters.findViewById(R.id.btn_apply).performClick();
        close(home, filters);
        // With nothing picked, all 20 cards return.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 20, 10000);

        filters = open(home);
        category(filters, "City");
        pick(filters, "Pune");
        // A back press also finishes with RESULT_OK, so the Pune pick is applied.
        filters.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        close(home, filters);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 5, 10000);
        // The chosen state is kept as JSON in the static filterData, with Pune counting 5
        // auctions.
        assertTrue(FR_Active.filterData.contains("\"name\":\"Pune\",\"count\":5,\"selected\":true"));
    }

    @Test
    public void emptyChoicesCannotBePickedAndAPickIsCountedOnItsCategory() {
        ActivityController<HomePager> screen = HomeTest.homeScreen("dealer1", "Velra@123");
        HomeTest.cards(screen.get().getWindow().getDecorView(), R.id.rcv_active, 20);
        // Recreating home first checks that the filters still work from a restored screen.
        screen.recreate();
        HomePager home = screen.get();
        HomeTest.cards(home.getWindow().getDecorView(), R.id.rcv_active, 20);
        Filters_2 filters = open(home);
        row(filters.findViewById(R.id.right_elv), R.id.cb_oemmake, "Kia (").performClick();
        category(filters, "City");
        // With Kia picked Pune has no match, so picking it leaves city_count at 0 and marks no
        // city.
        pick(filters, "Pune");
        assertEquals(0, FR_Active.city_count);
        assertFalse(FR_Active.arr_city.stream().anyMatch(city -> city.isSelected()));
        // Chennai can be picked under Kia, which raises city_count to one.
        pick(filters, "Chennai");
        assertEquals(1, FR_Active.city_count);
        TestSupport.idle(500);
        // The badge sits in the same row as the City label and is found through the label's
        // parent.
        TextView badge = ((View) row(filters.findViewById(R.id.left_lv), R.id.tv_filter, "City").getParent()).findViewById(R.id.filter_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }
}
