/*
 * Shows the signed-in user's vehicles whose permit needs renewal, and lets each one be edited or
 * shared. PermitDateAsyncTask posts the user id and today's date to the vehicle page script, then
 * parses the "ListVehicles" JSON array with Gson into vehicleListArrayList. PermitRecyclerAdapter
 * then draws one card per vehicle. A card's renew button opens AddUpdateVehicle. Its share icon
 * opens a dialog that sends either a text summary or the downloaded images. The image path runs
 * PcImageSharing, then RcImageSharingTask, then pcRcImageSharing, and all three work on the shared
 * uriList, mainFolder and progressDialog fields.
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

/**
 * The fragment's fields are shared by the inner tasks, the adapter callbacks and the share dialog,
 * so a field set in one step is read in a later one.
 */
public class PermitDate extends Fragment {

    private SwipeRefreshLayout permitSwipeRefreshLayout;
    private AppCompatTextView permitEmpty_vehicle;
    private RecyclerView permitListRecyclerView;
    private GlobalClass globalClass;
    private UserDetails userDetails;
    /**
     * Reassigned to the chosen vehicle's image lists whenever text or images are shared, and read
     * again right away by the step that assigned them.
     */
    ArrayList<PcRcImageGetSet> pcImageArrayList = new ArrayList<>();
    ArrayList<PcRcImageGetSet> rcImageArrayList = new ArrayList<>();
    /**
     * The fragment's copy of the last parsed list; the share dialog and both image tasks look
     * vehicles up here by adapter position.
     */
    private ArrayList<VehicleListGetSet> vehicleListArrayList;
    /**
     * Set only when a card's share icon is tapped, so both image tasks need that tap to have
     * happened first.
     */
    private File mainFolder;
    /**
     * Never cleared, so the id records pile up across shares and each new id is picked to avoid
     * all of the earlier ones.
     */
    private ArrayList<PcImageShareModelClass> pcImageShareModelClasses = new ArrayList<>();
    private ArrayList<RcImageShareModelClass> rcImageShareModelClasses = new ArrayList<>();
    /**
     * Collects the media-store Uris sent in one multi-share: cleared when a share starts, filled
     * by both image tasks, then read by pcRcImageSharing.
     */
    private ArrayList<Uri> uriList = new ArrayList<>();
    /**
     * Opened by PcImageSharing and dismissed by RcImageSharingTask, so it stays up for the whole
     * two-step chain.
     */
    private ProgressDialog progressDialog;
    private AdView mAdView;

