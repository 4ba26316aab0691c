/*
 * Shows the signed-in user's vehicles returned for a tax-renewal query in a pull-to-refresh list
 * and lets each one be edited or shared. TaxDateAsyncTask posts the user id and today's date,
 * parses the "ListVehicles" JSON array with Gson and hands the result to TaxRecyclerAdapter. The
 * share icon opens a two-button dialog: one button sends the vehicle's details and image URLs as
 * text. The other runs PcImageSharing and then RcImageSharingTask, which download both image sets
 * and send them together. The two image tasks share uriList, mainFolder and one progress dialog
 * that spans both.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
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

public class TaxDate extends Fragment {

    private SwipeRefreshLayout taxSwipeRefreshLayout;
    private RecyclerView taxListRecyclerView;
    /**
     * Replaced on each successful load. The share dialog and both image tasks look vehicles up in
     * it by adapter position, so they read whatever list was loaded last.
     */
    private ArrayList<VehicleListGetSet> vehicleListArrayList;
    private AppCompatTextView taxEmpty_vehicle;
    private GlobalClass globalClass;
    /**
     * Reassigned to the chosen vehicle's list by the document button and by PcImageSharing, so it
     * holds only the most recent vehicle's images.
     */
    ArrayList<PcRcImageGetSet> pcImageArrayList = new ArrayList<>();
    ArrayList<PcRcImageGetSet> rcImageArrayList = new ArrayList<>();
    private UserDetails userDetails;
    private AdView mAdView;
    /**
     * Set when a share icon is tapped. The image tasks write their downloaded files into this
     * folder.
     */
    private File mainFolder;
    /**
     * Opened in PcImageSharing.onPreExecute and dismissed in RcImageSharingTask.onPostExecute, so
     * it stays up across both downloads.
     */
    private ProgressDialog progressDialog;
    /**
     * Entries are only appended in this class, never removed, so the ids from getNewImagePosition
     * keep rising across shares.
     */
    private   ArrayList<PcImageShareModelClass> pcImageShareModelClasses = new ArrayList<>();
    private   ArrayList<RcImageShareModelClass> rcImageShareModelClasses = new ArrayList<>();
    /**
     * Cleared at the start of each image share and filled by both image tasks in turn.
     * pcRcImageSharing then sends it as the stream list.
     */
    private   ArrayList<Uri>uriList = new ArrayList<>();


    /**
     * Inflates the layout, starts the banner ad, sets up the list and kicks off the first load.
     * The list itself is filled later, by TaxDateAsyncTask.onPostExecute.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tax_date, container, false);
        globalClass = new GlobalClass(getActivity());
        userDetails = new UserDetails(getContext());

        mAdView = view.findViewById(R.id.adView);
        mAdView.loadAd(globalClass.getAdRequest());
        taxEmpty_vehicle = view.findViewById(R.id.taxEmpty_vehicle);

        taxListRecyclerView = view.findViewById(R.id.taxListRecyclerView);
        taxListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        taxSwipeRefreshLayout = view.findViewById(R.id.taxSwipeRefreshLayout);

        // Each pull starts a fresh task. That task's onPostExecute is what stops the spinner.
        taxSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new TaxDateAsyncTask().execute();
            }
        });

        // First load on view creation, with no pull needed.
        new TaxDateAsyncTask().execute();

        return view;
    }

    /**
     * Task in Background Class
     */
    public class TaxDateAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Raw response body from postPhpResult. When it is null, onPostExecute only stops the
         * spinner, and the list and its visibility stay as they were.
         */
        private String taxVehicleList;

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on a worker thread. It builds three form fields, and the option field selects the
         * tax renewal list.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<PostDataGetSet> postDataGetSets = new ArrayList<>();
            postDataGetSets.add(new PostDataGetSet("option", "TaxRenewalList"));
            postDataGetSets.add(new PostDataGetSet("user_id", userDetails.getUserDetails("user_id")));
            // Today's date from GlobalClass is sent as tax_end_date.
            postDataGetSets.add(new PostDataGetSet("tax_end_date", globalClass.getTodayDate()));
            // Blocking network call, safe only here off the main thread. The result is read in
            // onPostExecute, which runs on the main thread.
            taxVehicleList = globalClass.postPhpResult(globalClass.vehiclePagePHP, postDataGetSets);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Stopped before any parsing, so the spinner ends even when the reply is null or the
            // JSON is bad.
            taxSwipeRefreshLayout.setRefreshing(false);

            if (taxVehicleList != null) {
                try {
                    JSONObject mainJsonObject = new JSONObject(taxVehicleList);
                    // Read first: a reply without it keeps the list that the rows were built from.
                    String listVehicles = mainJsonObject.getString("ListVehicles");
                    vehicleListArrayList = new ArrayList<>();
                    Gson gson = new Gson();
                    vehicleListArrayList = gson.fromJson(listVehicles, new TypeToken<ArrayList<VehicleListGetSet>>() {
                    }.getType());

                    // A non-empty list hides the empty-state text and shows the list. An empty
                    // array does the opposite.
                    if (vehicleListArrayList.size() > 0) {
                        taxEmpty_vehicle.setVisibility(View.GONE);
                        taxListRecyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is built for every successful load, bound to the list just
                        // parsed.
                        taxListRecyclerView.setAdapter(new TaxRecyclerAdapter(vehicleListArrayList));
                    } else {
                        taxEmpty_vehicle.setVisibility(View.VISIBLE);
                        taxListRecyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // On a JSON error nothing in the UI changes beyond the stopped spinner.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * RecyclerView Adapter
     */
    public class TaxRecyclerAdapter extends RecyclerView.Adapter<TaxRecyclerAdapter.TaxViewHolder> {

        /**
         * The list passed in at construction. Rows bind from this reference, not from the
         * fragment's field of the same name.
         */
        private ArrayList<VehicleListGetSet> vehicleListArrayList;

        /**
         * Looks up every view of item_vehicle_list once per holder, so binding only sets text and
         * visibility.
         */
        public class TaxViewHolder extends RecyclerView.ViewHolder {

            public AppCompatTextView vehicleType, vehicleNo, policyNo, companyName, VehicleModel, startDate, endDate,
                    policyCopyTextView, rcCopyTextView,fcStartTextView, fcEndTextView
                    , perimiteStartTextView, perimiteEndTextView,taxStartDateTextView,
                    taxEndTextView;
            public AppCompatButton renewalImageView;
            public AppCompatImageView shareImageView;

            /**
             * Row containers for the FC, permit and tax dates. onBindViewHolder hides each one
             * whose date is 0000-00-00.
             */
            private LinearLayout fcStartLinearLayout;
            private LinearLayout fcEndLinearLayout;
            private LinearLayout permitStartLinearLayout;
            private LinearLayout permitEndLinearLayout;
            private LinearLayout taxStartLinearLayout;
            private LinearLayout taxEndLinearLayout;

            public TaxViewHolder(View view) {
                super(view);

                vehicleType = view.findViewById(R.id.vehicleType);
                vehicleNo = view.findViewById(R.id.vehicleNo);
                policyNo = view.findViewById(R.id.policyNo);
                companyName = view.findViewById(R.id.companyName);
                VehicleModel = view.findViewById(R.id.VehicleModel);
                startDate = view.findViewById(R.id.startDate);
                endDate = view.findViewById(R.id.endDate);
                policyCopyTextView = view.findViewById(R.id.policyCopyTextView);
                rcCopyTextView = view.findViewById(R.id.rcCopyTextView);
                fcStartTextView=view.findViewById(R.id.fcStartTextView);
                fcEndTextView=view.findViewById(R.id.fcEndTextView);
                perimiteStartTextView=view.findViewById(R.id.perimiteStartTextView);
                perimiteEndTextView=view.findViewById(R.id.perimiteEndTextView);
                taxStartDateTextView=view.findViewById(R.id.taxStartDateTextView);
                taxEndTextView=view.findViewById(R.id.taxEndTextView);
                renewalImageView = view.findViewById(R.id.renewalImageView);
                shareImageView = view.findViewById(R.id.shareImageView);

                fcStartLinearLayout = view.findViewById(R.id.fcStartLinearLayout);
                fcEndLinearLayout = view.findViewById(R.id.fcEndLinearLayout);
                permitStartLinearLayout = view.findViewById(R.id.permitStartLinearLayout);
                permitEndLinearLayout = view.findViewById(R.id.permitEndLinearLayout);
                taxStartLinearLayout = view.findViewById(R.id.taxStartLinearLayout);
                taxEndLinearLayout = view.findViewById(R.id.taxEndLinearLayout);

            }
        }

        public TaxRecyclerAdapter(ArrayList<VehicleListGetSet> vehicleListArrayList) {
            this.vehicleListArrayList = vehicleListArrayList;
        }

        @Override
        public int getItemCount() {
            // One row per vehicle in the list.
            return vehicleListArrayList.size();
        }

        @Override
        public TaxViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            // Inflated against the parent without attaching it, so RecyclerView supplies the
            // layout params and adds the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_list, parent, false);
            return new TaxViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TaxViewHolder holder, final int position) {

            holder.vehicleType.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_type()));
            holder.vehicleNo.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_no()));
            holder.policyNo.setText(String.valueOf(vehicleListArrayList.get(position).getPolicy_no()));
            holder.companyName.setText(String.valueOf(vehicleListArrayList.get(position).getCompany_name()));
            holder.VehicleModel.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_model()));
            holder.startDate.setText(String.valueOf(vehicleListArrayList.get(position).getStart_date()));
            holder.endDate.setText(String.valueOf(vehicleListArrayList.get(position).getEnd_date()));
            // The label text is followed by the image count in parentheses, so a vehicle with 2
            // policy images gets " (2)" after the label.
            holder.policyCopyTextView.setText(getString(R.string.policyCopy) + " ("
                    + vehicleListArrayList.get(position).getPcImageArrayList().size() + ")");
            holder.rcCopyTextView.setText(getString(R.string.rcCopy) + " ("
                    + vehicleListArrayList.get(position).getRcImageArrayList().size() + ")");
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
            // Only an exact 0000-00-00 (letter case ignored) hides a row. Any other string stays
            // shown. If the date is null, equalsIgnoreCase is called on null and throws.
            if (vehicleListArrayList.get(position).getTax_start_date().equalsIgnoreCase("0000-00-00")){
                holder.taxStartLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getTax_end_date().equalsIgnoreCase("0000-00-00")){
                holder.taxEndLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getPerimite_start_date().equalsIgnoreCase("0000-00-00")){
                holder.permitStartLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getPerimite_end_date().equalsIgnoreCase("0000-00-00")){
                holder.permitEndLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getFc_end_date().equalsIgnoreCase("0000-00-00")){
                holder.fcEndLinearLayout.setVisibility(View.GONE);
            }
            if (vehicleListArrayList.get(position).getFc_start_date().equalsIgnoreCase("0000-00-00")){
                holder.fcStartLinearLayout.setVisibility(View.GONE);
            }

            // Opens AddUpdateVehicle in update mode. The vehicle is passed as a Parcelable and the
            // option string, and both go inside a Bundle stored under the extra "bundle".
            holder.renewalImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();

                    Intent intent = new Intent(getActivity(), AddUpdateVehicle.class);
                    bundle.putParcelable("vehicleListGetSet", vehicleListArrayList.get(position));
                    bundle.putString("option", "update");
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });

            holder.shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens first, but its buttons only react to later clicks on the
                    // main thread. So mainFolder is always set by the time an image task reads it.
                    shareOptionDialog(position);

                    mainFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "InsuranceTracker");

                    // Creates the folder and any missing parent folders under external storage
                    // when it is absent.
                    if (!mainFolder.exists()) {
                        mainFolder.mkdirs();
                    }

                }
            });

        }

    }


    /**
     * Share Option Dialog
     */

    public void shareOptionDialog(final int position) {
        // Builds and shows the share dialog for the vehicle at position, read from the fragment's
        // vehicleListArrayList. The document button shares text and the image button starts the
        // image chain.
        final Dialog shareOptionDialog = new Dialog(getActivity(), R.style.ShareAlertDialogTheme);
        LayoutInflater factory = LayoutInflater.from(getContext());
        View dialogView = factory.inflate(R.layout.sharing_option_view, null);
        shareOptionDialog.setContentView(dialogView);
        // Copies the window's current attributes, then overrides only the width, so the dialog
        // keeps its other settings from the theme.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(shareOptionDialog.getWindow().getAttributes());
        // 90 percent of the screen width, for example 972 px on a 1080 px wide display.
        layoutParams.width = getDisplayWidth(getActivity(), 90);
        shareOptionDialog.getWindow().setAttributes(layoutParams);
        shareOptionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        shareOptionDialog.setCanceledOnTouchOutside(true);
        shareOptionDialog.show();

        // Looked up only after show(), since the content view is attached to the dialog by then.
        Button documentButton = shareOptionDialog.findViewById(R.id.documentButton);
        Button imageButton = shareOptionDialog.findViewById(R.id.imageButton);

        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each field after the first starts with a newline, so the joined text reads one
                // label per line.
                String vehicleTypeString = "Vehicle Type : " + vehicleListArrayList.get(position).getVehicle_type();
                String vehicleNoString = "\nVehicle No : " + vehicleListArrayList.get(position).getVehicle_no();
                String policyNoString = "\nPolicy No : " + vehicleListArrayList.get(position).getPolicy_no();
                String insuranceCompanyString = "\nInsurance Company Name : " + vehicleListArrayList.get(position).getCompany_name();
                String policyStartDateString = "\nPolicy Start Date : " + vehicleListArrayList.get(position).getStart_date();
                String policyEndString = "\nPolicy End Date: " + vehicleListArrayList.get(position).getEnd_date();
                String fcStartDateString = "\nFc Start Date: "+ vehicleListArrayList.get(position).getFc_start_date();
                String fcEndString = "\nFc End Date: "+ vehicleListArrayList.get(position).getFc_end_date();
                String permitStartDateString = "\nPermit Start Date: " + vehicleListArrayList.get(position).getPerimite_start_date();
                String permitEndString = "\nPermit End Date: " + vehicleListArrayList.get(position).getPerimite_end_date();
                String taxStartDateString = "\nTax Start Date: "+ vehicleListArrayList.get(position).getTax_start_date();
                String taxEndString = "\nTax End Date: "+ vehicleListArrayList.get(position).getTax_end_date();

                pcImageArrayList = vehicleListArrayList.get(position).getPcImageArrayList();
                String policyCopyImageString = "\n\nPolicy Copy : ";
                // Each image URL is followed by a blank line. A vehicle with no images leaves just
                // the heading.
                for (int j = 0; j < pcImageArrayList.size(); j++) {
                    policyCopyImageString = policyCopyImageString + pcImageArrayList.get(j).getImage() + "\n\n";
                }
                rcImageArrayList = vehicleListArrayList.get(position).getRcImageArrayList();
                String rcCopyImageString = "\nRC Copy : ";
                for (int j = 0; j < rcImageArrayList.size(); j++) {
                    rcCopyImageString = rcCopyImageString + rcImageArrayList.get(j).getImage() + "\n\n";
                }


                // Sent as plain text through a chooser titled "--- Share To ---", so the user
                // picks the app.
                Intent shareText = new Intent(Intent.ACTION_SEND);
                shareText.setType("text/plain");
                shareText.putExtra(Intent.EXTRA_TEXT, vehicleTypeString + vehicleNoString + policyNoString + insuranceCompanyString + policyStartDateString
                        + policyEndString+fcStartDateString+fcEndString+permitStartDateString+permitEndString+taxStartDateString+taxEndString
                        + policyCopyImageString + rcCopyImageString);
                startActivity(Intent.createChooser(shareText, "--- Share To ---"));

            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the chain PcImageSharing, then RcImageSharingTask, then pcRcImageSharing,
                // which ends with the multi-image share.
                new PcImageSharing(position).execute();
            }
        });

    }

    /**
     * First step of the image share. It downloads each policy image URL and saves it to mainFolder
     * and the media store, collecting media URIs into uriList. It then starts the RC task.
     */
    public class PcImageSharing extends AsyncTask<Void, Void, Void> {

        /**
         * Adapter position of the vehicle to share, fixed when the task is created.
         */
        private int position;

        public PcImageSharing(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable by the user. It stays until RcImageSharingTask finishes.
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading", false, false);
            // Start each share with only this vehicle's images
            uriList.clear();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reads the fragment's list at run time, so a refresh between the tap and this line
            // changes which vehicle is used.
            pcImageArrayList = vehicleListArrayList.get(position).getPcImageArrayList();

            Bitmap myBitmap = null;

            for (int i = 0; i < pcImageArrayList.size(); i++) {
                // Reset on every pass so a failed download never reuses the previous image's
                // bitmap.
                myBitmap = null;

                try {
                    URL url = new URL(pcImageArrayList.get(i).getImage());
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoOutput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();

                    // decodeStream returns null for data it cannot decode. A malformed URL or I/O
                    // error also leaves the bitmap null.
                    myBitmap = BitmapFactory.decodeStream(input);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Skipped images add no file, no id and no URI, so the shared set can be smaller
                // than the URL list.
                if (myBitmap == null) {
                    continue;
                }
                // The file, in the folder, is named by the bitmap's text form. Only the media store
                // entry below reaches the share list; this file does not.
                File store_file_in_folder = new File(mainFolder.getAbsolutePath() + File.separator + myBitmap);
                try{
                    FileOutputStream fos = new FileOutputStream(store_file_in_folder);
                    // Policy images are written at JPEG quality 70, while RC images use 90.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    // Adds the bitmap to the shared image collection and returns its content URI
                    // as a string, or null when the insert fails.
                    String path = MediaStore.Images.Media.insertImage(
                            getActivity().getContentResolver(), myBitmap,
                            "Title", null);
                    // Next free numeric id, found by scanning every entry recorded so far.
                    String autoId = getNewImagePosition(pcImageShareModelClasses);

                    pcImageShareModelClasses.add(new PcImageShareModelClass(autoId, path));

                    // A null path still records an entry in pcImageShareModelClasses but adds
                    // nothing to uriList.
                    if (path != null) {
                        uriList.add(Uri.parse(path));
                    }

                    fos.flush();
                    fos.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Started from onPostExecute on the main thread, so RC downloads begin only after
            // every policy image has been processed.
            new RcImageSharingTask(position).execute();

        }
    }

    /**
     * Second step of the image share, mirroring PcImageSharing for RC images. It appends to the
     * same uriList and then sends the combined share.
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
        protected Void doInBackground(Void... params) {

            // Reads from the fragment's list at run time, the same as PcImageSharing.
            rcImageArrayList = vehicleListArrayList.get(position).getRcImageArrayList();

            Bitmap myBitmap = null;

            for (int i = 0; i < rcImageArrayList.size(); i++) {
                myBitmap = null;

                try {
                    URL url = new URL(rcImageArrayList.get(i).getImage());
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoOutput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();

                    myBitmap = BitmapFactory.decodeStream(input);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (myBitmap == null) {
                    continue;
                }
                // Named by the bitmap's text form, the same as the policy-image files.
                File store_file_in_folder = new File(mainFolder.getAbsolutePath() + File.separator + myBitmap);
                try{
                    FileOutputStream fos = new FileOutputStream(store_file_in_folder);
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    String path = MediaStore.Images.Media.insertImage(
                            getActivity().getContentResolver(), myBitmap,
                            "Title", null);
                    // Uses its own id list, so RC ids are counted separately from policy ids.
                    String autoId = getNewRcImagePosition(rcImageShareModelClasses);

                    rcImageShareModelClasses.add(new RcImageShareModelClass(autoId, path));

                    if (path != null) {
                        uriList.add(Uri.parse(path));
                    }

                    fos.flush();
                    fos.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Launches the chooser with every URI gathered by both tasks, then closes the progress
            // dialog opened by PcImageSharing.
            pcRcImageSharing();
            progressDialog.dismiss();

        }
    }

    /**
     * Returns the smallest positive integer, as a string, that matches no existing id. An empty
     * list gives "1". For ids "1", "2" and "4", the value 1 matches, 2 matches, and 3 is free, so
     * it returns "3".
     */
    public String getNewImagePosition(ArrayList<PcImageShareModelClass> docIdsList) {


        boolean isUnique;
        int autoIdPosition = 1;

        do {
            isUnique = true;
            for (int j = 0; j < docIdsList.size(); j++) {

                // Ids are compared as text, so a stored "01" does not block 1. The scan finishes
                // the whole list even after a match.
                if (docIdsList.get(j).getImageid().equalsIgnoreCase(String.valueOf(autoIdPosition))) {
                    isUnique = false;
                }
            }

            // The loop condition would also stop here. The break just leaves before incrementing.
            if (isUnique) {
                break;
            }
            autoIdPosition++;

        } while (!isUnique);

        return String.valueOf(autoIdPosition);

    }

    /**
     * Same search as getNewImagePosition, run over the RC id list.
     */
    public String getNewRcImagePosition(ArrayList<RcImageShareModelClass> docIdsList) {


        boolean isUnique;
        int autoIdPosition = 1;

        do {
            isUnique = true;
            for (int j = 0; j < docIdsList.size(); j++) {

                if (docIdsList.get(j).getImageid().equalsIgnoreCase(String.valueOf(autoIdPosition))) {
                    isUnique = false;
                }
            }

            if (isUnique) {
                break;
            }
            autoIdPosition++;

        } while (!isUnique);

        return String.valueOf(autoIdPosition);

    }
    /**
     * Sends all gathered URIs in one multi-item share with a wildcard MIME type, so policy and RC
     * images go together. An empty uriList still opens the chooser.
     */
    public void pcRcImageSharing() {
        Intent shareImage = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareImage.setType("*/*");
        shareImage.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        startActivity(Intent.createChooser(shareImage, "--- Share To ---"));
    }

    /**
     * DialogBox Width
     */
    public int getDisplayWidth(Activity activity, int percent) {
        // Uses the system's display metrics, so the width is that of the whole screen.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Multiplying before dividing keeps integer precision: 90 × 1080 / 100 = 972, whereas 90 /
        // 100 first would give 0.
        return (percent * displayMetrics.widthPixels) / 100;
    }

}
