/*
 * Tests the four renewal pages against six vehicles seeded before each test. Each page should list
 * exactly two of them: its own single-date vehicle and ALL-DUE. Vehicles with unset or 2099 dates
 * are left out, so NONE-DUE never appears. Every test also checks that the renewal button opens
 * AddUpdateVehicle in update mode for the row, and that sharing copies sends both images. The FC
 * and permit tests also pull to refresh. The permit test also deletes one uploaded copy and then
 * swaps in a server that answers every request with only a message.
 */
package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradavik.transport.getset_package.VehicleListGetSet;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

/**
 * Each renewal page lists the vehicles whose matching end date is on or before today: the one due
 * on that date alone (its other dates unset), then one due on every date (all its dates set).
 */
public class RenewalListsTest extends ServerTestBase {

    /**
     * The FC, permit and tax start and end date rows; a row bound to ALL-DUE must show all six.
     */
    private static final int[] DATE_ROWS = {R.id.fcStartLinearLayout, R.id.fcEndLinearLayout,
            R.id.permitStartLinearLayout, R.id.permitEndLinearLayout, R.id.taxStartLinearLayout, R.id.taxEndLinearLayout};

    private MainActivity main;

    @Before
    public void addVehicles() throws Exception {
        logIn();
        String type = app.getString(R.string.auto);
        // A tax end of today checks the boundary: a date equal to today counts as due.
        String today = globalClass.getTodayDate();
        // Besides its policy end, a vehicle's other dates use 2099 or "" so that it appears on one
        // page only. Every vehicle other than POLICY-DUE and ALL-DUE has a 2099 policy end.
        addVehicle(type, "POLICY-DUE", "2020-01-31", "", "", "");
        addVehicle(type, "TAX-DUE", "2099-01-31", "", "", today);
        addVehicle(type, "FC-DUE", "2099-01-31", "2021-05-31", "", "");
        addVehicle(type, "PERMIT-DUE", "2099-01-31", "", "2022-07-31", "");
        addVehicle(type, "ALL-DUE", "2020-01-31", "2021-05-31", "2022-07-31", today);
        addVehicle(type, "NONE-DUE", "2099-01-31", "2099-01-31", "2099-01-31", "2099-01-31");
        main = start(MainActivity.class, null);
        settle();
    }

    /**
     * Opens the page from the drawer and checks what it lists, the first row's model, and that a
     * row recycled for the vehicle with every date shows all the date rows and the permit and tax
     * dates. Returns the first row.
     */
    private View assertListsTheDue(int itemId, int listId, String vehicleNo) {
        pickInDrawer(main, itemId);
        // The list is filled from the server in the background, so the test waits for the view and
        // its adapter before counting rows.
        waitFor(() -> main.findViewById(listId) != null && ((RecyclerView) main.findViewById(listId)).getAdapter() != null);
        settle();
        RecyclerView list = main.findViewById(listId);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is ALL-DUE and position 0 is the page's own vehicle, the order in which
        // addVehicles inserted them.
        assertEquals("ALL-DUE", ((TextView) row(list, 1).findViewById(R.id.vehicleNo)).getText().toString());
        View row = row(list, 0);
        assertEquals(vehicleNo, ((TextView) row.findViewById(R.id.vehicleNo)).getText().toString());
        assertEquals("Model " + vehicleNo, ((TextView) row.findViewById(R.id.VehicleModel)).getText().toString());

        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Rebinds the holder that showed a vehicle with unset dates using ALL-DUE's data. A date
        // row left hidden by the earlier bind would fail the visibility check.
        list.getAdapter().bindViewHolder(holder, 1);
        for (int dateRow : DATE_ROWS) {
            assertEquals(View.VISIBLE, holder.itemView.findViewById(dateRow).getVisibility());
        }
        // The start dates are addVehicle's fixed 2024-01-01, used whenever an end date is set. The
        // end dates are ALL-DUE's permit end and today.
        String[] permitAndTax = {"2024-01-01", "2022-07-31", "2024-01-01", globalClass.getTodayDate()};
        int[] permitAndTaxIds = {R.id.perimiteStartTextView, R.id.perimiteEndTextView, R.id.taxStartDateTextView, R.id.taxEndTextView};
        for (int i = 0; i < permitAndTaxIds.length; i++) {
            assertEquals(permitAndTax[i], ((TextView) holder.itemView.findViewById(permitAndTaxIds[i])).getText().toString());
        }
        // Binds position 0 back so the returned row again shows the page's own vehicle for the
        // renew and share checks.
        list.getAdapter().bindViewHolder(holder, 0);
        return row;
    }

