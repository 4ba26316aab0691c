/*
 * Lists the user's vehicles returned by a renewal query and lets each one be edited or shared.
 * VehicleListAsyncTask posts the user id and today's date, parses the reply with Gson into
 * vehicleListArrayList, and hands that same list to VehicleListAdapter, so a row position indexes
 * both the adapter and the sharing code. Sharing either sends a plain-text summary with the image
 * links, or runs PcImageSharing and then RcImageSharingTask, which download the policy and RC
 * images, store them, gather their content URIs in uriList and send them all at once. The
 * fragment-level progressDialog is shown by the first task and dismissed by the second, so the two
 * must run in that order.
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested task and adapter classes are inner classes, so they read and write this fragment's
 * fields directly instead of receiving them as arguments.
 */
public class RenewalPage extends Fragment {

    private AdView mAdView;

    private GlobalClass globalClass;
    private UserDetails userDetails;

    private RecyclerView vehicleListRecyclerView;
    /**
     * Replaced on every successful reload; the share dialog and both image tasks look up the
     * selected vehicle here by the adapter position.
     */
    private ArrayList<VehicleListGetSet> vehicleListArrayList;
    private AppCompatTextView empty_vehicle;

    private ProgressDialog progressDialog;
    private SwipeRefreshLayout listVehicleSwipeRefreshLayout;

    /**
     * Assigned when a row's share icon is tapped; the image tasks write their JPEG files into this
     * folder.
     */
    private File mainFolder;

    /**
     * These two lists are reassigned to the selected vehicle's own image lists whenever a share
     * runs, so they hold the last vehicle shared rather than a private copy.
     */
    ArrayList<PcRcImageGetSet> pcImageArrayList = new ArrayList<>();
    ArrayList<PcRcImageGetSet> rcImageArrayList = new ArrayList<>();

    /**
     * Each stored image gets an entry whose id comes from getNewImagePosition or
     * getNewRcImagePosition; the lists are not cleared between shares here, so ids keep counting
     * up over the fragment's life.
     */
    private ArrayList<PcImageShareModelClass> pcImageShareModelClasses = new ArrayList<>();
    private ArrayList<RcImageShareModelClass> rcImageShareModelClasses = new ArrayList<>();

    /**
     * Shared by both image tasks: PcImageSharing clears it and adds policy image URIs,
     * RcImageSharingTask appends RC image URIs, and pcRcImageSharing sends the combined list.
     */
    private ArrayList<Uri> uriList = new ArrayList<>();

    /**
     * Inflates the layout, loads the banner ad, wires the list and pull-to-refresh, and starts the
     * first load before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_renewal_page, container, false);

        globalClass = new GlobalClass(getActivity());
        userDetails = new UserDetails(getContext());

        mAdView = view.findViewById(R.id.adView);
        mAdView.loadAd(globalClass.getAdRequest());


        empty_vehicle = view.findViewById(R.id.empty_vehicle);

        vehicleListRecyclerView = view.findViewById(R.id.vehicleListRecyclerView);
        vehicleListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        listVehicleSwipeRefreshLayout = view.findViewById(R.id.listVehicleSwipeRefreshLayout);
        // A new task object is built on each refresh because an AsyncTask instance can be executed
        // only once.
        listVehicleSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new VehicleListAsyncTask().execute();
            }
        });

        // Initial load; its onPostExecute also stops the refresh spinner, which is harmless when
        // no refresh is in progress.
        new VehicleListAsyncTask().execute();


        return view;
    }


    /**
     * Sets the activity title, then replaces the frame's content with the given fragment and
     * detaches and reattaches it in the same transaction, which makes the fragment build its view
     * again.
     */
    private void fragmentPage(Fragment fragment, String title){
        getActivity().setTitle(title);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.detach(fragment).attach(fragment).commit();

    }

