/*
 * Checks the gallery grid and ViewGallery together. With two vehicles added, the grid shows one
 * folder per vehicle in three columns. Tapping the second folder opens ViewGallery titled with
 * that vehicle's number, holding its policy copy and then its RC copy. The test then waits until
 * both images have actually loaded.
 */
package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;

public class GalleryTest extends ServerTestBase {

    @Test
    public void aFolderOfTheGridShowsThatVehiclesCopies() throws Exception {
        logIn();
        addVehicle(app.getString(R.string.pcv), "KA01AB1234", "2099-01-31", "", "", "");
        addVehicle(app.getString(R.string.gcv), "KA02CD5678", "2099-01-31", "", "", "");
        MainActivity main = start(MainActivity.class, null);
        settle();

        pickInDrawer(main, R.id.gallery);
        waitFor(() -> main.findViewById(R.id.galleryRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.galleryRecyclerView)).getAdapter() != null);
        RecyclerView grid = main.findViewById(R.id.galleryRecyclerView);
        // Three columns is the grid's span count.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Row 1 holds the vehicle added second, so the grid keeps the order the vehicles were
        // added in.
        assertEquals("KA02CD5678", ((TextView) row(grid, 1).findViewById(R.id.vehicle_noTextView)).getText().toString());

        tap(row(grid, 1).findViewById(R.id.galleryFolderImageView));
        Activity gallery = followStarted(main);
        assertTrue(gallery instanceof ViewGallery);
        assertEquals("KA02CD5678", gallery.getTitle().toString());
        LinearLayout images = gallery.findViewById(R.id.imagesLinearLayout);
        // Two views, the policy copy first and the RC copy second, follow from ViewGallery joining
        // the two lists in that order.
        assertEquals(2, images.getChildCount());
        assertEquals(app.getString(R.string.policyCopy), images.getChildAt(0).getContentDescription());
        assertEquals(app.getString(R.string.rcCopy), images.getChildAt(1).getContentDescription());
        // both copies arrive from the stand-in, in place of the 48 px loading and error images
        waitFor(() -> isLoaded((ImageView) images.getChildAt(0)) && isLoaded((ImageView) images.getChildAt(1)));
    }

    /**
     * The loading and error images are both 48 pixels wide. A BitmapDrawable of any other width is
     * therefore the downloaded copy. A copy that is itself 48 pixels wide would never count as
     * loaded here.
     */
    private static boolean isLoaded(ImageView imageView) {
        return imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth() != 48;
    }
}