    public PermitDate() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the views, starts loading the banner ad and makes the first list request; the
        // list stays hidden or empty until that request returns.
        View view = inflater.inflate(R.layout.fragment_permit_date, container, false);
        globalClass = new GlobalClass(getActivity());
        userDetails = new UserDetails(getContext());
        mAdView = view.findViewById(R.id.adView);
        mAdView.loadAd(globalClass.getAdRequest());
        permitEmpty_vehicle = view.findViewById(R.id.permitEmpty_vehicle);
        permitListRecyclerView = view.findViewById(R.id.permitListRecyclerView);
        permitListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        permitSwipeRefreshLayout = view.findViewById(R.id.permitSwipeRefreshLayout);
        // Each swipe starts a fresh task instead of reusing one, because an AsyncTask instance can
        // run only once.
        permitSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new PermitDateAsyncTask().execute();
            }
        });
        new PermitDateAsyncTask().execute();
        return view;
    }

    /**
     * Fetches the permit renewal list off the main thread and rebuilds the card list on the main
     * thread when the reply arrives.
     */
    public class PermitDateAsyncTask extends AsyncTask<Void,Void,Void>{

        /**
         * Raw reply text, written in the background and read in onPostExecute; null means the post
         * gave no result.
         */
        private String permitVehicleList;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The server picks the rows from the "PermitRenewalList" option, the stored user id
            // and today's date sent as "perimite_end_date".
            ArrayList<PostDataGetSet> postDataGetSetArrayList = new ArrayList<>();
            postDataGetSetArrayList.add(new PostDataGetSet("option","PermitRenewalList"));
            postDataGetSetArrayList.add(new PostDataGetSet("user_id",userDetails.getUserDetails("user_id")));
            postDataGetSetArrayList.add(new PostDataGetSet("perimite_end_date",globalClass.getTodayDate()));
            permitVehicleList = globalClass.postPhpResult(globalClass.vehiclePagePHP,postDataGetSetArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The refresh spinner stops before parsing, so it also stops when the reply is null or
            // not valid JSON.
            permitSwipeRefreshLayout.setRefreshing(false);
            // With no reply the screen keeps whatever it showed before.
            if(permitVehicleList!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(permitVehicleList);
                    // Read first: a reply without it keeps the list that the rows were built from.
                    String listVehicles = jsonObject.getString("ListVehicles");
                    vehicleListArrayList = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson maps each array element onto a VehicleListGetSet. The result replaces
                    // the fragment field, so share actions started later use the new list.
                    vehicleListArrayList = gson.fromJson(listVehicles, new TypeToken<ArrayList<VehicleListGetSet>>() {
                    }.getType());
                    // An empty array shows the empty-state text in place of the list.
                    if (vehicleListArrayList.size() > 0) {
                        permitEmpty_vehicle.setVisibility(View.GONE);
                        permitListRecyclerView.setVisibility(View.VISIBLE);
                        // A new adapter per load means there is no change diffing; the whole list
                        // is rebound.
                        permitListRecyclerView.setAdapter(new PermitRecyclerAdapter(vehicleListArrayList));
                    } else {
                        permitEmpty_vehicle.setVisibility(View.VISIBLE);
                        permitListRecyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds one vehicle card per list entry and wires its renew and share actions.
     */
    public class PermitRecyclerAdapter extends RecyclerView.Adapter<PermitRecyclerAdapter.PermitViewHolder>{

        /**
         * Holds the list it was built with; this is the same object as the fragment field until
         * the next load replaces that field.
         */
        private ArrayList<VehicleListGetSet> vehicleListArrayList;

        public PermitRecyclerAdapter(ArrayList<VehicleListGetSet> vehicleListArrayList) {
            this.vehicleListArrayList = vehicleListArrayList;
        }

        @Override
        public int getItemCount() {
            return vehicleListArrayList.size();
        }

        @Override
        public PermitRecyclerAdapter.PermitViewHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
            // Every row uses the same card layout, so viewType is ignored.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_list,parent,false);
            return new PermitRecyclerAdapter.PermitViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PermitRecyclerAdapter.PermitViewHolder holder, final int position) {
            // String.valueOf turns a null field into the text "null" rather than failing.
            holder.vehicleType.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_type()));
            holder.vehicleNo.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_no()));
            holder.policyNo.setText(String.valueOf(vehicleListArrayList.get(position).getPolicy_no()));
            holder.companyName.setText(String.valueOf(vehicleListArrayList.get(position).getCompany_name()));
            holder.VehicleModel.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_model()));
            holder.startDate.setText(String.valueOf(vehicleListArrayList.get(position).getStart_date()));
            holder.endDate.setText(String.valueOf(vehicleListArrayList.get(position).getEnd_date()));
            // The label shows how many images there are, for example "(2)" for two policy-copy
            // URLs.
            holder.policyCopyTextView.setText(getString(R.string.policyCopy)+" ("+vehicleListArrayList.get(position).getPcImageArrayList().size()+")");
            holder.rcCopyTextView.setText(getString(R.string.rcCopy)+" ("+vehicleListArrayList.get(position).getRcImageArrayList().size()+")");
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
            // A date of "0000-00-00" marks an unset date, so its whole row is hidden, not shown as
            // zeros.
            if(vehicleListArrayList.get(position).getTax_start_date().equalsIgnoreCase("0000-00-00")){
                holder.taxStartLinearLayout.setVisibility(View.GONE);
            }
            if(vehicleListArrayList.get(position).getTax_end_date().equalsIgnoreCase("0000-00-00")){
                holder.taxEndLinearLayout.setVisibility(View.GONE);
            }
            if(vehicleListArrayList.get(position).getPerimite_start_date().equalsIgnoreCase("0000-00-00")){
                holder.permitStartLinearLayout.setVisibility(View.GONE);
            }
            if(vehicleListArrayList.get(position).getPerimite_end_date().equalsIgnoreCase("0000-00-00")){
                holder.permitEndLinearLayout.setVisibility(View.GONE);
            }
            if(vehicleListArrayList.get(position).getFc_end_date().equalsIgnoreCase("0000-00-00")){
                holder.fcEndLinearLayout.setVisibility(View.GONE);
            }
            if(vehicleListArrayList.get(position).getFc_start_date().equalsIgnoreCase("0000-00-00")){
                holder.fcStartLinearLayout.setVisibility(View.GONE);
            }
            // Opens the edit screen in "update" mode with the vehicle passed as a Parcelable
            // inside a nested bundle under the "bundle" extra.
            holder.renewalImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getActivity(),AddUpdateVehicle.class);
                    // Uses the position captured when the card was bound, so it relies on the list
                    // not changing between binding and the tap.
                    bundle.putParcelable("vehicleListGetSet",vehicleListArrayList.get(position));
                    bundle.putString("option","update");
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                }
            });
            holder.shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown before the folder is created, but no download can start
                    // until a dialog button is tapped, and by then mainFolder is set.
                    shareOptionDialog(position);
                    // A folder named "InsuranceTracker" at the root of external storage gets the
                    // compressed copies of the downloaded images.
                    mainFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "InsuranceTracker");
                    if(!mainFolder.exists()){
                        mainFolder.mkdirs();
                    }
                }
            });
        }

        /**
         * Looks up every view of a card once so that binding can reuse them.
         */
        public class PermitViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vehicleType, vehicleNo, policyNo, companyName, VehicleModel, startDate,
                    endDate, policyCopyTextView, rcCopyTextView, fcStartTextView, fcEndTextView,
                    perimiteStartTextView, perimiteEndTextView, taxStartDateTextView, taxEndTextView;
            public AppCompatButton renewalImageView;
            public AppCompatImageView shareImageView;
            /**
             * The row containers around each date; hiding one of these hides both the label and
             * the value.
             */
            private LinearLayout taxEndLinearLayout, taxStartLinearLayout,
                    fcEndLinearLayout, fcStartLinearLayout, permitEndLinearLayout,
                    permitStartLinearLayout;

            public PermitViewHolder(View itemView) {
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

    /**
     * Shows a two-button share dialog for the vehicle at this position in the fragment's current
     * list.
     */
    public void shareOptionDialog(final int position){
        Dialog dialog = new Dialog(getActivity(),R.style.ShareAlertDialogTheme);
        dialog.setContentView(View.inflate(getContext(),R.layout.sharing_option_view,null));
        WindowManager.LayoutParams layoutParams = new  WindowManager.LayoutParams();

        // Copies the window's current attributes first so that changing only the width keeps the
        // other window settings.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is 90% as wide as the screen, for example 972 pixels on a screen 1080 pixels
        // wide.
        layoutParams.width = getDisplayWidth(getActivity(),90);
        dialog.getWindow().setAttributes(layoutParams);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button documentButton = dialog.findViewById(R.id.documentButton);
        Button imageButton = dialog.findViewById(R.id.imageButton);
        // Shares a plain-text summary of every field, including unset "0000-00-00" dates, followed
        // by the image URLs.
        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vehicleTypeValueString = "Vehicle Type : "+vehicleListArrayList.get(position).getVehicle_type();
                String vehicleNoString = "\nVehicle No : "+vehicleListArrayList.get(position).getVehicle_no();
                String policyNoString = "\nPolicy No : "+vehicleListArrayList.get(position).getPolicy_no();
                String companyNameString = "\nInsurance Company Name : "+vehicleListArrayList.get(position).getCompany_name();
                String policyStartDateString = "\nPolicy Start Date : "+vehicleListArrayList.get(position).getStart_date();
                String policyEndDateString = "\nPolicy End Date: "+vehicleListArrayList.get(position).getEnd_date();
                String fcStartDateString = "\nFc Start Date: "+vehicleListArrayList.get(position).getFc_start_date();
                String fcEndDateString = "\nFc End Date: "+vehicleListArrayList.get(position).getFc_end_date();
                String permitStartDateString = "\nPermit Start Date: "+vehicleListArrayList.get(position).getPerimite_start_date();
                String permitEndDateString = "\nPermit End Date: "+vehicleListArrayList.get(position).getPerimite_end_date();
                String taxStartDateString = "\nTax Start Date: "+vehicleListArrayList.get(position).getTax_start_date();
                String taxEndDateString = "\nTax End Date: "+vehicleListArrayList.get(position).getTax_end_date();
                pcImageArrayList = vehicleListArrayList.get(position).getPcImageArrayList();
                String pcImageString = "\n\nPolicy Copy : ";
                // Each URL is followed by a blank line, so two URLs read "Policy Copy :
                // a\n\nb\n\n".
                for(int i = 0;i<pcImageArrayList.size();i++){
                    pcImageString += pcImageArrayList.get(i).getImage()+"\n\n";
                }
                rcImageArrayList = vehicleListArrayList.get(position).getRcImageArrayList();
                String rcImageString = "\nRC Copy : ";
                for(int i = 0;i<rcImageArrayList.size();i++){
                    rcImageString += rcImageArrayList.get(i).getImage()+"\n\n";
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,vehicleTypeValueString+vehicleNoString
                        +policyNoString+companyNameString+policyStartDateString+policyEndDateString+fcStartDateString
                        +fcEndDateString+permitStartDateString+permitEndDateString+taxStartDateString
                        +taxEndDateString+pcImageString+rcImageString);
                // The chooser lets the user pick the receiving app each time instead of using a
                // saved default.
                startActivity(Intent.createChooser(intent,"--- Share To ---"));
            }
        });
        // Starts the image chain. The dialog stays open, so a second tap can start a second chain
        // that shares uriList with the first.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PcImageSharing(position).execute();
            }
        });
    }

    /**
     * First step of the image share: downloads the policy-copy images, stores each one, and then
     * starts the RC step.
     */
    public class PcImageSharing extends AsyncTask<Void,Void,Void>{

        private int position;

        public PcImageSharing(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // The dialog can't be cancelled, so the user waits until the RC step dismisses it.
            progressDialog = ProgressDialog.show(getActivity(),""
                    ,"Loading",false,false);
            // Start each share with only this vehicle's images
            uriList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the fragment's list at run time, so a refresh finishing in between can change
            // which vehicle this position points to.
            pcImageArrayList = vehicleListArrayList.get(position).getPcImageArrayList();
            Bitmap pcImage = null;
            for(int i=0;i<pcImageArrayList.size();i++) {
                // Reset on every pass; otherwise a failed download would leave the last loop's
                // bitmap and save it a second time.
                pcImage = null;
                try {
                    URL pcImageUrl = new URL(pcImageArrayList.get(i).getImage());
                    HttpURLConnection urlConnection = (HttpURLConnection) pcImageUrl.openConnection();
                    // The request is sent before the stream is read, and the body is decoded
                    // straight into a bitmap.
                    urlConnection.setDoOutput(true);
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    pcImage = BitmapFactory.decodeStream(inputStream);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // skip images that could not be downloaded or decoded
                if (pcImage == null) {
                    continue;
                }
                // The file goes inside mainFolder, which the share-icon tap created.
                File pcFile = new File(mainFolder.getAbsolutePath() + File.separator + pcImage);
                try {
                    FileOutputStream pcOutputStream = new FileOutputStream(pcFile);
                    // Policy copies are saved as JPEG at quality 70, so the file is smaller but
                    // loses some detail.
                    pcImage.compress(Bitmap.CompressFormat.JPEG, 70, pcOutputStream);
                    // Also adds the bitmap to the system image store. The returned content Uri
                    // string is what gets shared; the local file is not.
                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), pcImage, "Title", null);
                    // Gives each stored image the lowest numeric id not yet used, and records it
                    // along with its path even when the path is null.
                    String imageId = getNewImagePosition(pcImageShareModelClasses);
                    pcImageShareModelClasses.add(new PcImageShareModelClass(imageId,path));
                    // Only a stored image with a Uri is added to the share list, so the list can
                    // hold fewer entries than there are URLs.
                    if (path != null) {
                        uriList.add(Uri.parse(path));
                    }
                    pcOutputStream.flush();
                    pcOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The RC step starts only after this one finishes, so policy images always come before
            // RC images in uriList.
            new RcImageSharingTask(position).execute();
        }
    }

    /**
     * Second step: does the same work for the RC images, then sends everything collected and
     * closes the progress dialog.
     */
    public class RcImageSharingTask extends AsyncTask<Void,Void,Void>{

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
            // Uses the same position as the first step, so both steps act on the same vehicle if
            // the list has not been replaced.
            rcImageArrayList = vehicleListArrayList.get(position).getRcImageArrayList();
            Bitmap rcImage = null;
            for(int i=0;i<rcImageArrayList.size();i++){
                rcImage = null;
                try {
                    URL rcImageUrl = new URL(rcImageArrayList.get(i).getImage());
                    HttpURLConnection rcUrlConnection = (HttpURLConnection) rcImageUrl.openConnection();
                    rcUrlConnection.setDoOutput(true);
                    rcUrlConnection.connect();
                    InputStream rcInputStream = rcUrlConnection.getInputStream();
                    rcImage = BitmapFactory.decodeStream(rcInputStream);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (rcImage == null) {
                    continue;
                }
                File rcFile = new File(mainFolder.getAbsolutePath()+File.separator+rcImage);
                try {
                    FileOutputStream rcOutputStream = new FileOutputStream(rcFile);
                    // RC copies use JPEG quality 90, higher than the 70 used for policy copies.
                    rcImage.compress(Bitmap.CompressFormat.JPEG,90,rcOutputStream);
                    String rcPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),rcImage,"Title",null);
                    String rcImagePosition = getNewRcImagePosition(rcImageShareModelClasses);
                    rcImageShareModelClasses.add(new RcImageShareModelClass(rcImagePosition,rcPath));
                    if (rcPath != null) {
                        // Added after the policy Uris that the first step collected.
                        uriList.add(Uri.parse(rcPath));
                    }
                    rcOutputStream.flush();
                    rcOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The chooser opens before the dialog is dismissed; both calls run on the main thread
            // in onPostExecute.
            pcRcImageSharing();
            progressDialog.dismiss();
        }
    }

    /**
     * Finds the smallest positive integer whose string form no record uses yet. It scans the whole
     * list for each candidate: with ids "1", "2" and "4" it rejects 1 and 2 and returns "3"; with
     * an empty list it returns "1".
     */
    public String getNewImagePosition(ArrayList<PcImageShareModelClass> pcImageShareModelClasses){
        int i = 1;
        boolean continueLoop = true;
        while(continueLoop){
            boolean isUnique = true;
            for(int j=0;j<pcImageShareModelClasses.size();j++){
                // The match is on strings, so a stored "01" would not block 1.
                if(pcImageShareModelClasses.get(j).getImageid().equalsIgnoreCase(String.valueOf(i))){
                    isUnique = false;
                }
            }
            if(isUnique){
                continueLoop = false;
            }else
                i++;
        }
        return String.valueOf(i);
    }

    /**
     * Same search over the RC records, whose ids are counted apart from the policy ids, so both
     * lists can hold an id of "1".
     */
    public String getNewRcImagePosition(ArrayList<RcImageShareModelClass> rcImageShareModelClasses){
        int i = 1;
        boolean continueLoop = true;
        while(continueLoop){
            boolean isUnique = true;
            for(int j=0;j<rcImageShareModelClasses.size();j++){
                if(rcImageShareModelClasses.get(j).getImageid().equalsIgnoreCase(String.valueOf(i))){
                    isUnique = false;
                }
            }
            if(isUnique){
                continueLoop = false;
            }else
                i++;
        }
        return String.valueOf(i);
    }

    public void pcRcImageSharing(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uriList);
        startActivity(Intent.createChooser(shareIntent,"--- Share To ---"));
    }

    public int getDisplayWidth(Activity activity, int percent){
        // Reads the whole display's width from the system resources, not from the activity;
        // integer division rounds down, so 90% of 1079 is 971.
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return percent * displayWidth / 100;
    }
}