    /**
     * Shows a two-button dialog for the vehicle at the given position: one button shares its
     * details as text, the other starts the image download-and-share chain.
     */
    public void shareOptionDialog(final int position){
        final Dialog shareDialog = new Dialog(getActivity(), R.style.ShareAlertDialogTheme);
        View shareOptionView = View.inflate(getContext(), R.layout.sharing_option_view, null);

        shareDialog.setContentView(shareOptionView);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(shareDialog.getWindow().getAttributes());
        // The dialog width is 90 percent of the screen; the transparent background below lets the
        // layout's own shape show instead of the default dialog frame.
        layoutParams.width = getDisplayWidth(getActivity(), 90);
        shareDialog.getWindow().setAttributes(layoutParams);

        shareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();

        Button documentButton = shareDialog.findViewById(R.id.documentButton);
        Button imageButton = shareDialog.findViewById(R.id.imageButton);

        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each part after the first starts with a newline, so joining them gives one
                // label-and-value line per field.
                String vehicleType = "Vehicle Type : "+vehicleListArrayList.get(position).getVehicle_type();
                String vehicleNo = "\nVehicle No : "+vehicleListArrayList.get(position).getVehicle_no();
                String policyNo = "\nPolicy No : "+vehicleListArrayList.get(position).getPolicy_no();
                String companyName = "\nInsurance Company Name : "+vehicleListArrayList.get(position).getCompany_name();
                String policyStartDate = "\nPolicy Start Date : "+vehicleListArrayList.get(position).getStart_date();
                String policyEndDate = "\nPolicy End Date: "+vehicleListArrayList.get(position).getEnd_date();
                String fcStartDate = "\nFc Start Date: "+vehicleListArrayList.get(position).getFc_start_date();
                String fcEndDate = "\nFc End Date: "+vehicleListArrayList.get(position).getFc_end_date();
                String perimiteStartDate = "\nPermit Start Date: "+vehicleListArrayList.get(position).getPerimite_start_date();
                String perimiteEndDate = "\nPermit End Date: "+vehicleListArrayList.get(position).getPerimite_end_date();
                String taxStartDate = "\nTax Start Date: "+vehicleListArrayList.get(position).getTax_start_date();
                String taxEndDate = "\nTax End Date: "+vehicleListArrayList.get(position).getTax_end_date();

                // Builds the link sections: each policy image URL is followed by a blank line, so
                // two images give "Policy Copy : url1 then a blank line then url2 then a blank
                // line", and the RC section is built the same way; an empty image list leaves only
                // the label.
                pcImageArrayList = vehicleListArrayList.get(position).getPcImageArrayList();
                String policyCopy = "\n\nPolicy Copy : ";
                for(int i = 0; i<pcImageArrayList.size(); i++){
                    policyCopy = policyCopy + pcImageArrayList.get(i).getImage()+"\n\n";
                }

                rcImageArrayList = vehicleListArrayList.get(position).getRcImageArrayList();
                String rcCopy = "\nRC Copy : ";
                for(int i = 0; i<rcImageArrayList.size(); i++){
                    rcCopy = rcCopy + rcImageArrayList.get(i).getImage()+"\n\n";
                }

                // A plain-text send intent; the chooser lets the user pick the receiving app each
                // time instead of reusing a default.
                Intent documentShareIntent = new Intent(Intent.ACTION_SEND);
                documentShareIntent.setType("text/plain");
                documentShareIntent.putExtra(Intent.EXTRA_TEXT,
                        vehicleType
                                +vehicleNo
                                +policyNo
                                +companyName
                                +policyStartDate
                                +policyEndDate
                                +fcStartDate
                                +fcEndDate
                                +perimiteStartDate
                                +perimiteEndDate
                                +taxStartDate
                                +taxEndDate
                                +policyCopy
                                +rcCopy
                );
                startActivity(Intent.createChooser(documentShareIntent, "--- Share To ---"));
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the policy task is started here; its onPostExecute starts the RC task, so
                // the two never run at the same time.
                new PcImageSharing(position).execute();

            }
        });
    }

    /**
     * Scales the system display width by a percentage, with integer division: a 1080-pixel-wide
     * screen at 90 percent gives 972 pixels.
     */
    public int getDisplayWidth(Activity activity, int percent){
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (percent*displayMetrics.widthPixels)/100;
    }


    /**
     * Returns the smallest positive integer, as a string, not already used as an image id,
     * comparing ids case-insensitively. With ids "1", "2" and "4" it tries 1 and 2, finds both
     * taken, and returns "3"; an empty list returns "1".
     */
    public String getNewImagePosition(ArrayList<PcImageShareModelClass> pcImageShareModelClasses){

        String newPosition = "";

        int count = 1;

        boolean continueLoop = true;

        while (continueLoop){
            boolean isUnique = true;

            // Scans the whole list for each candidate count, so the search is quadratic in the
            // number of entries, which stays small per share.
            for (int i = 0; i<pcImageShareModelClasses.size(); i++){
                if (pcImageShareModelClasses.get(i).getImageid().equalsIgnoreCase(String.valueOf(count))){
                    isUnique = false;

                }
            }

            if (isUnique){
                newPosition = String.valueOf(count);
                continueLoop = false;
            }else {
                count ++;
            }



        }



        return newPosition;
    }

    /**
     * Same smallest-unused-id search as getNewImagePosition, applied to the RC share entries; ids
     * in the two lists are counted independently, so both can contain "1".
     */
    public String getNewRcImagePosition(ArrayList<RcImageShareModelClass> rcImageShareModelClasses) {

        String newPosition = "";

        int count = 1;

        boolean continueLoop = true;
        while (continueLoop){
            boolean isUnique = true;
            for (int i = 0; i<rcImageShareModelClasses.size(); i++){
                if (rcImageShareModelClasses.get(i).getImageid().equalsIgnoreCase(String.valueOf(count))){
                    isUnique = false;
                }
            }

            if (isUnique){
                newPosition = String.valueOf(count);
                continueLoop = false;
            }else {
                count++;
            }

        }

        return newPosition;
    }

    /**
     * First task of the image share; it shows the progress dialog that RcImageSharingTask later
     * dismisses and fills uriList with the policy images of the chosen vehicle.
     */
    public class PcImageSharing extends AsyncTask<Void, Void, Void>{

        private int position;

        public PcImageSharing(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // Stored in the fragment field, not a local one, so the second task in the chain can
            // close it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading", false, false);
            // Start each share with only this vehicle's images
            uriList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs once per policy image: download the URL, decode it to a Bitmap, write it as a
            // file and add it to the media store.
            pcImageArrayList = vehicleListArrayList.get(position).getPcImageArrayList();
            Bitmap bm = null;
            for (int i = 0; i<pcImageArrayList.size(); i++){
                bm = null;
                try {
                    // Any malformed URL or I/O error is printed and leaves bm null, so that image
                    // is skipped and the loop continues with the next one.
                    URL aURL = new URL(pcImageArrayList.get(i).getImage());
                    HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
                    conn.setDoOutput(true);
                    conn.connect();

                    bm = BitmapFactory.decodeStream(conn.getInputStream());

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Skip images that could not be downloaded or decoded
                if (bm == null) {
                    continue;
                }

                // The file name is the Bitmap object's string form, so each decoded image gets its
                // own file name in the folder.
                File file = new File(mainFolder.getAbsolutePath() + File.separator + bm);
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // Policy images are written at JPEG quality 70, while RC images in the other
                    // task use 90.
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);

                    // insertImage returns a content URI string, or null when the insert fails; the
                    // null case still gets a share-model entry but no URI in uriList.
                    String imageToUri = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bm, "Title", null);

                    // The id is computed against the current list before adding, so each new entry
                    // in this list gets an id no other entry in it holds.
                    String newImageID = getNewImagePosition(pcImageShareModelClasses);
                    pcImageShareModelClasses.add(new PcImageShareModelClass(newImageID, imageToUri));

                    if (imageToUri != null) {
                        uriList.add(Uri.parse(imageToUri));
                    }

                    // The stream is flushed and closed only after the media store insert and list
                    // updates, all inside the same try.
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after every policy image is handled, so RC URIs are always
            // appended after the policy ones.
            new RcImageSharingTask(position).execute();
        }



    }

    /**
     * Second task of the image share; it adds the RC images of the same vehicle to uriList, then
     * opens the share chooser and closes the progress dialog.
     */
    public class RcImageSharingTask extends AsyncTask<Void, Void, Void>{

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
            // Same download, decode, write and media store steps as the policy task, reading the
            // RC image list and writing at JPEG quality 90.
            rcImageArrayList = vehicleListArrayList.get(position).getRcImageArrayList();
            Bitmap bm = null;
            for (int i=0; i<rcImageArrayList.size(); i++){
                bm = null;
                try {
                    URL aURL = new URL(rcImageArrayList.get(i).getImage());
                    HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
                    conn.setDoOutput(true);
                    conn.connect();

                    bm = BitmapFactory.decodeStream(conn.getInputStream());

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Skip images that could not be downloaded or decoded
                if (bm == null) {
                    continue;
                }

                File file = new File(mainFolder.getAbsolutePath() + File.separator + bm);
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                    String imageToUri = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bm, "Title", null);

                    String newImageID = getNewRcImagePosition(rcImageShareModelClasses);
                    rcImageShareModelClasses.add(new RcImageShareModelClass(newImageID, imageToUri));

                    if (imageToUri != null) {
                        // Appends to the list the policy task already filled, so the final share
                        // holds both sets of images.
                        uriList.add(Uri.parse(imageToUri));
                    }

                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sharing is started before the dialog is dismissed; an empty uriList still opens the
            // chooser, just with no attachments.
            pcRcImageSharing();
            progressDialog.dismiss();
        }
    }

    /**
     * Sends every collected URI in one multi-item intent; the wildcard type lets apps that accept
     * any content appear in the chooser.
     */
    public void pcRcImageSharing(){

        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        startActivity(Intent.createChooser(intent, "--- Share To ---"));

    }



    /**
     * Fetches the vehicles due for renewal and rebuilds the list or shows the empty message; run
     * on first display and on each pull-to-refresh.
     */
    public class VehicleListAsyncTask extends AsyncTask<Void, Void, Void>{

        /**
         * This local dialog shadows the fragment's progressDialog field, so a list reload and an
         * image share keep separate dialogs.
         */
        private ProgressDialog progressDialog;

        private String vehicleList;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "Loading Vehicle List...", false, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<PostDataGetSet> postDataGetSets = new ArrayList<>();
            // The request names the server action and sends the stored user id with today's date
            // as the renewal cut-off.
            postDataGetSets.add(new PostDataGetSet("option", "RenewalVehicleList"));
            postDataGetSets.add(new PostDataGetSet("user_id", userDetails.getUserDetails("user_id")));
            postDataGetSets.add(new PostDataGetSet("renewalEnd_date", globalClass.getTodayDate()));

            // The raw reply text, or null; onPostExecute does the parsing on the main thread where
            // the views can be changed.
            vehicleList = globalClass.postPhpResult(globalClass.vehiclePagePHP, postDataGetSets);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The refresh spinner and loading dialog are cleared first, so they close even when
            // the reply is null or fails to parse.
            listVehicleSwipeRefreshLayout.setRefreshing(false);
            progressDialog.dismiss();

            // A null reply leaves the current list and views as they are; a parse failure is
            // printed and also changes nothing.
            if (vehicleList != null){
                try {
                    JSONObject vehicleListObject = new JSONObject(vehicleList);

                    // Read first: a reply without it keeps the list that the rows were built from.
                    String listVehicles = vehicleListObject.getString("ListVehicles");
                    // The new ArrayList is discarded straight away by the Gson result, which
                    // decodes the "ListVehicles" JSON text into a list of VehicleListGetSet.
                    vehicleListArrayList = new ArrayList<>();
                    Gson gson = new Gson();
                    vehicleListArrayList = gson.fromJson(listVehicles, new TypeToken<ArrayList<VehicleListGetSet>>(){}.getType());
                    // A non-empty result gets a fresh adapter over the same list instance the
                    // fragment keeps, which keeps positions in step with the share code; an empty
                    // one swaps the list for the empty-state text.
                    if (vehicleListArrayList.size()>0){
                        empty_vehicle.setVisibility(View.GONE);
                        vehicleListRecyclerView.setVisibility(View.VISIBLE);
                        vehicleListRecyclerView.setAdapter(new VehicleListAdapter(vehicleListArrayList));
                    }else {
                        empty_vehicle.setVisibility(View.VISIBLE);
                        vehicleListRecyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Binds each vehicle to a row card and handles the row's edit and share taps.
     */
    public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleListViewHolder>{

        /**
         * The list given at construction; a reload replaces the whole adapter rather than changing
         * this list.
         */
        private ArrayList<VehicleListGetSet> vehicleListArrayList;

        public VehicleListAdapter(ArrayList<VehicleListGetSet> vehicleListArrayList) {
            this.vehicleListArrayList = vehicleListArrayList;
        }

        @Override
        public int getItemCount() {
            return vehicleListArrayList.size();
        }

        @Override
        public VehicleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vehicle_list, parent, false);
            return new VehicleListViewHolder(v);
        }

        /**
         * Fills every text view with String.valueOf, which shows "null" for a missing value, and
         * shows the policy and RC image counts in brackets after their labels, such as "(2)".
         */
        @Override
        public void onBindViewHolder(VehicleListViewHolder holder, final int position) {

            holder.vehicleType.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_type()));
            holder.vehicleNo.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_no()));
            holder.policyNo.setText(String.valueOf(vehicleListArrayList.get(position).getPolicy_no()));
            holder.companyName.setText(String.valueOf(vehicleListArrayList.get(position).getCompany_name()));
            holder.VehicleModel.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_model()));
            holder.startDate.setText(String.valueOf(vehicleListArrayList.get(position).getStart_date()));
            holder.endDate.setText(String.valueOf(vehicleListArrayList.get(position).getEnd_date()));
            // Calls size() on the image lists, so each vehicle needs both lists present in the
            // parsed data.
            holder.policyCopyTextView.setText(getString(R.string.policyCopy)
                    +" ("+String.valueOf(vehicleListArrayList.get(position).getPcImageArrayList().size())+")");
            holder.rcCopyTextView.setText(getString(R.string.rcCopy)
                    +" ("+String.valueOf(vehicleListArrayList.get(position).getRcImageArrayList().size())+")");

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
            // A date equal to "0000-00-00" hides its row.
            if(vehicleListArrayList.get(position).getTax_start_date().equalsIgnoreCase("0000-00-00")){
                holder.taxStartLinearLayout.setVisibility(View.GONE);
            }
            if(vehicleListArrayList.get(position).getTax_end_date().equalsIgnoreCase("0000-00-00")){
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

            // The edit button opens AddUpdateVehicle in update mode with this vehicle passed as a
            // Parcelable inside a Bundle extra.
            holder.renewalImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getActivity(), AddUpdateVehicle.class);
                    // putParcelable requires VehicleListGetSet to implement Parcelable.
                    bundle.putParcelable("vehicleListGetSet", vehicleListArrayList.get(position));
                    bundle.putString("option", "update");
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });

            // The dialog is shown first and the folder is set up right after, both in the same tap
            // handler, so mainFolder is assigned before any dialog button can be pressed.
            holder.shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    shareOptionDialog(position);

                    // The folder sits at the top of external storage; mkdirs creates any missing
                    // parent folders and is skipped when the folder already exists.
                    mainFolder = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "InsuranceTracker");
                    if (!mainFolder.exists()){
                        mainFolder.mkdirs();
                    }

                }
            });
        }

        /**
         * Looks up each row view once when the row is inflated, so binding only sets text,
         * visibility and listeners.
         */
        public class VehicleListViewHolder extends RecyclerView.ViewHolder{

            public AppCompatTextView vehicleType;
            public AppCompatTextView vehicleNo;
            public AppCompatTextView policyNo;
            public AppCompatTextView companyName;
            public AppCompatTextView VehicleModel;
            public AppCompatTextView startDate;
            public AppCompatTextView endDate;
            public AppCompatTextView policyCopyTextView;
            public AppCompatTextView rcCopyTextView;
            public AppCompatButton renewalImageView;
            public AppCompatImageView shareImageView;

            public AppCompatTextView fcStartTextView, fcEndTextView, perimiteStartTextView, perimiteEndTextView, taxStartDateTextView, taxEndTextView;

            /**
             * Each layout wraps one date row; binding hides it when its date is the "0000-00-00"
             * placeholder.
             */
            private LinearLayout fcStartLinearLayout, fcEndLinearLayout, permitStartLinearLayout, permitEndLinearLayout, taxStartLinearLayout, taxEndLinearLayout;

            public VehicleListViewHolder(View itemView) {
                super(itemView);

                vehicleType = itemView.findViewById(R.id.vehicleType);

                vehicleNo = itemView.findViewById(R.id.vehicleNo);
                policyNo = itemView.findViewById(R.id.policyNo);
                companyName = itemView.findViewById(R.id.companyName);
                VehicleModel = itemView.findViewById(R.id.VehicleModel);
                startDate = itemView.findViewById(R.id.startDate);
                endDate = itemView.findViewById(R.id.endDate);
                policyCopyTextView = itemView.findViewById(R.id.policyCopyTextView);
                rcCopyTextView = itemView.findViewById(R.id.rcCopyTextView);

                fcStartTextView = itemView.findViewById(R.id.fcStartTextView);
                fcEndTextView = itemView.findViewById(R.id.fcEndTextView);
                perimiteStartTextView = itemView.findViewById(R.id.perimiteStartTextView);
                perimiteEndTextView = itemView.findViewById(R.id.perimiteEndTextView);
                taxStartDateTextView = itemView.findViewById(R.id.taxStartDateTextView);
                taxEndTextView = itemView.findViewById(R.id.taxEndTextView);

                renewalImageView = itemView.findViewById(R.id.renewalImageView);
                shareImageView = itemView.findViewById(R.id.shareImageView);

                fcStartLinearLayout = itemView.findViewById(R.id.fcStartLinearLayout);
                fcEndLinearLayout = itemView.findViewById(R.id.fcEndLinearLayout);
                permitStartLinearLayout = itemView.findViewById(R.id.permitStartLinearLayout);
                permitEndLinearLayout = itemView.findViewById(R.id.permitEndLinearLayout);
                taxStartLinearLayout = itemView.findViewById(R.id.taxStartLinearLayout);
                taxEndLinearLayout = itemView.findViewById(R.id.taxEndLinearLayout);
            }
        }
    }

}
