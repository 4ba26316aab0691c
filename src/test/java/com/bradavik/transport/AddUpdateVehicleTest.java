/*
 * Drives the add and update vehicle form through its views under Robolectric, then checks the JSON
 * records that listVehicles returns. The first test fills every field and both copies, then checks
 * the stored dates and image bytes. The second submits an empty form and expects every field error
 * with nothing posted. The third renews a vehicle from its list row after removing copies on the
 * image screen. The fourth deletes the only policy copy and expects the update to be refused. The
 * private helpers read a view's text or error, download a stored copy, and open the form from the
 * drawer or from a list row.
 */
package com.bradavik.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class AddUpdateVehicleTest extends ServerTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field with no error fails
     * its assertion instead of throwing.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    /**
     * Reads the whole body at the URL, so a stored copy can be compared byte for byte with the
     * file that was picked.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the main activity, not the screen the drawer item opens; callers pass it to
     * followStarted to reach that screen.
     */
    private Activity openFromDrawer(int itemId) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        settle();
        pickInDrawer(main, itemId);
        return main;
    }

    /** Opens the update form from the first row of the vehicle list. */
    private Activity openRenewal() throws Exception {
        Activity main = openFromDrawer(R.id.vehicleList);
        RecyclerView list = main.findViewById(R.id.vehicleListRecyclerView);
        // The first row exists only once the list has its adapter, so the tap waits for that.
        waitFor(() -> list.getAdapter() != null);
        tap(row(list, 0).findViewById(R.id.renewalImageView));
        return followStarted(main);
    }

    @Test
    public void addsAVehicleWithItsDatesAndCopies() throws Exception {
        logIn();
        Activity form = followStarted(openFromDrawer(R.id.addVehicle));
        assertEquals(app.getString(R.string.add_vehicle), form.getTitle().toString());

        choose(form.findViewById(R.id.vehicle_select), app.getString(R.string.gcv));
        choose(form.findViewById(R.id.company_select), "Oriental Insurance");
        ((EditText) form.findViewById(R.id.registrationNoEditText)).setText("KA05MN4321");
        ((EditText) form.findViewById(R.id.policyNoEditText)).setText("POL-77");
        ((EditText) form.findViewById(R.id.vehicleModelEditText)).setText("Tata 407");
        // Months are passed counting from 1: 6 is June, as the 2024-06-14 end date shows.
        pickDate(form.findViewById(R.id.start_date), 2023, 6, 15);
        // one year less one day, across a leap day
        assertEquals("2024-06-14", text(form, R.id.end_date));

        // Ticking the FC box reveals its start row. The FC end follows the same rule as the policy
        // end: 2024-01-01 gives 2024-12-31.
        tap(form.findViewById(R.id.fcDateCheckBox));
        assertEquals(View.VISIBLE, form.findViewById(R.id.fc_start_LinearLayout).getVisibility());
        pickDate(form.findViewById(R.id.fc_start_date), 2024, 1, 1);
        assertEquals("2024-12-31", text(form, R.id.fc_end_date));
        tap(form.findViewById(R.id.perimetCheckBox));
        pickDate(form.findViewById(R.id.perimit_start_date), 2024, 2, 1);
        // Both permit dates are picked by hand, so the stored permit end is the chosen 2029-01-31,
        // not a date computed from the start.
        pickDate(form.findViewById(R.id.perimit_end_date), 2029, 1, 31);

        // The two files get different colours, so the byte checks below can tell the policy upload
        // from the RC upload.
        File policy = image("policy.jpg", Color.BLUE);
        addCopy(form, R.id.policyCopyButton, R.id.add_gallery);
        pickFromGallery(form, policy);
        File rc = image("rc.jpg", Color.GREEN);
        addCopy(form, R.id.rcCopyButton, R.id.add_camera);
        takePhoto(form, rc);
        // Each copy button's label carries its copy count in brackets.
        assertEquals(app.getString(R.string.policyCopy) + " (1)", text(form, R.id.policyCopyButton));
        assertEquals(app.getString(R.string.rcCopy) + " (1)", text(form, R.id.rcCopyButton));

        tap(form.findViewById(R.id.addUpdateButton));
        // The form finishing marks a completed post, and the toast text then tells an add from an
        // update.
        waitFor(form::isFinishing);
        assertEquals("Added Your Vehicle...", ShadowToast.getTextOfLatestToast());

        JSONObject vehicle = listVehicles().getJSONObject(0);
        assertEquals(app.getString(R.string.gcv), vehicle.getString("vehicle_type"));
        assertEquals("KA05MN4321", vehicle.getString("vehicle_no"));
        assertEquals("Oriental Insurance", vehicle.getString("company_name"));
        assertEquals("2024-06-14", vehicle.getString("end_date"));
        assertEquals("2024-12-31", vehicle.getString("fc_end_date"));
        assertEquals("2029-01-31", vehicle.getString("perimite_end_date"));
        // Tax was never ticked, so its end date comes back as the unset marker.
        assertEquals("0000-00-00", vehicle.getString("tax_end_date"));
        assertArrayEquals(Files.readAllBytes(policy.toPath()),
                download(vehicle.getJSONArray("pcImageArrayList").getJSONObject(0).getString("image")));
        assertArrayEquals(Files.readAllBytes(rc.toPath()),
                download(vehicle.getJSONArray("rcImageArrayList").getJSONObject(0).getString("image")));
    }

    @Test
    public void addingWithEmptyFieldsShowsEveryErrorAndPostsNothing() throws Exception {
        logIn();
        MainActivity main = start(MainActivity.class, null);
        // Here the form is reached through the options menu item, where the first test reached it
        // through the drawer.
        shadowOf(main).clickMenuItem(R.id.newVehicle);
        Activity form = followStarted(main);

        tap(form.findViewById(R.id.addUpdateButton));

        assertEquals("Select vehicle", error(form, R.id.vehicle_select));
        assertEquals("Enter your Registration Number", error(form, R.id.registrationNoEditText));
        assertEquals("Enter your Police Number", error(form, R.id.policyNoEditText));
        assertEquals("Select Company", error(form, R.id.company_select));
        assertEquals("Enter Vehicle Model", error(form, R.id.vehicleModelEditText));
        assertEquals("Select Date", error(form, R.id.start_date));
        // Messages are compared exactly, case included: the end date message begins with a
        // lower-case "select", unlike the start date's.
        assertEquals("select Date", error(form, R.id.end_date));
        assertEquals("Required", error(form, R.id.policyCopyButton));
        assertEquals("Required", error(form, R.id.rcCopyButton));
        // settle runs any pending work first, so the checks that nothing finished, showed a toast
        // or reached the vehicle list are meaningful.
        settle();
        assertFalse(form.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, listVehicles().length());
    }

    @Test
    public void renewsAVehicleFromItsListRowKeepingItsOtherDates() throws Exception {
        logIn();
        // The four dates become the policy end, FC end, permit end and tax end, as the form fields
        // checked below show.
        addVehicle(app.getString(R.string.pcv), "KA01AB1234", "2025-01-31", "2025-06-30", "2027-03-31", "2026-09-30");
        JSONObject before = listVehicles().getJSONObject(0);
        // The old copy id is kept so the test can later prove the stored copy was replaced, not
        // kept.
        String oldPolicyId = before.getJSONArray("pcImageArrayList").getJSONObject(0).getString("pcrc_id");

        Activity form = openRenewal();
        assertEquals(app.getString(R.string.update_vehicle), form.getTitle().toString());
        assertEquals("KA01AB1234", text(form, R.id.registrationNoEditText));
        assertEquals("2025-06-30", text(form, R.id.fc_end_date));
        assertEquals("2027-03-31", text(form, R.id.perimit_end_date));
        assertEquals("2026-09-30", text(form, R.id.tax_end_date));

        // A start of 2025-02-01 gives an end of 2026-01-31, one year less one day.
        pickDate(form.findViewById(R.id.start_date), 2025, 2, 1);
        addCopy(form, R.id.policyCopyButton, R.id.add_gallery);
        pickFromGallery(form, image("new-policy.jpg", Color.RED), image("second.jpg", Color.GRAY));
        // One stored copy plus two picked copies gives a count of 3.
        assertEquals(app.getString(R.string.policyCopy) + " (3)", text(form, R.id.policyCopyButton));

        // on the image screen delete the stored policy copy, then the last new one, and send the
        // list back
        RecyclerView copies = form.findViewById(R.id.policyCopyRecyclerView);
        tap(row(copies, 0));
        Activity images = followStarted(form);
        tap(row(images.findViewById(R.id.imagesRecyclerView), 0));
        for (int i = 0; i < 2; i++) {
            shadowOf(images).clickMenuItem(R.id.imageDelete);
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        }
        // Sending hands the trimmed list back to a new form instance, which is why form is taken
        // again from followStarted.
        tap(images.findViewById(R.id.sendImageFloatingButton));
        form = followStarted(images);
        // Three copies less the two deleted leaves 1.
        assertEquals(app.getString(R.string.policyCopy) + " (1)", text(form, R.id.policyCopyButton));
        // The end date chosen before visiting the image screen survives the round trip.
        assertEquals("2026-01-31", text(form, R.id.end_date));

        tap(form.findViewById(R.id.addUpdateButton));
        Activity updated = form;
        waitFor(updated::isFinishing);
        assertEquals("Update Your Vehicle...", ShadowToast.getTextOfLatestToast());

        JSONObject after = listVehicles().getJSONObject(0);
        assertEquals("2025-02-01", after.getString("start_date"));
        assertEquals("2026-01-31", after.getString("end_date"));
        // FC, permit and tax ends keep their earlier values while the policy period moves.
        assertEquals("2025-06-30", after.getString("fc_end_date"));
        assertEquals("2027-03-31", after.getString("perimite_end_date"));
        assertEquals("2026-09-30", after.getString("tax_end_date"));
        JSONArray policies = after.getJSONArray("pcImageArrayList");
        assertEquals(1, policies.length());
        // A different id shows that the remaining copy is a newly uploaded one, not the old stored
        // copy.
        assertNotEquals(oldPolicyId, policies.getJSONObject(0).getString("pcrc_id"));
        // RC copies were not touched, so the one added with the vehicle remains.
        assertEquals(1, after.getJSONArray("rcImageArrayList").length());
    }

    @Test
    public void updatingWithEveryPolicyCopyDeletedAsksForOne() throws Exception {
        logIn();
        addVehicle(app.getString(R.string.pcv), "KA01AB1234", "2025-01-31", "", "", "");
        Activity form = openRenewal();
        tap(row(form.findViewById(R.id.policyCopyRecyclerView), 0));
        Activity images = followStarted(form);
        tap(row(images.findViewById(R.id.imagesRecyclerView), 0));
        shadowOf(images).clickMenuItem(R.id.imageDelete);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        form = followStarted(images);
        // Deleting the single stored copy leaves the count at 0.
        assertEquals(app.getString(R.string.policyCopy) + " (0)", text(form, R.id.policyCopyButton));

        tap(form.findViewById(R.id.addUpdateButton));
        // The same Required error as on an empty add blocks the update.
        assertEquals("Required", error(form, R.id.policyCopyButton));
        settle();
        // The record still holds its original single policy copy, so the refused update changed
        // nothing.
        assertEquals(1, listVehicles().getJSONObject(0).getJSONArray("pcImageArrayList").length());
    }
}
