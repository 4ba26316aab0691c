/*
 * Tests the main screen's navigation with a logged-in user. Drawer items swap the fragment in the
 * frame layout and set the title to match. The add-vehicle item and the action-bar plus start
 * AddUpdateVehicle with option "insert". Logout clears the stored user only after a confirm dialog
 * and opens the login page. Back returns to the home page from other pages, and on home it asks
 * before finishing.
 */
package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bradavik.transport.fragment_page.FcRenewalPage;
import com.bradavik.transport.fragment_page.Gallery;
import com.bradavik.transport.fragment_page.HomePageFragment;
import com.bradavik.transport.fragment_page.PermitDate;
import com.bradavik.transport.fragment_page.RenewalPage;
import com.bradavik.transport.fragment_page.TaxDate;
import com.bradavik.transport.fragment_page.VehicleList;
import com.bradavik.transport.global_class.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MainActivityTest extends ServerTestBase {

    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        logIn();
        main = start(MainActivity.class, null);
        settle();
    }

    /**
     * frameLayout is the container whose fragment each drawer page replaces.
     */
    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private void assertOpensAddVehicle() {
        // getNextStartedActivity removes the intent from the queue. Each call therefore checks a
        // new start, and it would fail with a null intent if nothing was started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddUpdateVehicle.class.getName(), intent.getComponent().getClassName());
        assertEquals("insert", intent.getBundleExtra("bundle").getString("option"));
    }

    @Test
    public void eachDrawerItemOpensItsPage() {
        assertTrue(page() instanceof HomePageFragment);
        assertEquals(main.getString(R.string.home), main.getTitle().toString());

        // Each row holds a drawer item id, the fragment class expected in the frame and the
        // expected title. Ending with dashboard also checks the return to the home page.
        Object[][] items = {
                {R.id.renewal, RenewalPage.class, R.string.vehicle_renewal},
                {R.id.tax_renewal, TaxDate.class, R.string.tax_renewal},
                {R.id.fc_renewal, FcRenewalPage.class, R.string.fc_renewal},
                {R.id.permit_renewal, PermitDate.class, R.string.permit_renewal},
                {R.id.vehicleList, VehicleList.class, R.string.vehicle_list},
                {R.id.gallery, Gallery.class, R.string.gallery},
                {R.id.dashboard, HomePageFragment.class, R.string.home}};
        for (Object[] item : items) {
            pickInDrawer(main, (Integer) item[0]);
            assertEquals(item[1], page().getClass());
            assertEquals(main.getString((Integer) item[2]), main.getTitle().toString());
        }

        // Unlike the other items, add vehicle starts an activity instead of swapping a page.
        pickInDrawer(main, R.id.addVehicle);
        assertOpensAddVehicle();
    }

    @Test
    public void theActionBarPlusOpensAddVehicle() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.newVehicle));
        assertOpensAddVehicle();
    }

    @Test
    public void logoutAsksThenClearsTheUserAndOpensLoginPage() {
        pickInDrawer(main, R.id.logout);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from the SweetAlertDialog library's title_text view.
        assertEquals("Are you sure Logout?", ((android.widget.TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        tap(dialog.findViewById(R.id.confirm_button));

        // An empty user_id is how a cleared stored user reads back.
        assertEquals("", new UserDetails(app).getUserDetails("user_id"));
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnHomeAsksBeforeExitAndElsewhereGoesHome() {
        pickInDrawer(main, R.id.gallery);
        // From any page other than home, Back goes home without a dialog. settle lets the fragment
        // transaction run.
        main.onBackPressed();
        settle();
        assertTrue(page() instanceof HomePageFragment);
        assertFalse(main.isFinishing());

        // On home, Back shows a dialog: cancel keeps the activity, and confirm finishes it.
        main.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.cancel_button));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.confirm_button));
        assertTrue(main.isFinishing());
    }
}
