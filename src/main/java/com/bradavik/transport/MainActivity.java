/*
 * Hosts the signed-in area. A navigation drawer and an options menu either swap fragments in
 * frameLayout or open AddUpdateVehicle for a new entry. Every page change goes through
 * fragmentPage, which shows a loaded interstitial ad first and holds the swap in navigatePage
 * until the ad closes. navigatePage sets the action bar title, and onBackPressed later reads that
 * title to choose where back leads, so page titles and the back logic must match. Logout clears
 * the stored user details and returns to LoginPage.
 */
package com.bradavik.transport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.bradavik.transport.fragment_page.FcRenewalPage;
import com.bradavik.transport.fragment_page.Gallery;
import com.bradavik.transport.fragment_page.HomePageFragment;
import com.bradavik.transport.fragment_page.PermitDate;
import com.bradavik.transport.fragment_page.RenewalPage;
import com.bradavik.transport.fragment_page.TaxDate;
import com.bradavik.transport.fragment_page.VehicleList;
import com.bradavik.transport.getset_package.VehicleListGetSet;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.Internet;
import com.bradavik.transport.global_class.PermissionsClass;
import com.bradavik.transport.global_class.UserDetails;

public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionToggle;
    private NavigationView navigationView;
    private GlobalClass globalClass;
    private UserDetails userDetails;
    /**
     * Stays null when there is no connection at creation; fragmentPage then navigates directly for
     * the whole life of the activity.
     */
    private InterstitialAd interstitialAd=null;
    private PermissionsClass permissionsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        globalClass = new GlobalClass(this);
        userDetails = new UserDetails(this);
        if (Internet.isConnection(getApplicationContext())){
            interstitialAd=globalClass.getInterstitialAd();
        }

        permissionsClass = new PermissionsClass(getApplicationContext());

        // Same permission check as the login screen, with request code 200.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !permissionsClass.checkAppPermission()){
            ActivityCompat.requestPermissions(this, permissionsClass.permissionsArray(), 200);
        }

        drawerLayout = findViewById(R.id.drawerLayout);
        actionToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.open,R.string.close);
        drawerLayout.addDrawerListener(actionToggle);
        // syncState aligns the toggle icon with the drawer's current open or closed state.
        actionToggle.syncState();
        // Shows the home icon, which the toggle handles as the drawer button through
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //... ordered by default (...select home page default)
        fragmentPage(new HomePageFragment(), getString(R.string.home));

        navigationView=findViewById(R.id.navigationView);
        // Index 0 is marked checked at start, together with the home fragment shown above.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // The item is checked and the drawer closed before the network test, so an offline
                // tap still moves the check mark without changing the page.
                menuItem.setChecked(true);
                drawerLayout.closeDrawer(GravityCompat.START);

                if (globalClass.isNetworkConnection()) {
                    switch (menuItem.getItemId()){
                        case R.id.dashboard:
                            //... home page....
                            fragmentPage(new HomePageFragment(),getString(R.string.home));
                            break;

                        case R.id.addVehicle:
                            //... add new vehicle
                            navigationView.getMenu().getItem(0).setChecked(true);
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(MainActivity.this, AddUpdateVehicle.class);
                            // An empty VehicleListGetSet and option "insert" under the "bundle"
                            // extra; the options menu's newVehicle item builds the same extras.
                            bundle.putParcelable("vehicleListGetSet", new VehicleListGetSet());
                            bundle.putString("option","insert");
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                            break;

                        case R.id.renewal:
                            //... vehicle renewal
                            fragmentPage(new RenewalPage(),getString(R.string.vehicle_renewal));
                            break;

                        case R.id.tax_renewal:
                            //... tax renewal
                            fragmentPage(new TaxDate(),getString(R.string.tax_renewal));
                            break;

                        case R.id.fc_renewal:
                            //... fc renewal
                            fragmentPage(new FcRenewalPage(),getString(R.string.fc_renewal));
                            break;

                        case R.id.permit_renewal:
                            //... permit renewal
                            fragmentPage(new PermitDate(),getString(R.string.permit_renewal));
                            break;

                        case R.id.vehicleList:
                            //... vehicle list
                            fragmentPage(new VehicleList(getString(R.string.all_type)),getString(R.string.vehicle_list));
                            break;

                        case R.id.gallery:
                            //... image gallery
                            fragmentPage(new Gallery(),getString(R.string.gallery));
                            break;

                        case R.id.logout:
                            //... logout
                            new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Are you sure Logout?")
                                    .setCancelText("No")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .setConfirmText("Yes")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            UserDetails userDetails = new UserDetails(getApplicationContext());
                                            // Writes five empty strings; SplashScreen treats a
                                            // blank user_id as signed out and routes to LoginPage.
                                            userDetails.setUserDetails("",
                                                    "",
                                                    "",
                                                    "",
                                                    "");

                                            startActivity(new Intent(MainActivity.this,LoginPage.class));
                                            // Finishing keeps back on LoginPage from returning to
                                            // this screen.
                                            MainActivity.this.finish();
                                        }
                                    })
                                    .show();
                            break;

                    }
                }else {
                    Toast.makeText(MainActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the selection display to the explicit setChecked calls
                // above.
                return false;
            }
        });

        //... set header for left navigation drawer

        setHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_new_vehicle_menu,menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.newVehicle:

                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, AddUpdateVehicle.class);
                bundle.putParcelable("vehicleListGetSet", new VehicleListGetSet());
                bundle.putString("option","insert");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                return true;

            default:
                // Short-circuit: actionToggle sees the item only when super returns false.
                return super.onOptionsItemSelected(item) ||  actionToggle.onOptionsItemSelected(item);

        }


    }

    @Override
    public void onBackPressed() {

        // Routing depends on the title that navigatePage last set; any title not named below falls
        // into the last branch.
        CharSequence title = getSupportActionBar().getTitle();
        String pageName=title.toString();

        // An open drawer is closed first, before any title is checked.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (pageName.equalsIgnoreCase(getString(R.string.home))) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure exit?")
                    .setCancelText("No")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmText("Yes")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            MainActivity.this.finish();
                        }
                    })
                    .show();
        } else if (pageName.equalsIgnoreCase(getString(R.string.update_vehicle))) {

            // From the update page, back goes to the full vehicle list rather than home.
            fragmentPage(new VehicleList(getString(R.string.all_type)),getString(R.string.vehicle_list));

        } else if (pageName.equalsIgnoreCase(getString(R.string.add_vehicle))) {

            // From the add page, back asks before discarding and goes home only on confirm.
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure Discord?")
                    .setCancelText("No")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmText("Yes")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            fragmentPage(new HomePageFragment(), getString(R.string.home));

                        }
                    })
                    .show();

        } else if (!pageName.equalsIgnoreCase(getString(R.string.home))) {
            // Any other title goes straight to home.
            fragmentPage(new HomePageFragment(), getString(R.string.home));
        }

    }

    /**
     * Fills the drawer header with the name and contact stored at login; it runs only from
     * onCreate, so later changes to those values appear only when the activity is recreated.
     */
    private void setHeader(){
        View headerView = navigationView.getHeaderView(0);
        AppCompatTextView nameTextView = headerView.findViewById(R.id.nameTextView);
        AppCompatTextView contactTextView = headerView.findViewById(R.id.contactTextView);
        nameTextView.setText(userDetails.getUserDetails("name"));
        contactTextView.setText(userDetails.getUserDetails("contact"));

    }

    /**
     * Gate for every page change. The listener is replaced on each call, so closing an ad
     * navigates to the fragment from the latest call. When an ad is loaded, navigation waits for
     * onAdClosed; otherwise it happens at once.
     */
    private void fragmentPage(final Fragment fragment, final String title){
        if (interstitialAd!=null){

            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    navigatePage(fragment,title);

                }
            });

            if (interstitialAd.isLoaded()){
                interstitialAd.show();
            }else {
                navigatePage(fragment,title);
            }

        }else {
            navigatePage(fragment,title);
        }
    }

    private void navigatePage(final Fragment fragment, final String title){
        // The title is set before the swap so that onBackPressed reads the new page's name.
        setTitle(title);
        final FragmentManager fragmentManager=getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        // replace is not added to the back stack, so the system back stack holds no pages and
        // onBackPressed decides every back move.
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.detach(fragment).attach(fragment).commit();
    }
}
