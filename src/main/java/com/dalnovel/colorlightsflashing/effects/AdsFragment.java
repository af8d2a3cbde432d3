/*
 * Page that shows a native ad below the flashing lights instead of an effect image. configure
 * pushes a fixed six-colour palette and speed to MainActivity, and starts flashing first when it
 * is not already running. onCreateView builds its own layout around the ad view instead of
 * inflating the shared effect layout. isLocked always reports true, so runOnActiveFragment takes
 * the locked path for this page.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdsFragment extends MainFragment {

	View layout;


	public void configure() {
		// overlayShown is set for this instance. adsRequested is static, so every MainFragment
		// sees it, and it is set only when this call is the one that starts flashing.
		overlayShown = true;
		if ( !mainActivity.isFlashing()){
			adsRequested = true;
			this.mainActivity.startFlashing();
		}

		this.colors = new int[]{
				Color.rgb(127, 248, 164),
				Color.rgb(255, 255, 131),
				Color.rgb(132, 208, 245),
				Color.rgb(250, 128, 197),
				Color.rgb(206, 133, 246),
				Color.rgb(255, 180, 136),

		};

		this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
		this.blinkPattern = new int[]{1,0,1,0,1,0};
		// Speed is always overwritten here, so unlike the other pages a frequency saved by
		// runOnInactiveFragment is not reused.
		this.speed = 142.0d;
		this.title = getString(R.string.recomended_ads);
		this.mainActivity.setSampleCount(colors.length);
		this.mainActivity.setColors(colors);
		this.mainActivity.setIntervals(weights);
		this.mainActivity.setFlashes(blinkPattern);
		this.mainActivity.setFrequency(speed);
	}

	@Override
	public Boolean isLocked() {
		return true;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("AdsFragment","onCreateView");
        NativeExpressAdView adView = new NativeExpressAdView(getContext());

        // The ad is 70% of the screen height and fills the width; for example, a height of 1920
        // gives 1344 pixels.
        int height = (int) (MainActivity.screen.getHeight() * 0.7);

        adView.setAdSize(new AdSize( AdSize.FULL_WIDTH, height ));
        adView.setAdUnitId(getString(R.string.native_ad_unit_id));


        adView.loadAd(new AdRequest.Builder().addTestDevice(
                getString(R.string.test_device)).build());

        LinearLayout linearLayout = new LinearLayout(getActivity());

        // The dimension is truncated to int, then scaled and truncated again: 48.7 becomes 48,
        // then 57.6, then 57 pixels of bottom padding.
        int bottomMargin = (int)(1.2*(int)getResources().getDimension(R.dimen.margin_bottom));

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, 0, 0, bottomMargin);
        linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        linearLayout.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout = linearLayout;
        return layout;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("AdsFragment","onCreateView");
    }
}
