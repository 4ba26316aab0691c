/*
 * Checks the home dashboard against two vehicles: a four-wheeler whose policy ended in 2020 and a
 * goods vehicle whose policy ends in 2099. The vehicle count must read 2 and the renewal count 1.
 * assertOpens then taps each count and card in turn. For each it checks the fragment placed in
 * frameLayout and the title, compares the listed vehicle types on list pages, and goes back to the
 * dashboard before the next tap.
 */
package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bradavik.transport.fragment_page.Gallery;
import com.bradavik.transport.fragment_page.RenewalPage;
import com.bradavik.transport.fragment_page.VehicleList;

import org.junit.Test;

public class HomePageFragmentTest extends ServerTestBase {

    private MainActivity main;

    /**
     * The current page is whatever fragment occupies frameLayout.
     */
    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Taps a dashboard view, checks the page and title it opens, and the vehicle types it lists. */
    private void assertOpens(int viewId, Class<?> pageClass, int titleId, String... listedTypes) {
        tap(main.findViewById(viewId));
        // The views looked up below exist only once the new fragment has made its view, so both
        // conditions are waited for.
        waitFor(() -> pageClass.isInstance(page()) && page().getView() != null);
        settle();
        assertEquals(main.getString(titleId), main.getTitle().toString());
        if (page() instanceof VehicleList) {
            RecyclerView list = main.findViewById(R.id.vehicleListRecyclerView);
            // No expected types means the list page must show its empty view instead of rows.
            if (listedTypes.length == 0) {
                assertEquals(View.VISIBLE, main.findViewById(R.id.empty_vehicle).getVisibility());
            } else {
                // Types are compared row by row, so the full list must show the four-wheeler
                // before the goods vehicle, the order they were added in.
                assertEquals(listedTypes.length, list.getAdapter().getItemCount());
                for (int i = 0; i < listedTypes.length; i++) {
                    assertEquals(listedTypes[i], ((TextView) row(list, i).findViewById(R.id.vehicleType)).getText().toString());
                }
            }
        }
        // Going back must bring the dashboard back; waiting for the count view makes sure the next
        // tap can find its target.
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.vehicleCountTextView) != null);
        settle();
    }

    @Test
    public void showsTheCountsAndOpensTheMatchingLists() throws Exception {
        logIn();
        String four = app.getString(R.string.four_wheelers);
        String gcv = app.getString(R.string.gcv);
        addVehicle(four, "KA01AB1234", "2020-03-31", "", "", "");
        addVehicle(gcv, "KA02CD5678", "2099-03-31", "", "", "");

        main = start(MainActivity.class, null);
        // waitFor polls until the vehicle count reads 2, and only then is the renewal count
        // checked.
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.vehicleCountTextView)).getText().toString()));
        // Only the 2020 policy has ended, so one vehicle is due for renewal.
        assertEquals("1", ((TextView) main.findViewById(R.id.renewalCountTextView)).getText().toString());

        assertOpens(R.id.vehicleCountTextView, VehicleList.class, R.string.vehicle_list, four, gcv);
        assertOpens(R.id.renewalCountTextView, RenewalPage.class, R.string.vehicle_renewal);
        assertOpens(R.id.galleryCardView, Gallery.class, R.string.gallery);
        assertOpens(R.id.fourWheelersCardView, VehicleList.class, R.string.four_wheelers, four);
        assertOpens(R.id.gcvCardView, VehicleList.class, R.string.gcv, gcv);
        // No vehicle of this type or the next three was added, so each of these pages must show
        // its empty view.
        assertOpens(R.id.pcvCardView, VehicleList.class, R.string.pcv);
        assertOpens(R.id.twoWheelersCardView, VehicleList.class, R.string.two_wheelers);
        assertOpens(R.id.autoCardView, VehicleList.class, R.string.auto);
        assertOpens(R.id.miscCardView, VehicleList.class, R.string.misc_d);
        // After all nine taps and backs, the dashboard is showing again.
        assertTrue(main.findViewById(R.id.vehicleCountTextView).isShown());
    }
}
