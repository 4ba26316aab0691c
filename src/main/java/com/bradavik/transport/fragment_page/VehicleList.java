/*
 * Shows the vehicles of one type that belong to the user id held in UserDetails, in a
 * swipe-to-refresh list with text search and two ways to share a vehicle. VehicleListAsyncTask
 * posts the user id and type to the server, parses the "ListVehicles" JSON array into
 * vehicleListArrayList, and sets a VehicleListAdapter over it. A search builds a filtered list of
 * the same row objects and swaps in a new adapter. A row's share icon opens shareOptionDialog,
 * which either sends the details and image links as plain text or starts PcImageSharing. That task
 * saves the policy copy images, then starts RcImageSharingTask for the RC images, and the second
 * task sends every URI gathered in uriList through pcRcImageSharing.
 */
package com.bradavik.transport.fragment_page;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradavik.transport.AddUpdateVehicle;
import com.bradavik.transport.R;
import com.bradavik.transport.getset_package.PcRcImageGetSet;
import com.bradavik.transport.getset_package.PostDataGetSet;
import com.bradavik.transport.getset_package.VehicleListGetSet;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.PcImageShareModelClass;
import com.bradavik.transport.global_class.RcImageShareModelClass;
import com.bradavik.transport.global_class.UserDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleList extends Fragment {
    private RecyclerView vehicleListRecyclerView;
    private SwipeRefreshLayout listVehicleSwipeRefreshLayout;
    private GlobalClass globalClass;
    private UserDetails userDetails;
    /**
     * The full list from the last reply that parsed. It is null until then. Search filters it, the
     * share dialog and both image tasks index into it, and an empty query puts it back on screen.
     */
    private ArrayList<VehicleListGetSet> vehicleListArrayList;
    /**
     * Sent to the server as the "vehicle_type" filter on every load.
     */
    private String vehicle_type;
    private AppCompatTextView empty_vehicle;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd = null;

    /**
     * Without setHasOptionsMenu, onCreateOptionsMenu is never called, and the search item would
     * not appear. The system recreates the fragment with this constructor and its arguments.
     */
    public VehicleList() {
        setHasOptionsMenu(true);
    }

    /**
     * The type goes into the arguments Bundle as well as the field, because onCreateView reads it
     * back from the arguments, not from the field.
     */
    public VehicleList(String vehicle_type) {
        setHasOptionsMenu(true);
        this.vehicle_type = vehicle_type;
        Bundle arguments = new Bundle();
        arguments.putString("vehicle_type", vehicle_type);
        setArguments(arguments);
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);
        // Read from the arguments on each view creation, so the value the constructor stored is
        // used even when the field was never set on this instance.
        vehicle_type = getArguments().getString("vehicle_type");

        globalClass = new GlobalClass(getActivity());
        userDetails = new UserDetails(getContext());

        mAdView = view.findViewById(R.id.adView);
        // The banner request comes from GlobalClass, so every screen that uses it gets the same ad
        // settings.
        mAdView.loadAd(globalClass.getAdRequest());

        empty_vehicle = view.findViewById(R.id.empty_vehicle);

        vehicleListRecyclerView = view.findViewById(R.id.vehicleListRecyclerView);
        vehicleListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        listVehicleSwipeRefreshLayout = view.findViewById(R.id.listVehicleSwipeRefreshLayout);
        // A swipe runs a fresh load. That load replaces vehicleListArrayList and the adapter, so
        // any search filter on screen is dropped.
        listVehicleSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new VehicleListAsyncTask().execute();
            }
        });
        // Loads as soon as the view exists. The spinner is switched on in onPreExecute, so the
        // user sees loading before any rows appear.
        new VehicleListAsyncTask().execute();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the searchVehicleList item. It only appears because both constructors call
        // setHasOptionsMenu(true).
        inflater.inflate(R.menu.search_vehicle, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        int item_id = item.getItemId();
        switch (item_id) {
            case R.id.searchVehicleList:
                // Each time the search item is selected, a new SearchView is built and set as the
                // item's action view, together with its own listener.
                SearchView searchView = new SearchView(getActivity());
                searchView.setQueryHint("Search");
                item.setActionView(searchView);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A query of only spaces counts as empty: trim() makes its length 0, and
                        // the full list comes back instead of a filtered one.
                        if (query.trim().length() > 0) {
                            searchVehicleList(query);
                        } else {
                            VehicleListAdapter adapter = new VehicleListAdapter(vehicleListArrayList);
                            vehicleListRecyclerView.setAdapter(adapter);
                        }
                        // Returning false leaves the default SearchView handling in place after
                        // the list has been filtered.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (newText.trim().length() > 0) {
                            searchVehicleList(newText);
                        } else {
                            VehicleListAdapter adapter = new VehicleListAdapter(vehicleListArrayList);
                            vehicleListRecyclerView.setAdapter(adapter);
                        }
                        return false;
                    }
                });
        }
        // False is returned for every item, including the search item, so the host activity can
        // still handle the same selection.
        return false;
    }

    //Search method
    private void searchVehicleList(String newText) {
        // Builds the result by testing each vehicle for a case-insensitive substring match in any
        // of 13 text fields. For example, "ka01" matches a vehicle number "KA01AB1234", and
        // "2023-" matches any row with that text in one of its dates. The new list holds the same
        // objects as the full list, which is how the share button can find a filtered row's place
        // in the full list. If nothing has loaded yet, an empty adapter is set.
        ArrayList<VehicleListGetSet> newList = new ArrayList<>();
        if (vehicleListArrayList != null) {
            for (int i = 0; i < vehicleListArrayList.size(); i++) {
                if (vehicleListArrayList.get(i).getVehicle_type().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getVehicle_no().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getPolicy_no().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getCompany_name().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getVehicle_model().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getStart_date().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getEnd_date().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getFc_start_date().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getFc_end_date().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getPerimite_start_date().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getPerimite_end_date().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getTax_start_date().toLowerCase().contains(newText.toLowerCase()) ||
                        vehicleListArrayList.get(i).getTax_end_date().toLowerCase().contains(newText.toLowerCase())) {
                    newList.add(vehicleListArrayList.get(i));
                }
            }
        }
        VehicleListAdapter adapter = new VehicleListAdapter(newList);
        vehicleListRecyclerView.setAdapter(adapter);
    }

    //Share option method
    public void shareOptionDialog(final int position) {
        // The dialog offers two ways to share the vehicle at position, which is its index in
        // vehicleListArrayList, not in a filtered list.
        final Dialog dialog = new Dialog(getActivity(), R.style.ShareAlertDialogTheme);
        View view = (View.inflate(getContext(), R.layout.sharing_option_view, null));
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is set to 90 percent of the screen width. The attributes are copied from the
        // window first, so only the width changes.
        lp.width = getDisplayWidth(getActivity(), 90);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button documentButton = dialog.findViewById(R.id.documentButton);
        Button imageButton = dialog.findViewById(R.id.imageButton);

        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field becomes one labelled line. Every label after the first starts with a
                // newline, so the shared text reads as one field per line.
                String vehicle_type = "Vehicle Type : " + vehicleListArrayList.get(position).getVehicle_type();
                String vehicle_no = "\nVehicle No : " + vehicleListArrayList.get(position).getVehicle_no();
                String policy_no = "\nPolicy No : " + vehicleListArrayList.get(position).getPolicy_no();
                String company_name = "\nInsurance Company Name : " + vehicleListArrayList.get(position).getCompany_name();
                String start_date = "\nPolicy Start Date : " + vehicleListArrayList.get(position).getStart_date();
                String end_date = "\nPolicy End Date: " + vehicleListArrayList.get(position).getEnd_date();
                String fc_start_date = "\nFc Start Date: " + vehicleListArrayList.get(position).getFc_start_date();
                String fc_end_date = "\nFc End Date: " + vehicleListArrayList.get(position).getFc_end_date();
                String perimite_start_date = "\nPermit Start Date: " + vehicleListArrayList.get(position).getPerimite_start_date();
                String perimite_end_date = "\nPermit End Date: " + vehicleListArrayList.get(position).getPerimite_end_date();
                String tax_start_date = "\nTax Start Date: " + vehicleListArrayList.get(position).getTax_start_date();
                String tax_end_date = "\nTax End Date: " + vehicleListArrayList.get(position).getTax_end_date();

                // This assigns the fragment-level field, the same field PcImageSharing later
                // overwrites for the same vehicle.
                pcImageArrayList = vehicleListArrayList.get(position).getPcImageArrayList();
                String pc_image = "\n\nPolicy Copy : ";
                // Each policy image link is followed by a blank line, so every link stands on its
                // own in the shared text.
                for (int i = 0; i < pcImageArrayList.size(); i++) {
                    pc_image += pcImageArrayList.get(i).getImage() + "\n\n";
                }

                rcImageArrayList = vehicleListArrayList.get(position).getRcImageArrayList();
                String rc_image = "\nRC Copy : ";
                for (int j = 0; j < rcImageArrayList.size(); j++) {
                    rc_image += rcImageArrayList.get(j).getImage() + "\n\n";
                }

                // Sent as text/plain with a chooser, so the user picks the receiving app each
                // time.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, vehicle_type + vehicle_no
                        + policy_no + company_name + start_date + end_date
                        + fc_start_date + fc_end_date + perimite_start_date + perimite_end_date
                        + tax_start_date + tax_end_date + pc_image + rc_image);
                startActivity(Intent.createChooser(share, "--- Share To ---"));
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Begins the image chain: the policy images are saved first, that task starts the
                // RC task when it ends, and the RC task shares the result.
                new PcImageSharing(position).execute();
            }
        });
    }

    public int getDisplayWidth(Activity activity, int percent) {
        // Uses the system display metrics, so the width is that of the whole screen, not of the
        // given activity's window.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Returns percent of the screen width in pixels, using integer division. With 90 percent
        // on a 1080-pixel-wide screen this gives 972.
        return (percent * metrics.widthPixels) / 100;
    }

    //Vehicle List Recyclerview adapter
    public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleListViewHolder> {
        /**
         * Either the fragment's full list or a filtered list from searchVehicleList. Positions in
         * this adapter index this list only.
         */
        private ArrayList<VehicleListGetSet> vehicleListArrayList;

        public VehicleListAdapter(ArrayList<VehicleListGetSet> vehicleListArrayList) {
            this.vehicleListArrayList = vehicleListArrayList;
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the list passed in, so an empty search result shows no
            // rows.
            return vehicleListArrayList.size();
        }

        @NonNull
        @Override
        public VehicleListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            View vehicleListView = layoutInflater.inflate(R.layout.item_vehicle_list, parent, false);
            VehicleListViewHolder vehicleListViewHolder = new VehicleListViewHolder(vehicleListView);
            return vehicleListViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull VehicleListViewHolder holder, final int position) {
            // String.valueOf turns a null field into the text "null", so the row still binds when
            // a field is missing.
            holder.vehicleType.setText((String.valueOf(vehicleListArrayList.get(position).getVehicle_type())));
            holder.vehicleNo.setText((String.valueOf(vehicleListArrayList.get(position).getVehicle_no())));
            holder.policyNo.setText((String.valueOf(vehicleListArrayList.get(position).getPolicy_no())));
            holder.companyName.setText((String.valueOf(vehicleListArrayList.get(position).getCompany_name())));
            holder.VehicleModel.setText((String.valueOf(vehicleListArrayList.get(position).getVehicle_model())));
            holder.startDate.setText((String.valueOf(vehicleListArrayList.get(position).getStart_date())));
            holder.endDate.setText((String.valueOf(vehicleListArrayList.get(position).getEnd_date())));
            holder.fcStartTextView.setText(String.valueOf(vehicleListArrayList.get(position).getFc_start_date()));
            holder.fcEndTextView.setText(String.valueOf(vehicleListArrayList.get(position).getFc_end_date()));
            holder.perimiteStartTextView.setText(String.valueOf(vehicleListArrayList.get(position).getPerimite_start_date()));
            holder.perimiteEndTextView.setText(String.valueOf(vehicleListArrayList.get(position).getPerimite_end_date()));
            holder.taxStartDateTextView.setText(String.valueOf(vehicleListArrayList.get(position).getTax_start_date()));
            holder.taxEndTextView.setText(String.valueOf(vehicleListArrayList.get(position).getTax_end_date()));

            // Recycled holders may have rows hidden by an earlier binding
            holder.taxStartLinearLayout.setVisibility(View.VISIBLE);
            holder.taxEndLinearLayout.setVisibility(View.VISIBLE);
            holder.permitStartLinearLayout.setVisibility(View.VISIBLE);
            holder.permitEndLinearLayout.setVisibility(View.VISIBLE);
            holder.fcEndLinearLayout.setVisibility(View.VISIBLE);
            holder.fcStartLinearLayout.setVisibility(View.VISIBLE);
            // A date of "0000-00-00" is treated as not set, and its whole row is hidden.
            if (vehicleListArrayList.get(position).getTax_start_date().equalsIgnoreCase("0000-00-00")) {
                holder.taxStartLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getTax_end_date().equalsIgnoreCase("0000-00-00")) {
                holder.taxEndLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getPerimite_start_date().equalsIgnoreCase("0000-00-00")) {
                holder.permitStartLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getPerimite_end_date().equalsIgnoreCase("0000-00-00")) {
                holder.permitEndLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getFc_end_date().equalsIgnoreCase("0000-00-00")) {
                holder.fcEndLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getFc_start_date().equalsIgnoreCase("0000-00-00")) {
                holder.fcStartLinearLayout.setVisibility(View.GONE);
            }

            // The label adds the image count in brackets; three policy images, for example, give
            // the policyCopy string followed by " (3)".
            holder.policyCopyTextView.setText(getString(R.string.policyCopy) + " (" + vehicleListArrayList.get(position).getPcImageArrayList().size() + ")");
            holder.rcCopyTextView.setText(getString(R.string.rcCopy) + " (" + vehicleListArrayList.get(position).getRcImageArrayList().size() + ")");

            // Opens AddUpdateVehicle in update mode for the row at this adapter position, passing
            // the row itself as a Parcelable.
            holder.renewalImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getActivity(), AddUpdateVehicle.class);
                    // The receiver reads the row under "vehicleListGetSet" and the mode under
                    // "option".
                    bundle.putParcelable("vehicleListGetSet", vehicleListArrayList.get(position));
                    bundle.putString("option", "update");
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });

            // This listener is set again on every bind, so a recycled holder always shares the row
            // it currently shows.
            holder.shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mainFolder is set here, before the user can tap the image button in the
                    // dialog. PcImageSharing and RcImageSharingTask build their file paths from
                    // it, so it must be non-null when they run. The dialog reads the fragment's
                    // full list, so a filtered row is passed by its place in that list.
                    shareOptionDialog(VehicleList.this.vehicleListArrayList.indexOf(vehicleListArrayList.get(position)));
                    // Locate the folder for image saving in local storage
                    mainFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "InsuranceTracker");
                    if (!mainFolder.exists()) {
                        mainFolder.mkdirs();
                    }
                }
            });
        }

        /**
         * Looks up each view once per holder, so binding only sets text and visibility.
         */
        public class VehicleListViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vehicleType, vehicleNo, policyNo, companyName, VehicleModel,
                    startDate, endDate, fcStartTextView, fcEndTextView, perimiteStartTextView, perimiteEndTextView,
                    taxStartDateTextView, taxEndTextView, policyCopyTextView, rcCopyTextView;
            public AppCompatButton renewalImageView;
            private AppCompatImageView shareImageView;
            private LinearLayout taxStartLinearLayout, taxEndLinearLayout, permitStartLinearLayout,
                    permitEndLinearLayout, fcStartLinearLayout, fcEndLinearLayout;

            public VehicleListViewHolder(View itemView) {
                super(itemView);
                vehicleType = itemView.findViewById(R.id.vehicleType);
                vehicleNo = itemView.findViewById(R.id.vehicleNo);
                policyNo = itemView.findViewById(R.id.policyNo);
                companyName = itemView.findViewById(R.id.companyName);
                VehicleModel = itemView.findViewById(R.id.VehicleModel);
                startDate = itemView.findViewById(R.id.startDate);
                endDate = itemView.findViewById(R.id.endDate);

                fcStartLinearLayout = itemView.findViewById(R.id.fcStartLinearLayout);
                fcEndLinearLayout = itemView.findViewById(R.id.fcEndLinearLayout);
                permitStartLinearLayout = itemView.findViewById(R.id.permitStartLinearLayout);
                permitEndLinearLayout = itemView.findViewById(R.id.permitEndLinearLayout);
                taxStartLinearLayout = itemView.findViewById(R.id.taxStartLinearLayout);
                taxEndLinearLayout = itemView.findViewById(R.id.taxEndLinearLayout);

                fcStartTextView = itemView.findViewById(R.id.fcStartTextView);
                fcEndTextView = itemView.findViewById(R.id.fcEndTextView);
                perimiteStartTextView = itemView.findViewById(R.id.perimiteStartTextView);
                perimiteEndTextView = itemView.findViewById(R.id.perimiteEndTextView);
                taxStartDateTextView = itemView.findViewById(R.id.taxStartDateTextView);
                taxEndTextView = itemView.findViewById(R.id.taxEndTextView);

                renewalImageView = itemView.findViewById(R.id.renewalImageView);
                policyCopyTextView = itemView.findViewById(R.id.policyCopyTextView);
                rcCopyTextView = itemView.findViewById(R.id.rcCopyTextView);
                shareImageView = itemView.findViewById(R.id.shareImageView);
            }
        }
    }

    /**
     * Runs one load: onPreExecute shows the spinner, doInBackground posts to the server off the
     * main thread, and onPostExecute parses the reply and updates the views on the main thread.
     */
    public class VehicleListAsyncTask extends AsyncTask<Void, Void, Void> {
        private String vehicleList;

        protected void onPreExecute() {
            listVehicleSwipeRefreshLayout.setRefreshing(true);
        }

        protected Void doInBackground(Void... args) {
            ArrayList<PostDataGetSet> arrayList = new ArrayList<>();
            // The request is a set of name/value pairs. "option" picks the server action, and the
            // other two select whose vehicles and of which type.
            arrayList.add(new PostDataGetSet("option", "ListVehiclesUserWise"));
            arrayList.add(new PostDataGetSet("user_id", userDetails.getUserDetails("user_id")));
            arrayList.add(new PostDataGetSet("vehicle_type", vehicle_type));

            // The raw reply is kept in a field so onPostExecute can read it after the background
            // step ends.
            vehicleList = globalClass.postPhpResult(globalClass.vehiclePagePHP, arrayList);
            return null;
        }

        protected void onPostExecute(Void result) {
            // The spinner is stopped before the reply is checked, so it stops even when the reply
            // is null or fails to parse.
            listVehicleSwipeRefreshLayout.setRefreshing(false);
            JSONObject jsonObject = null;

            // A null reply changes nothing: the earlier list and rows stay on screen.
            if (vehicleList != null) {
                try {
                    jsonObject = new JSONObject(vehicleList);
                    // Read first: a reply without it keeps the list that the rows were built from.
                    String listVehicles = jsonObject.getString("ListVehicles");
                    vehicleListArrayList = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson fills a list of VehicleListGetSet from the JSON array text, matching
                    // the JSON keys to the class's fields.
                    vehicleListArrayList = gson.fromJson(listVehicles, new TypeToken<ArrayList<VehicleListGetSet>>() {
                    }.getType());

                    // Exactly one of the empty message and the list is visible. An empty array
                    // shows the message and hides the list.
                    if (vehicleListArrayList.size() > 0) {
                        empty_vehicle.setVisibility(View.GONE);
                        vehicleListRecyclerView.setVisibility(View.VISIBLE);
                        VehicleListAdapter adapter = new VehicleListAdapter(vehicleListArrayList);
                        vehicleListRecyclerView.setAdapter(adapter);
                    } else {
                        empty_vehicle.setVisibility(View.VISIBLE);
                        vehicleListRecyclerView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // On a JSON error the list set before this load stays, because the assignment
                    // above is not reached.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Image lists for the vehicle being shared. The text share and both image tasks overwrite them
     * from vehicleListArrayList before use.
     */
    ArrayList<PcRcImageGetSet> pcImageArrayList = new ArrayList<>();
    ArrayList<PcRcImageGetSet> rcImageArrayList = new ArrayList<>();
    /**
     * Folder under external storage where downloaded images are written. It is set by the row's
     * share icon before the dialog can start a task.
     */
    private File mainFolder;
    /**
     * Records of saved images with their ids. Nothing here clears these lists, so ids keep rising
     * from one share to the next.
     */
    private ArrayList<PcImageShareModelClass> pcImageShareModelClasses = new ArrayList<>();
    private ArrayList<RcImageShareModelClass> rcImageShareModelClasses = new ArrayList<>();
    /**
     * The URIs to send. PcImageSharing clears the list, both tasks append to it, and
     * pcRcImageSharing sends it.
     */
    private ArrayList<Uri> uriList = new ArrayList<>();
    /**
     * Shown by PcImageSharing and dismissed only at the end of RcImageSharingTask, so it covers
     * both downloads.
     */
    private ProgressDialog progressDialog;

    /**
     * First of the two image tasks. It downloads, saves and registers the policy copy images of
     * one vehicle, then hands the same position to RcImageSharingTask.
     */
    public class PcImageSharing extends AsyncTask<Void, Void, Void> {
        private int position;

        public PcImageSharing(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until both image tasks finish.
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading", false, false);
            // Start each share with only this vehicle's images
            uriList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Bitmap bitmap = null;
            // position indexes the full list, as passed in by shareOptionDialog.
            pcImageArrayList = vehicleListArrayList.get(position).getPcImageArrayList();

            for (int i = 0; i < pcImageArrayList.size(); i++) {
                bitmap = null;
                try {
                    // Each image link is fetched over HTTP. A bad URL or I/O error only prints the
                    // trace and leaves bitmap null.
                    URL url = new URL(pcImageArrayList.get(i).getImage());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream gives null when the bytes are not an image the platform can
                    // decode, which the check below treats as skip.
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // skip images that could not be downloaded or decoded
                if (bitmap == null) {
                    continue;
                }

                // Create a file in your local storage
                File myFile = new File(mainFolder.getAbsolutePath() + File.separator + bitmap);
                try {
                    // Initialize file output stream
                    FileOutputStream outputStream = new FileOutputStream(myFile);

                    // Compress bitmap
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);

                    // Insert image into local phone storage
                    String path = MediaStore.Images.Media.insertImage(
                            getActivity().getContentResolver(), bitmap, "Title", null);

                    // Gets the smallest unused id before the record is added, so ids in the list
                    // stay distinct.
                    String image_id = getNewImagePosition(pcImageShareModelClasses);
                    pcImageShareModelClasses.add(new PcImageShareModelClass(image_id, path));

                    if (path != null) {
                        // Only stored images are added, so a failed insert leaves that image out
                        // of the share.
                        uriList.add(Uri.parse(path));
                    }

                    // Flush output stream
                    outputStream.flush();

                    // Close output stream
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs only after every policy image has been handled, so policy image URIs come
            // before RC image URIs in uriList.
            new RcImageSharingTask(position).execute();
        }
    }

    /**
     * Returns the smallest positive whole number, as text, that no record uses as its id. It tries
     * 1, 2, 3 and so on, scanning the whole list for each. With ids "1", "2" and "4" it returns
     * "3"; with an empty list it returns "1". The match ignores case.
     */
    public String getNewImagePosition(ArrayList<PcImageShareModelClass> pcImageShareModelClasses) {
        int positionID = 1;
        boolean continueLoop = true;
        while (continueLoop) {
            boolean isUnique = true;
            for (int i = 0; i < pcImageShareModelClasses.size(); i++) {
                if (pcImageShareModelClasses.get(i).getImageid().equalsIgnoreCase(String.valueOf(positionID))) {
                    isUnique = false;
                }
            }
            if (isUnique) {
                continueLoop = false;
            } else {
                positionID = positionID + 1;
            }
        }
        return String.valueOf(positionID);
    }

    /**
     * Second image task. It repeats the download and save steps for the RC images, then sends
     * everything gathered.
     */
    public class RcImageSharingTask extends AsyncTask<Void, Void, Void> {
        private int position;

        public RcImageSharingTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the same full-list position as the policy task, so both image sets come from
            // one vehicle.
            rcImageArrayList = vehicleListArrayList.get(position).getRcImageArrayList();
            Bitmap bitmap = null;

            for (int i = 0; i < rcImageArrayList.size(); i++) {
                bitmap = null;
                try {
                    URL url = new URL(rcImageArrayList.get(i).getImage());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // skip images that could not be downloaded or decoded
                if (bitmap == null) {
                    continue;
                }

                // Create a file in your local storage
                File myFile = new File(mainFolder.getAbsolutePath() + File.separator + bitmap);
                try {
                    // Initialize file output stream
                    FileOutputStream outputStream = new FileOutputStream(myFile);

                    // Compress bitmap
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                    // Insert image into local phone storage
                    String path = MediaStore.Images.Media.insertImage(
                            getActivity().getContentResolver(), bitmap, "Title", null);

                    // Ids come from the RC record list, so they are counted apart from the policy
                    // image ids.
                    String image_id = getNewRcImagePosition(rcImageShareModelClasses);

                    rcImageShareModelClasses.add(new RcImageShareModelClass(image_id, path));

                    if (path != null) {
                        uriList.add(Uri.parse(path));
                    }

                    // Flush output stream
                    outputStream.flush();

                    // Close output stream
                    outputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The share chooser opens before the progress dialog is dismissed, so the dialog stays
            // up until the share step has started.
            pcRcImageSharing();
            progressDialog.dismiss();
        }
    }

    /**
     * Same search as getNewImagePosition, over the RC records: for ids "1" and "3" it returns "2".
     */
    public String getNewRcImagePosition(ArrayList<RcImageShareModelClass> rcImageShareModelClasses) {
        int positionID = 1;
        boolean continueLoop = true;
        while (continueLoop) {
            boolean isUnique = true;
            for (int i = 0; i < rcImageShareModelClasses.size(); i++) {
                if (rcImageShareModelClasses.get(i).getImageid().equalsIgnoreCase(String.valueOf(positionID))) {
                    isUnique = false;
                }
            }
            if (isUnique) {
                continueLoop = false;
            } else {
                positionID = positionID + 1;
            }
        }
        return String.valueOf(positionID);
    }

    public void pcRcImageSharing(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("*/*");
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        startActivity(Intent.createChooser(sendIntent, "--- Share To ---"));
    }
}
