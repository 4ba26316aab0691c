/*
 * Shows the signed-in user's vehicles as a three-column grid of folder tiles, each labelled with
 * its vehicle number, and opens ViewGallery for the tapped vehicle. onCreateView inflates the
 * layout, starts the banner ad and runs VehicleListAsyncTask once at once and again on every
 * swipe-to-refresh. The task posts the request off the main thread, then on the main thread parses
 * the "ListVehicles" array with Gson and either installs a new GalleryAdapter or shows the empty
 * message. The adapter reads the parsed list by position for both the tile labels and the data
 * passed on a tap.
 */
package com.bradavik.transport.fragment_page;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradavik.transport.R;
import com.bradavik.transport.ViewGallery;
import com.bradavik.transport.getset_package.PostDataGetSet;
import com.bradavik.transport.getset_package.VehicleListGetSet;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.UserDetails;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Gallery extends Fragment {

    private View view;
    private UserDetails userDetails;
    private GlobalClass globalClass;
    private ArrayList<VehicleListGetSet> vehicleListArrayList;

    private RecyclerView galleryRecyclerView;
    private SwipeRefreshLayout gallerySwipeRefreshLayout;
    private AppCompatTextView empty_vehicle;

    private AdView mAdView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gallery, container, false);

        globalClass = new GlobalClass(getActivity());
        userDetails = new UserDetails(getContext());

        mAdView = view.findViewById(R.id.adView);
        mAdView.loadAd(globalClass.getAdRequest());

        empty_vehicle = view.findViewById(R.id.empty_vehicle);
        galleryRecyclerView = view.findViewById(R.id.galleryRecyclerView);
        // Span count 3 puts three tiles in a row, so for example 7 vehicles fill two full rows and
        // a third row with one tile.
        galleryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        gallerySwipeRefreshLayout = view.findViewById(R.id.gallerySwipeRefreshLayout);
        // A new task object is built on each pull because an AsyncTask instance can be executed
        // only once.
        gallerySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new VehicleListAsyncTask().execute();
            }
        });

        // First load; onPreExecute turns the refresh spinner on, so the user sees loading even
        // without pulling.
        new VehicleListAsyncTask().execute();

        return view;
    }

    public class VehicleListAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw server reply; when it comes back null, onPostExecute changes nothing but the
         * spinner, so the grid keeps what it showed before.
         */
        private String vehicleList;
        private String vehicleType;

        @Override
        protected void onPreExecute() {
            gallerySwipeRefreshLayout.setRefreshing(true);
            // Read here, while the page is attached; the background thread may outlive it.
            vehicleType = getString(R.string.all_type);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<PostDataGetSet> postDataGetSetArrayList = new ArrayList<>();
            postDataGetSetArrayList.add(new PostDataGetSet("option", "ListVehiclesUserWise"));
            postDataGetSetArrayList.add(new PostDataGetSet("user_id", userDetails.getUserDetails("user_id")));
            // The all_type string asks for vehicles of every type rather than one category.
            postDataGetSetArrayList.add(new PostDataGetSet("vehicle_type", vehicleType));
            // Blocking network call on the worker thread; its result is read only in
            // onPostExecute, which runs after this returns.
            vehicleList = globalClass.postPhpResult(globalClass.vehiclePagePHP, postDataGetSetArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The spinner is stopped before parsing, so it also stops when the reply is null or
            // fails to parse.
            gallerySwipeRefreshLayout.setRefreshing(false);
            if (vehicleList != null) {
                try {
                    JSONObject jsonObject = new JSONObject(vehicleList);
                    vehicleListArrayList = new ArrayList<>();
                    Gson gson = new Gson();
                    // getString throws JSONException when the "ListVehicles" key is absent, which
                    // skips the view updates below.
                    vehicleListArrayList = gson.fromJson(jsonObject.getString("ListVehicles"),
                            new TypeToken<ArrayList<VehicleListGetSet>>(){}.getType());

                    // With an empty list the old adapter is not replaced, only hidden together
                    // with the grid.
                    if (vehicleListArrayList.size() > 0) {
                        empty_vehicle.setVisibility(View.GONE);
                        galleryRecyclerView.setVisibility(View.VISIBLE);
                        galleryRecyclerView.setAdapter(new GalleryAdapter(vehicleListArrayList));
                    } else {
                        empty_vehicle.setVisibility(View.VISIBLE);
                        galleryRecyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; both views stay as they were.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the list it was built with; a refresh builds a new adapter instead of changing this
     * one.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<Gallery.GalleryAdapter.GalleryViewHolder> {

        private ArrayList<VehicleListGetSet> vehicleListArrayList;

        public GalleryAdapter(ArrayList<VehicleListGetSet> vehicleListArrayList) {
            this.vehicleListArrayList = vehicleListArrayList;
        }

        @Override
        public int getItemCount() {
            return vehicleListArrayList.size();
        }

        @NonNull
        @Override
        public Gallery.GalleryAdapter.GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches rows itself.
            return new GalleryViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Gallery.GalleryAdapter.GalleryViewHolder viewHolder, final int position) {
            viewHolder.vehicle_noTextView.setText(vehicleListArrayList.get(position).getVehicle_no());

            // The listener is set again on each bind, so a recycled tile opens the item at its
            // current position and not the one it showed before.
            viewHolder.galleryFolderImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // VehicleListGetSet must be Parcelable to go in the Bundle; the receiving
                    // screen has to read the "bundle" extra and then the "vehicleListGetSet" key.
                    bundle.putParcelable("vehicleListGetSet", vehicleListArrayList.get(position));
                    Intent intent = new Intent(getActivity(), ViewGallery.class);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * Looks up the two child views once per inflated row so binding needs no further
         * findViewById calls.
         */
        public class GalleryViewHolder extends RecyclerView.ViewHolder {

            private AppCompatImageView galleryFolderImageView;
            private AppCompatTextView vehicle_noTextView;

            public GalleryViewHolder(@NonNull View itemView) {
                super(itemView);

                galleryFolderImageView = itemView.findViewById(R.id.galleryFolderImageView);
                vehicle_noTextView = itemView.findViewById(R.id.vehicle_noTextView);
            }
        }
    }
}
