/*
 * Shows a full-screen page over the lock screen, keeps the screen on and sets the brightness
 * through AppUtils. It also loads a banner ad in onCreate. The pause, resume and destroy callbacks
 * pass the activity's lifecycle on to that AdView.
 */
package com.dalnovel.colorlightsflashing.tool;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsshake.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WhiteActivity extends Activity {
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Log.d("WhiteActivity", "onCreate");
            super.onCreate(savedInstanceState);
            AppUtils.setScreenBrightness(1, WhiteActivity.this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_white);
            adView = (AdView) findViewById(R.id.adView);
            // The test device id from resources makes that device receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.test_device))
                    .build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("WhiteActivity", "onDestroy");
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("WhiteActivity", "onPause");
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("WhiteActivity", "onResume");
        super.onResume();
        // The ad resumes after super.onResume, the reverse of onPause, which pauses it before
        // super.onPause.
        if (adView != null)
            adView.resume();
    }
}
