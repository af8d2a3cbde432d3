/*
 * Hawaii page, locked unless isPremiumPending() or isAdFree() is true: it plays a frame animation,
 * and while locked it shows the upgrade view over the page. isLocked and configure test the same
 * pair of flags, so the locked path in runOnActiveFragment and the overlay stay in step.
 * applyResource sets the animation-list background from getDrawableRes and keeps it as
 * frameAnimation.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.util.UpgradeView;
import com.dalnovel.colorlightsshake.R;

public class HawaiiFragment extends MainFragment {


    public void configure() {
        // The colours are parsed from hex strings. parseColor throws on a malformed string, and
        // runOnActiveFragment catches and logs that exception.
        this.colors = new int[]{
                Color.parseColor("#00fff6"), Color.parseColor("#f6d000"), Color.parseColor("#4ec400"),Color.parseColor("#ff40cb"), Color.parseColor("#26ff9b"), Color.parseColor("#f2223a")
        };
        this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
        // The pattern repeats 0,0,1, so it marks only the third and sixth steps, paired with a
        // slow default speed of 500.
        this.blinkPattern = new int[]{0,0,1,0,0,1};
        if(this.speed == 0.0d) {
            this.speed = 500.0d;
        }
        this.title = getString(R.string.hawai);

        // This is the same condition isLocked uses. getView() must be non-null here, which holds
        // when this is called through runOnActiveFragment.
        if ( !mainActivity.isPremiumPending() && !mainActivity.isAdFree()   ) {
            overlayShown = true;
            // The view is stored in the base class field so setUpgradeHidden can toggle it later.
            upgradeView = (UpgradeView)this.getView().findViewById(R.id.my_view_billing);
            upgradeView.setBackgroundColor(getResources().getColor(R.color.semitransparent2));
            upgradeView.setVisibility(View.VISIBLE);
        }


        if (imageView != null) {

            // Width and height differ: at a screen width of 1080, the image is (int) 1143.5 = 1143
            // wide and (int) 883.6 = 883 high.
            imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.8 / 1.7);
            imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.8 / 2.2);
        }
        mainActivity.setSampleCount(colors.length);
        mainActivity.setColors(colors);
        mainActivity.setIntervals(weights);
        mainActivity.setFlashes(blinkPattern);
        mainActivity.setFrequency(speed);

    }




    @Override
    public void applyResource(int resource) {

        this.imageView.setBackgroundResource(resource);
        this.imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.8 / 1.7);
        this.imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.8 / 2.2);
        frameAnimation = (AnimationDrawable) imageView.getBackground();
    }

    @Override
    public Boolean isLocked() {
        if ( mainActivity.isPremiumPending() || mainActivity.isAdFree()   ) {
            return false;
        }
        return true;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.anim_frame_hula;
    }

}
