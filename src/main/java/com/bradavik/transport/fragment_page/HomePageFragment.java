/*
 * Home dashboard that shows the user's vehicle and renewal counts and a set of cards, each opening
 * another page in the activity's frameLayout container. onCreateView starts the banner ad,
 * prepares an interstitial when online, sets the window background and wires every click to
 * fragmentPage. When online it also runs NumberOfVehicleAsyncTask, which posts the user id and
 * today's date and fills the two counts from the JSON reply under a blocking progress dialog.
 * fragmentPage needs a connection; if an interstitial is loaded it shows it and navigates only
 * once it closes, otherwise it calls navigatePage straight away. navigatePage sets the activity
 * title and swaps the fragment in frameLayout.
 */
package com.bradavik.transport.fragment_page;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bradavik.transport.R;
import com.bradavik.transport.getset_package.PostDataGetSet;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.Internet;
import com.bradavik.transport.global_class.UserDetails;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomePageFragment extends Fragment {

    private UserDetails userDetails;
    private GlobalClass globalClass;

    private AppCompatTextView vehicleCountTextView, renewalCountTextView;
    private CardView
            galleryCardView,
            fourWheelersCardView,
            pcvCardView,
            gcvCardView,
            twoWheelersCardView,
            autoCardView,
            miscCardView;

    private AdView mAdView;
    private InterstitialAd interstitialAd;

    public HomePageFragment() {
        // Declares that this page takes part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);

        globalClass = new GlobalClass(getActivity());
        userDetails = new UserDetails(getContext());

        mAdView = view.findViewById(R.id.adView);
        mAdView.loadAd(globalClass.getAdRequest());

        // Offline at creation leaves interstitialAd null, and fragmentPage then navigates without
        // an ad even if the connection returns later.
        if (Internet.isConnection(getContext()))
            interstitialAd = globalClass.getInterstitialAd();

        // Changes the host window's background, which stays set after this page is replaced until
        // something else sets it.
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.bgg);

        vehicleCountTextView = view.findViewById(R.id.vehicleCountTextView);
        renewalCountTextView = view.findViewById(R.id.renewalCountTextView);

        galleryCardView = view.findViewById(R.id.galleryCardView);
        fourWheelersCardView = view.findViewById(R.id.fourWheelersCardView);
        pcvCardView = view.findViewById(R.id.pcvCardView);
        gcvCardView = view.findViewById(R.id.gcvCardView);
        twoWheelersCardView = view.findViewById(R.id.twoWheelersCardView);
        autoCardView = view.findViewById(R.id.autoCardView);
        miscCardView = view.findViewById(R.id.miscCardView);

        galleryCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPage(new Gallery(), getString(R.string.gallery));
            }
        });
        vehicleCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count doubles as a link to the full list; all_type is the same filter value
                // Gallery sends for every type, while each card below passes its category string,
                // which is also the page title.
                fragmentPage(new VehicleList(getString(R.string.all_type)), getString(R.string.vehicle_list));
            }
        });
        renewalCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPage(new RenewalPage(), getString(R.string.vehicle_renewal));
            }
        });
        fourWheelersCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPage(new VehicleList(getString(R.string.four_wheelers)), getString(R.string.four_wheelers));
            }
        });
        pcvCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPage(new VehicleList(getString(R.string.pcv)), getString(R.string.pcv));
            }
        });
        gcvCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPage(new VehicleList(getString(R.string.gcv)), getString(R.string.gcv));
            }
        });
        twoWheelersCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPage(new VehicleList(getString(R.string.two_wheelers)), getString(R.string.two_wheelers));
            }
        });
        autoCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPage(new VehicleList(getString(R.string.auto)), getString(R.string.auto));
            }
        });
        miscCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPage(new VehicleList(getString(R.string.misc_d)), getString(R.string.misc_d));
            }
        });

        // Counts are fetched only when online; otherwise the two text views keep whatever the
        // layout gives them.
        if (Internet.isConnection(getContext()))
            new NumberOfVehicleAsyncTask().execute();
        else Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        return view;
    }

    public class NumberOfVehicleAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built together with the task, so the task must be created while the fragment is attached
         * and getActivity returns the host.
         */
        private SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        /**
         * Starts empty so the emptiness check below can run; a null reply from postPhpResult makes
         * equalsIgnoreCase throw, and the broad catch only logs it.
         */
        private String responsePHP = "";

        @Override
        protected void onPreExecute() {
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            // Cannot be dismissed by the user; only onPostExecute closes it, once the request has
            // finished.
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setTitleText("Loading...").show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<PostDataGetSet> postDataGetSetArrayList = new ArrayList<>();
            postDataGetSetArrayList.add(new PostDataGetSet("option", "VehicleCount"));
            postDataGetSetArrayList.add(new PostDataGetSet("user_id", userDetails.getUserDetails("user_id")));
            // Today's date, in whatever form getTodayDate returns, is sent with the user id in the
            // count request.
            postDataGetSetArrayList.add(new PostDataGetSet("end_date", globalClass.getTodayDate()));
            responsePHP = globalClass.postPhpResult(globalClass.vehiclePagePHP, postDataGetSetArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            sweetAlertDialog.dismiss();
            try {
                // An empty reply is not parsed, leaving both counts unchanged.
                if (!responsePHP.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(responsePHP);

                    vehicleCountTextView.setText(jsonObject.getString("vehicleCount"));
                    renewalCountTextView.setText(jsonObject.getString("renewalCount"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offline clicks only show a toast and do not navigate.
     */
    private void fragmentPage(final Fragment fragment, final String title) {
        if (Internet.isConnection(getContext())) {
            if (interstitialAd != null) {
                // The single ad object is reused, and its listener is replaced on every call, so
                // closing the ad opens the page from the latest click.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        navigatePage(fragment, title);
                    }
                });

                // With no loaded ad the page opens at once; the listener set above then fires only
                // if a later show closes.
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                else navigatePage(fragment, title);
            } else navigatePage(fragment, title);
        } else Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    private void navigatePage(Fragment fragment, String title) {
        getActivity().setTitle(title);
        // replace swaps out whatever fragments are in frameLayout for the new page.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        // The new fragment is detached and attached in the same transaction before the
        // asynchronous commit; with no addToBackStack, Back does not return to this page.
        fragmentTransaction.detach(fragment).attach(fragment).commit();
    }
}