    private void assertRenewalOpensTheVehicle(View row, String vehicleNo) {
        tap(row.findViewById(R.id.renewalImageView));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddUpdateVehicle.class.getName(), intent.getComponent().getClassName());
        assertEquals("update", intent.getBundleExtra("bundle").getString("option"));
        VehicleListGetSet vehicle = intent.getBundleExtra("bundle").getParcelable("vehicleListGetSet");
        assertEquals(vehicleNo, vehicle.getVehicle_no());
    }

    /** Shares the row's copy images, twice: each time the chooser gets the two, once each. */
    private void assertSharesTheTwoCopies(View row) {
        for (int i = 0; i < 2; i++) {
            ArrayList<Uri> streams = share(main, row, R.id.imageButton).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // The two distinct URIs are the policy copy and the RC copy that addVehicle uploads
            // for each vehicle.
            assertEquals(2, streams.size());
            assertNotEquals(streams.get(0), streams.get(1));
        }
    }

    @Test
    public void policyRenewalListsWhatIsDue() {
        View row = assertListsTheDue(R.id.renewal, R.id.vehicleListRecyclerView, "POLICY-DUE");
        assertRenewalOpensTheVehicle(row, "POLICY-DUE");
        // share unwraps the chooser, so this is the document intent itself.
        assertEquals(Intent.ACTION_SEND, share(main, row, R.id.documentButton).getAction());
        assertSharesTheTwoCopies(row);
    }

    @Test
    public void taxRenewalListsWhatIsDueToday() {
        View row = assertListsTheDue(R.id.tax_renewal, R.id.taxListRecyclerView, "TAX-DUE");
        assertRenewalOpensTheVehicle(row, "TAX-DUE");
        assertSharesTheTwoCopies(row);
    }

    @Test
    public void fcRenewalListsWhatIsDueAndRefreshes() throws Exception {
        View row = assertListsTheDue(R.id.fc_renewal, R.id.fcVehicleListRecyclerView, "FC-DUE");
        assertRenewalOpensTheVehicle(row, "FC-DUE");
        assertSharesTheTwoCopies(row);

        SwipeRefreshLayout swipe = main.findViewById(R.id.FcVehicleSwipeRefreshLayout);
        // pullToRefresh shows the spinner and calls the page's listener. The page stops refreshing
        // once its reload completes.
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void permitRenewalListsWhatIsDueSkipsACopyThatFailsAndKeepsItsList() throws Exception {
        View row = assertListsTheDue(R.id.permit_renewal, R.id.permitListRecyclerView, "PERMIT-DUE");
        assertRenewalOpensTheVehicle(row, "PERMIT-DUE");
        assertSharesTheTwoCopies(row);

        // Entry 3 is PERMIT-DUE, the fourth vehicle added. Deleting its first uploaded copy makes
        // one download fail, so the image share carries only the remaining copy.
        removeUpload(listVehicles().getJSONObject(3).getJSONArray("pcImageArrayList").getJSONObject(0).getString("image"));
        assertEquals(1, share(main, row, R.id.imageButton).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // a refresh answered without a list keeps the rows and what they share
        answerEverythingWith("{\"message\":\"Server busy\"}");
        SwipeRefreshLayout swipe = main.findViewById(R.id.permitSwipeRefreshLayout);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // The document text is built from the row, which still holds PERMIT-DUE after the refresh
        // that returned no list.
        String text = share(main, row, R.id.documentButton).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Vehicle No : PERMIT-DUE"));
    }
}
