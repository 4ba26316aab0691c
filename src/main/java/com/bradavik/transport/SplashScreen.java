/*
 * Shows a banner ad full screen for two seconds, then opens LoginPage or MainActivity depending on
 * whether a user_id is stored, and finishes.
 */
package com.bradavik.transport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.UserDetails;

public class SplashScreen extends AppCompatActivity {

    private GlobalClass globalClass;
    private AdView mAdView;
    /**
     * Created with the activity on the main thread, so the posted runnable runs there and
     * onDestroy can cancel it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        globalClass = new GlobalClass(this);
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(globalClass.getAdRequest());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        // User details are read when the 2000 ms delay ends, not at creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                UserDetails userDetails = new UserDetails(getApplicationContext());
                String user_id = userDetails.getUserDetails("user_id");

                // A blank user_id, as logout writes it, means signed out.
                if (user_id.equalsIgnoreCase("")) {
                    startActivity(new Intent(SplashScreen.this, LoginPage.class));

                } else {
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                }
                // Finishing keeps back from returning to the splash screen.
                SplashScreen.this.finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends must not open the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
