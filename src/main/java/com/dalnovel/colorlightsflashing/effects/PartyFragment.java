/*
 * Party page: six colours, each followed by black, a default speed of 200, and a ball image that
 * spins. applyResource sets the drawable from getDrawableRes as the background and loads an
 * endlessly repeating rotation. startAnimation applies the rotation to the image view and
 * stopAnimation cancels it; no frameAnimation is set, so only the rotation runs.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class PartyFragment extends MainFragment {

	

    public void configure() {
        // The same cyan appears twice, so the lit steps are red, green, cyan, blue, cyan and
        // purple.
        this.colors = new int[]{
                Color.rgb(255,0,0),Color.BLACK,
                Color.rgb(127,255,0),Color.BLACK,
                Color.rgb(0,246,255),Color.BLACK,
                Color.BLUE,Color.BLACK,
                Color.rgb(0,246,255),Color.BLACK,
                Color.rgb(190,0,191),Color.BLACK,
        };
        this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
        // Twelve entries, lined up with the twelve colours.
        this.blinkPattern = new int[]{1,0,1,0,1,0,1,0,1,0,1,0};
        if(this.speed == 0.0d) {
            this.speed = 200.0d;
        }
        this.title = getString(R.string.party);
        if (imageView != null) {
            // The side is the screen width divided by 2.2; for example, 720 gives 327 pixels.
            imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() / 2.2);
            imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() / 2.2);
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
        this.imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() / 2.2);
        this.imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() / 2.2);

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ball;
    }

	

}
