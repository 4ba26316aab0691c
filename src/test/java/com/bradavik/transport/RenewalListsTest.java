package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradavik.transport.getset_package.VehicleListGetSet;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Each renewal page lists the vehicles whose matching end date is on or before today. One vehicle
 * is due on each date, and one on none.
 */
public class RenewalListsTest extends ServerTestBase {

    private MainActivity main;

    @Before
    public void addVehicles() throws Exception {
        logIn();
        String type = app.getString(R.string.auto);
        addVehicle(type, "POLICY-DUE", "2020-01-31", "2099-01-31", "2099-01-31", "2099-01-31");
        addVehicle(type, "TAX-DUE", "2099-01-31", "", "", globalClass.getTodayDate());
        addVehicle(type, "FC-DUE", "2099-01-31", "2021-05-31", "", "");
        addVehicle(type, "PERMIT-DUE", "2099-01-31", "", "2022-07-31", "2099-01-31");
        addVehicle(type, "NONE-DUE", "2099-01-31", "2099-01-31", "2099-01-31", "2099-01-31");
        main = start(MainActivity.class, null);
        settle();
    }

    /** Opens the page from the drawer; checks it lists only the due vehicle and returns its row. */
    private View assertListsOnly(int itemId, int listId, String vehicleNo) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> main.findViewById(listId) != null && ((RecyclerView) main.findViewById(listId)).getAdapter() != null);
        settle();
        RecyclerView list = main.findViewById(listId);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals(vehicleNo, ((TextView) row.findViewById(R.id.vehicleNo)).getText().toString());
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

    /** Shares the row's copy images: each is in the chooser once, and nothing of an earlier share. */
    private void assertSharesTheTwoCopies(View row) {
        tap(row.findViewById(R.id.shareImageView));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.imageButton));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(!streams.get(0).equals(streams.get(1)));
    }

    @Test
    public void policyRenewalListsWhatIsDue() {
        View row = assertListsOnly(R.id.renewal, R.id.vehicleListRecyclerView, "POLICY-DUE");
        assertEquals(View.VISIBLE, row.findViewById(R.id.permitEndLinearLayout).getVisibility());
        assertRenewalOpensTheVehicle(row, "POLICY-DUE");
        assertSharesTheTwoCopies(row);
        assertSharesTheTwoCopies(row);
    }

    @Test
    public void taxRenewalListsWhatIsDueToday() {
        View row = assertListsOnly(R.id.tax_renewal, R.id.taxListRecyclerView, "TAX-DUE");
        assertEquals(View.GONE, row.findViewById(R.id.fcEndLinearLayout).getVisibility());
        assertRenewalOpensTheVehicle(row, "TAX-DUE");
    }

    @Test
    public void fcRenewalListsWhatIsDue() {
        View row = assertListsOnly(R.id.fc_renewal, R.id.fcVehicleListRecyclerView, "FC-DUE");
        assertEquals(View.GONE, row.findViewById(R.id.permitEndLinearLayout).getVisibility());
        assertRenewalOpensTheVehicle(row, "FC-DUE");
    }

    @Test
    public void permitRenewalListsWhatIsDue() {
        View row = assertListsOnly(R.id.permit_renewal, R.id.permitListRecyclerView, "PERMIT-DUE");
        assertEquals(View.VISIBLE, row.findViewById(R.id.taxEndLinearLayout).getVisibility());
        assertRenewalOpensTheVehicle(row, "PERMIT-DUE");
        assertSharesTheTwoCopies(row);
        assertSharesTheTwoCopies(row);
    }
}
