/*
 * Shows every stored copy of one vehicle, one below another. onCreate reads the vehicle parcel
 * from the bundle extra and titles the screen with the vehicle number. It then joins the policy
 * and RC lists into one list, policy copies first, and adds one full-width view per image. Glide
 * loads each view, showing a loading image first and a not-found image if the load fails.
 */
package com.bradavik.transport;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavik.transport.getset_package.PcRcImageGetSet;
import com.bradavik.transport.getset_package.VehicleListGetSet;

import java.util.ArrayList;

/**
 * Shows one vehicle's policy copies, then its RC copies, as Gallery hands it over: the "bundle"
 * extra holding "vehicleListGetSet".
 */
public class ViewGallery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_gallery);

        VehicleListGetSet vehicleListGetSet = getIntent().getBundleExtra("bundle").getParcelable("vehicleListGetSet");
        setTitle(vehicleListGetSet.getVehicle_no());

        LinearLayout imagesLinearLayout = findViewById(R.id.imagesLinearLayout);
        // A new list is built, so addAll appends to this copy and leaves the vehicle's own policy
        // list unchanged.
        ArrayList<PcRcImageGetSet> images = new ArrayList<>(vehicleListGetSet.getPcImageArrayList());
        images.addAll(vehicleListGetSet.getRcImageArrayList());
        // The screen width is used as each view's height, so every copy gets a square slot: a
        // 1080-pixel-wide screen gives 1080 by 1080 slots.
        int height = getResources().getDisplayMetrics().widthPixels;
        for (PcRcImageGetSet image : images) {
            AppCompatImageView imageView = new AppCompatImageView(this);
            // The image type becomes the view's content description, which is how GalleryTest
            // tells policy views from RC views.
            imageView.setContentDescription(image.getImage_type());
            imagesLinearLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            Glide.with(this).load(image.getImage())
                    .apply(new RequestOptions().placeholder(R.drawable.default_loading).error(R.drawable.not_found_image))
                    .into(imageView);
        }
    }
}
