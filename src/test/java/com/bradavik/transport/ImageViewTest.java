/*
 * Drives a vehicle form's policy-copy images through a full round trip. The test logs in, opens
 * the new-vehicle form from the main screen's menu and picks one gallery image there. On the image
 * screen it adds a large gallery image and a camera photo, deletes one, and sends the list back.
 * The reopened form's button label and the parcelled vehicle must show the kept count, and the
 * large image must come back as a different, smaller file. A last pass shows that Back from the
 * image screen keeps nothing added there.
 */
package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradavik.transport.getset_package.PcRcImageGetSet;
import com.bradavik.transport.getset_package.VehicleListGetSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ImageViewTest extends ServerTestBase {

    /**
     * The form's policy copy button shows the copy count in its label, for example the policyCopy
     * string followed by " (2)".
     */
    private static String policyCount(Activity form) {
        return ((TextView) form.findViewById(R.id.policyCopyButton)).getText().toString();
    }

    /**
     * Tapping the first row of the form's copy list starts the image screen. followStarted then
     * launches it with a parcelled copy of the intent, so the activity returned is the image
     * screen and not the form.
     */
    private Activity openImages(Activity form) throws Exception {
        tap(row(form.findViewById(R.id.policyCopyRecyclerView), 0));
        return followStarted(form);
    }

    @Test
    public void addsFromGalleryAndCameraDeletesAndSendsTheListBack() throws Exception {
        logIn();
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.newVehicle);
        Activity form = followStarted(main);
        addCopy(form, R.id.policyCopyButton, R.id.add_gallery);
        pickFromGallery(form, image("first.jpg", Color.BLUE));

        Activity images = openImages(form);
        assertEquals(app.getString(R.string.policyCopy), images.getTitle().toString());
        File large = temporaryFolder.newFile("large.jpg");
        // At 3000 by 2000 the image is larger than 1280 on both sides, so the bounds check on the
        // sent copy can show that it was scaled down.
        Bitmap bitmap = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(large)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        addCopy(images, R.id.addImageFloatingButton, R.id.add_gallery);
        pickFromGallery(images, large);
        addCopy(images, R.id.addImageFloatingButton, R.id.add_camera);
        takePhoto(images, image("photo.jpg", Color.RED));
        RecyclerView list = images.findViewById(R.id.imagesRecyclerView);
        // Three images: the one picked on the form plus the gallery image and the photo added
        // here.
        assertEquals(3, list.getAdapter().getItemCount());

        shadowOf(images).clickMenuItem(R.id.imageDelete);
        // Deleting asks first, and the count drops only after the dialog's confirm button is
        // tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertEquals(2, ((RecyclerView) images.findViewById(R.id.imagesRecyclerView)).getAdapter().getItemCount());

        tap(images.findViewById(R.id.sendImageFloatingButton));
        form = followStarted(images);
        assertEquals(app.getString(R.string.policyCopy) + " (2)", policyCount(form));
        VehicleListGetSet sent = form.getIntent().getBundleExtra("bundle").getParcelable("vehicleListGetSet");
        // The test expects entry 1 to be the large image, so its path must differ from the file
        // that was picked.
        PcRcImageGetSet compressed = sent.getPcImageArrayList().get(1);
        assertNotEquals(large.getPath(), compressed.getImage());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the size is read. An outWidth above 0 also shows that
        // the file exists and decodes.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getImage(), bounds);
        assertTrue(bounds.outWidth > 0 && bounds.outWidth <= 1280 && bounds.outHeight <= 1280);

        // Back drops what was added on the image screen
        images = openImages(form);
        addCopy(images, R.id.addImageFloatingButton, R.id.add_camera);
        takePhoto(images, image("dropped.jpg", Color.GRAY));
        // Back still starts the form again. The count staying at (2) shows that the photo taken
        // just before was dropped.
        images.onBackPressed();
        form = followStarted(images);
        assertEquals(app.getString(R.string.policyCopy) + " (2)", policyCount(form));
    }
}
