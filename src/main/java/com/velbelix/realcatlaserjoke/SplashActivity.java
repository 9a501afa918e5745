package com.velbelix.realcatlaserjoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Waits up to 5 seconds for an interstitial. The started flag lets only the first of ad load or
 * timeout proceed.
 */
public class SplashActivity extends AppCompatActivity {

    boolean started;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // If the ad loads first, MainActivity starts only after it is closed.
                if(!started){
                    started = true;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                Intent intent = new Intent(SplashActivity.this,
                        MainActivity.class);
                startActivity(intent);
                finish();
            }
        });




        Handler delayedStart = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // After 5000 ms without a load, MainActivity opens directly, and a later load
                // shows nothing. Nothing opens once the user has left the splash screen.
                if(!started && !isFinishing()){
                    started = true;
                    Intent intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        delayedStart.postDelayed(r, 5000);
    }
}
