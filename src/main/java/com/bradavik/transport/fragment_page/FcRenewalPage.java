/*
 * Shows the user's vehicles returned for an FC renewal query in a refreshable list, and lets each
 * row be edited or shared. VehicleListAsyncTask posts the user id and today's date, parses the
 * "ListVehicles" JSON array and hands it to FcListAdapter, which binds each vehicle's fields and
 * hides date rows holding "0000-00-00". Sharing opens a dialog. The document choice sends a text
 * summary with image links. The image choice runs PcImageSharing and then RcImageSharingTask, each
 * downloading a vehicle's images into the media store and collecting their URIs in uriList, before
 * pcRcImageSharing sends them all in one intent. The two image tasks share the progress dialog,
 * uriList and the image list fields, so they depend on running in that order.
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

public class FcRenewalPage extends Fragment {
    private RecyclerView fcVehicleListRecyclerView;
    private GlobalClass globalClass;
    private AppCompatTextView fcEmpty_vehicle;
    /**
     * Latest parsed vehicle list. The share dialog and both image tasks read rows from it by
     * adapter position, so it must match the list the adapter was built with.
     */
    private ArrayList<VehicleListGetSet> vehicleListArrayList;
    private UserDetails userDetails;
    private AdView mAdView;
    private SwipeRefreshLayout FcVehicleSwipeRefreshLayout;

    /**
     * Overwritten with the chosen vehicle's image lists each time a text or image share runs for a
     * row.
     */
    ArrayList<PcRcImageGetSet> pcImageArrayList= new ArrayList<>();
    ArrayList<PcRcImageGetSet> rcImageArrayList=new ArrayList<>();
    /**
     * Shown by PcImageSharing and dismissed by RcImageSharingTask. Because one field spans both
     * tasks, the dialog stays up for the whole two-step image share.
     */
    private ProgressDialog progressDialog;
    /**
     * Set when a row's share icon is tapped. The image tasks write their JPEG copies into this
     * folder.
     */
    private File mainFolder;
    /**
     * Records of every image inserted into the media store. No code here clears these lists, so
     * ids keep growing across shares.
     */
    private ArrayList<PcImageShareModelClass> pcImageShareModelClasses=new ArrayList<>();
    private ArrayList<RcImageShareModelClass> rcImageShareModelClasses=new ArrayList<>();
    /**
     * Content URIs for the current image share. It is cleared at the start of each share, filled
     * by both image tasks and sent by pcRcImageSharing.
     */
    private ArrayList<Uri> uriList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_fc_renewal_page, container, false);

        globalClass = new GlobalClass(getActivity());
        userDetails = new UserDetails(getContext());
        mAdView = inflateView.findViewById(R.id.adView);
        // The ad request comes from GlobalClass and is loaded as soon as the view is inflated.
        mAdView.loadAd(globalClass.getAdRequest());

        fcEmpty_vehicle = inflateView.findViewById(R.id.fcEmpty_vehicle);
        fcVehicleListRecyclerView = inflateView.findViewById(R.id.fcVehicleListRecyclerView);
        fcVehicleListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        FcVehicleSwipeRefreshLayout=inflateView.findViewById(R.id.FcVehicleSwipeRefreshLayout);
        FcVehicleSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh runs a fresh fetch. That task's onPostExecute turns the
                // refresh spinner off.
                new VehicleListAsyncTask().execute();
            }
        });

        // Initial load. Every later reload comes through the refresh listener above.
        new VehicleListAsyncTask().execute();

        return inflateView;
    }

    /**
     * Loads the vehicle list off the main thread, then rebuilds the adapter or shows the empty
     * message on the main thread.
     */
    public class VehicleListAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shadows the fragment's progressDialog field, so this spinner never interferes with the
         * one used by the image share tasks.
         */
        private ProgressDialog progressDialog;
        private String vehicleList;

        @Override
        protected void onPreExecute() {
            // The last argument makes the dialog non-cancelable, so the user cannot dismiss it.
            // Only onPostExecute closes it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading Vehicle List...", false, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<PostDataGetSet> postDataGetSetArrayList = new ArrayList<>();
            // The request is a list of name/value pairs. "option" selects the server action, and
            // today's date is sent as fc_end_date.
            postDataGetSetArrayList.add(new PostDataGetSet("option", "FcRenewalVehicleList"));
            postDataGetSetArrayList.add(new PostDataGetSet("user_id", userDetails.getUserDetails("user_id")));
            postDataGetSetArrayList.add(new PostDataGetSet("fc_end_date",globalClass.getTodayDate()));
            // Holds the raw reply, or null. onPostExecute treats null as "no update" and leaves
            // the current list and views as they are.
            vehicleList = globalClass.postPhpResult(globalClass.vehiclePagePHP, postDataGetSetArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs before the reply is checked, so the spinner and refresh indicator stop even
            // when the reply is null or fails to parse.
            progressDialog.dismiss();
            FcVehicleSwipeRefreshLayout.setRefreshing(false);
            if (vehicleList != null) {
                try {
                    JSONObject jsonObject = new JSONObject(vehicleList);

                    // Read first: a reply without it keeps the list that the rows were built from.
                    String listVehicles = jsonObject.getString("ListVehicles");
                    vehicleListArrayList = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson maps the JSON array string straight into VehicleListGetSet objects
                    // through the TypeToken's generic list type.
                    vehicleListArrayList = gson.fromJson(listVehicles, new TypeToken<ArrayList<VehicleListGetSet>>() {
                    }.getType());

                    // An empty array hides the list and shows the empty message. A non-empty one
                    // gets a new adapter, which redraws every row.
                    if (vehicleListArrayList.size() > 0) {
                        fcEmpty_vehicle.setVisibility(View.GONE);
                        fcVehicleListRecyclerView.setVisibility(View.VISIBLE);
                        fcVehicleListRecyclerView.setAdapter(new FcListAdapter(vehicleListArrayList));
                    } else {
                        fcEmpty_vehicle.setVisibility(View.VISIBLE);
                        fcVehicleListRecyclerView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // On a parse failure the views keep whatever they showed before.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Binds each vehicle to a row of item_vehicle_list. It also wires each row's edit button and
     * share icon to the vehicle at that position.
     */
    public class FcListAdapter extends RecyclerView.Adapter<FcListAdapter.FcRenewalPageHolder> {
        private ArrayList<VehicleListGetSet> vehicleListArrayList;

        public FcListAdapter(ArrayList<VehicleListGetSet> vehicleListArrayList) {
            this.vehicleListArrayList = vehicleListArrayList;
        }

        @Override
        public int getItemCount() {
            return vehicleListArrayList.size();
        }

        @Override
        public FcRenewalPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_list, parent, false);
            return new FcRenewalPageHolder(view);
        }

        @Override
        public void onBindViewHolder(FcListAdapter.FcRenewalPageHolder holder, final int position) {
            // String.valueOf turns a null field into the text "null" rather than failing.
            holder.vehicleType.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_type()));
            holder.vehicleNo.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_no()));
            holder.policyNo.setText(String.valueOf(vehicleListArrayList.get(position).getPolicy_no()));
            holder.companyName.setText(String.valueOf(vehicleListArrayList.get(position).getCompany_name()));
            holder.VehicleModel.setText(String.valueOf(vehicleListArrayList.get(position).getVehicle_model()));
            holder.startDate.setText(String.valueOf(vehicleListArrayList.get(position).getStart_date()));
            holder.endDate.setText(String.valueOf(vehicleListArrayList.get(position).getEnd_date()));
            // The label is followed by the number of attached images. For example, a vehicle with
            // 2 policy images shows the policy copy label followed by " (2)".
            holder.policyCopyTextView.setText(getString(R.string.policyCopy)+" ("+String.valueOf(vehicleListArrayList.get(position).getPcImageArrayList().size())+")");
            holder.rcCopyTextView.setText(getString(R.string.rcCopy)+" ("+String.valueOf(vehicleListArrayList.get(position).getRcImageArrayList().size())+")");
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
            // "0000-00-00" is the value this code treats as no date. The matching row is hidden.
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

            holder.renewalImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens AddUpdateVehicle in update mode. The vehicle goes in as a Parcelable
                    // inside a bundle stored under the extra "bundle".
                    Bundle bundle=new Bundle();
                    Intent intent=new Intent(getActivity(), AddUpdateVehicle.class);
                    bundle.putParcelable("vehicleListGetSet",vehicleListArrayList.get(position));
                    bundle.putString("option","update");
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                }
            });

            holder.shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is only shown here, and its buttons can be tapped only after this
                    // handler returns. So mainFolder is always set before an image task reads it.
                    shareOptionDialog(position);
                    // Folder at the root of external storage. mkdirs creates it and any missing
                    // parents on the first share.
                    mainFolder=new File(Environment.getExternalStorageDirectory()+File.separator+"InsuranceTracker");
                    if(!mainFolder.exists()){
                        mainFolder.mkdirs();
                    }
                }
            });


        }

        /**
         * Caches the row's views once per holder, so binding does not repeat findViewById.
         */
        public class FcRenewalPageHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vehicleType, vehicleNo, policyNo, companyName, VehicleModel, startDate, endDate,policyCopyTextView,rcCopyTextView,
            fcStartTextView,fcEndTextView,perimiteStartTextView,perimiteEndTextView,taxStartDateTextView,taxEndTextView;

            public AppCompatButton renewalImageView;
            public AppCompatImageView shareImageView;

            private LinearLayout taxStartLinearLayout,taxEndLinearLayout,permitStartLinearLayout,permitEndLinearLayout,fcStartLinearLayout,fcEndLinearLayout;

            public FcRenewalPageHolder(View itemView) {
                super(itemView);
                vehicleType = itemView.findViewById(R.id.vehicleType);
                vehicleNo = itemView.findViewById(R.id.vehicleNo);
                policyNo = itemView.findViewById(R.id.policyNo);
                companyName = itemView.findViewById(R.id.companyName);
                VehicleModel = itemView.findViewById(R.id.VehicleModel);
                startDate = itemView.findViewById(R.id.startDate);
                endDate = itemView.findViewById(R.id.endDate);
                policyCopyTextView=itemView.findViewById(R.id.policyCopyTextView);
                rcCopyTextView=itemView.findViewById(R.id.rcCopyTextView);
                fcStartTextView=itemView.findViewById(R.id.fcStartTextView);
                fcEndTextView=itemView.findViewById(R.id.fcEndTextView);
                perimiteStartTextView=itemView.findViewById(R.id.perimiteStartTextView);
                perimiteEndTextView=itemView.findViewById(R.id.perimiteEndTextView);
                taxStartDateTextView=itemView.findViewById(R.id.taxStartDateTextView);
                taxEndTextView=itemView.findViewById(R.id.taxEndTextView);

                renewalImageView = itemView.findViewById(R.id.renewalImageView);
                shareImageView=itemView.findViewById(R.id.shareImageView);

                fcStartLinearLayout=itemView.findViewById(R.id.fcStartLinearLayout);
                fcEndLinearLayout=itemView.findViewById(R.id.fcEndLinearLayout);
                permitStartLinearLayout=itemView.findViewById(R.id.permitStartLinearLayout);
                permitEndLinearLayout=itemView.findViewById(R.id.permitEndLinearLayout);
                taxStartLinearLayout=itemView.findViewById(R.id.taxStartLinearLayout);
                taxEndLinearLayout=itemView.findViewById(R.id.taxEndLinearLayout);
            }
        }
    }

    /**
     * Shows a dialog with two share choices for the vehicle at the given position in the
     * fragment's list.
     */
    public void shareOptionDialog(final int position){
        final Dialog shareAlertDialog = new Dialog(getActivity(), R.style.ShareAlertDialogTheme);
        View view = View.inflate(getContext(), R.layout.sharing_option_view, null);
        shareAlertDialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(shareAlertDialog.getWindow().getAttributes());
        // The dialog window is 90 percent of the screen width. Its transparent background lets the
        // layout's own shape show.
        layoutParams.width =getDisplayWidth(getActivity(), 90);
        shareAlertDialog.getWindow().setAttributes(layoutParams);
        shareAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        shareAlertDialog.setCanceledOnTouchOutside(true);

        shareAlertDialog.show();

        // The buttons are looked up after setContentView, because they live in the inflated
        // sharing_option_view layout.
        Button documentButton=shareAlertDialog.findViewById(R.id.documentButton);
        Button imageButton=shareAlertDialog.findViewById(R.id.imageButton);

        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a plain text summary. Unlike the list rows, every date is included here,
                // even one holding "0000-00-00".
                String vehicleType="Vehicle Type : "+vehicleListArrayList.get(position).getVehicle_type();
                String vehicleNo="\nVehicle No : "+vehicleListArrayList.get(position).getVehicle_no();
                String policyNo="\nPolicy No : "+vehicleListArrayList.get(position).getPolicy_no();
                String companyName="\nInsurance Company Name : "+vehicleListArrayList.get(position).getCompany_name();
                String startDate="\nPolicy Start Date : "+vehicleListArrayList.get(position).getStart_date();
                String endDate="\nPolicy End Date: "+vehicleListArrayList.get(position).getEnd_date();
                String fcStartDate="\nFc Start Date: "+vehicleListArrayList.get(position).getFc_start_date();
                String fcEndDate="\nFc End Date: "+vehicleListArrayList.get(position).getFc_end_date();
                String permitStartDate="\nPermit Start Date: "+vehicleListArrayList.get(position).getPerimite_start_date();
                String permitEndDate="\nPermit End Date: "+vehicleListArrayList.get(position).getPerimite_end_date();
                String taxStartDate="\nTax Start Date: "+vehicleListArrayList.get(position).getTax_start_date();
                String taxEndDate="\nTax End Date: "+vehicleListArrayList.get(position).getTax_end_date();

                pcImageArrayList=vehicleListArrayList.get(position).getPcImageArrayList();
                String pcImageArray="\n\nPolicy Copy : ";
                // Each image URL is followed by a blank line. For example, two policy images give
                // "Policy Copy : url1\n\nurl2\n\n".
                for (int i=0;i<pcImageArrayList.size();i++){
                    pcImageArray+=pcImageArrayList.get(i).getImage()+"\n\n";
                }
                rcImageArrayList=vehicleListArrayList.get(position).getRcImageArrayList();
                String rcImageArray="\nRC Copy : ";
                for (int i=0;i<rcImageArrayList.size();i++){
                    rcImageArray+=rcImageArrayList.get(i).getImage()+"\n\n";
                }

                // A single text/plain ACTION_SEND goes through a chooser, so the user picks the
                // target app.
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,vehicleType+vehicleNo+policyNo+companyName+startDate+endDate+fcStartDate+
                        fcEndDate+permitStartDate+permitEndDate+taxStartDate+taxEndDate+pcImageArray+rcImageArray);
                startActivity(Intent.createChooser(intent,"--- Share To ---"));
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the chain: PcImageSharing chains RcImageSharingTask, which then sends the
                // share intent.
                new PcImageSharing(position).execute();
            }
        });

    }

    /**
     * Uses the system's display metrics rather than the activity passed in. Multiplying before
     * dividing keeps integer precision: 90 percent of 1080 px is 90*1080/100 = 972.
     */
    public int getDisplayWidth(Activity activity, int percent) {
        return (percent * Resources.getSystem().getDisplayMetrics().widthPixels / 100);
    }

    /**
     * First step of the image share. It downloads the vehicle's policy images, saves each as a
     * JPEG file and a media store entry, and collects the media store URIs.
     */
    public class PcImageSharing extends AsyncTask<Void,Void,Void>{
        private int position;

        public PcImageSharing(int position) {
            this.position=position;
        }

        @Override
        protected void onPreExecute() {
            progressDialog=ProgressDialog.show(getActivity(),"","Loading",false,false);
            // Start each share with only this vehicle's images
            uriList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the row from the fragment's current list when the task runs, not when the
            // dialog opened.
            pcImageArrayList=vehicleListArrayList.get(position).getPcImageArrayList();

            InputStream input = null;
            Bitmap pcBitmap=null;
            // Images are fetched one at a time over HTTP. BitmapFactory returns null for data it
            // cannot decode, and that case is skipped below.
            for(int i=0;i<pcImageArrayList.size();i++){
                pcBitmap=null;
                try {
                    URL url = new URL(pcImageArrayList.get(i).getImage());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    pcBitmap = BitmapFactory.decodeStream(input);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // skip images that could not be downloaded or decoded
                if (pcBitmap == null) {
                    continue;
                }

                File pcImage=new File(mainFolder.getAbsolutePath()+File.separator+pcBitmap);
                FileOutputStream pcOutPutStream=null;
                try {
                    pcOutPutStream = new FileOutputStream (pcImage);
                    // Writes a quality-70 JPEG into mainFolder. Only the separate media store
                    // insert below produces the URI that gets shared.
                    pcBitmap.compress(Bitmap.CompressFormat.JPEG,70,pcOutPutStream);
                    // insertImage returns the new entry's URI as a string, or null if the insert
                    // fails. A null is still recorded in the model list but kept out of uriList.
                    String imageSave= MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),pcBitmap,"Title",null);
                    // The id is computed before add, so it is never equal to an existing one. With
                    // ids "1" and "2" already present it returns "3".
                    String pcImageId=getNewImagePosition(pcImageShareModelClasses);
                    pcImageShareModelClasses.add(new PcImageShareModelClass(pcImageId,imageSave));
                    if (imageSave != null) {
                        uriList.add(Uri.parse(imageSave));
                    }

                    pcOutPutStream.flush();
                    pcOutPutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Chaining in onPostExecute makes the RC task start only after every policy image is
            // processed. As a result, uriList holds policy images first and RC images after them.
            new RcImageSharingTask(position).execute();

        }
    }

    // Returns the smallest positive number not yet used as an image id in the list
    public String getNewImagePosition(ArrayList<PcImageShareModelClass> array){
        // Each pass scans the whole list for the candidate. With ids "1", "3": i=1 is taken, i=2
        // is free, so it returns "2". With an empty list it returns "1".
        boolean continueLoop=true;
        int i=1;
        while (continueLoop){
            boolean isUnique = true;
            for (int j=0;j<array.size();j++) {
                if(array.get(j).getImageid().equalsIgnoreCase(String.valueOf(i))) {
                    isUnique = false;
                }
            }
            if (isUnique) {
                continueLoop = false;
            } else {
                i = i + 1;
            }
        }
        return String.valueOf(i);
    }

    // Returns the smallest positive number not yet used as an image id in the list
    public String getNewRcImagePosition(ArrayList<RcImageShareModelClass> array){
        // Same search as getNewImagePosition, run over the RC share records. RC ids are counted
        // separately from policy ids.
        boolean continueLoop=true;
        int i=1;
        while (continueLoop){
            boolean isUnique = true;
            for (int j=0;j<array.size();j++) {
                if(array.get(j).getImageid().equalsIgnoreCase(String.valueOf(i))) {
                    isUnique = false;
                }
            }
            if (isUnique) {
                continueLoop = false;
            } else {
                i = i + 1;
            }
        }
        return String.valueOf(i);
    }

    /**
     * Second step of the image share. It handles RC images the same way the policy step does, then
     * sends everything collected in uriList.
     */
    public class RcImageSharingTask extends AsyncTask<Void,Void,Void>{
        private int position;

        public RcImageSharingTask(int position) {
            this.position=position;
        }

        @Override
        protected void onPreExecute() {
            // No spinner is created here. The one shown by PcImageSharing stays visible until this
            // task finishes.
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            InputStream input = null;
            Bitmap rcBitmap=null;
            // Overwrites the shared field with this vehicle's RC images, read from the list at run
            // time.
            rcImageArrayList=vehicleListArrayList.get(position).getRcImageArrayList();
            for(int i=0;i<rcImageArrayList.size();i++){
                rcBitmap=null;
                try {
                    URL url = new URL(rcImageArrayList.get(i).getImage());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    rcBitmap = BitmapFactory.decodeStream(input);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // skip images that could not be downloaded or decoded
                if (rcBitmap == null) {
                    continue;
                }
                File rcImage=new File(mainFolder.getAbsolutePath()+File.separator+rcBitmap);
                FileOutputStream rcOutPutStream=null;
                try {
                    rcOutPutStream = new FileOutputStream (rcImage);
                    // RC copies are written at JPEG quality 90, compared with 70 for policy
                    // copies.
                    rcBitmap.compress(Bitmap.CompressFormat.JPEG,90,rcOutPutStream);

                    String rcSave=MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),rcBitmap,"Title",null);
                    // Ids come only from RC records. For example, the first RC image of the first
                    // share gets "1", even if policy images already used "1".
                    String rcImageId=getNewRcImagePosition(rcImageShareModelClasses);
                    rcImageShareModelClasses.add(new RcImageShareModelClass(rcImageId,rcSave));
                    if (rcSave != null) {
                        uriList.add(Uri.parse(rcSave));
                    }

                    rcOutPutStream.flush();
                    rcOutPutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The share intent is sent before the spinner is dismissed. Both run on the main
            // thread after all downloads have ended.
            pcRcImageSharing();
            progressDialog.dismiss();

        }
    }

    /**
     * Sends every collected URI in one ACTION_SEND_MULTIPLE intent. The chooser still opens when
     * uriList is empty.
     */
    public void pcRcImageSharing(){
        Intent intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
        // A wildcard MIME type lets any app that accepts multiple streams appear in the chooser.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uriList);
        startActivity(Intent.createChooser(intent,"--- Share To ---"));
    }
}
