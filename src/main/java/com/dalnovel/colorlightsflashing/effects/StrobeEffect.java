/*
 * Sets up the strobe effect: a white flash and a black gap with relative intervals 0.1 and 1 and
 * flash flags 1 and 0. configure pushes these to the main activity together with the speed, which
 * defaults to 52, and shows the strobe image sized relative to the screen. applyResource swaps in
 * another drawable at that same size.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;
import android.widget.ImageView;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class StrobeEffect extends MainFragment {
    @Override
    public void configure() {
        colors = new int[]{Color.WHITE, Color.BLACK};
        weights = new double[]{0.1, 1.};
        blinkPattern = new int[]{1, 0};
        // A speed set earlier is kept; only 0 is replaced by the default.
        if (speed == 0)
            speed = 52;
        title = getString(R.string.strobe);
        imageView = (ImageView) getView().findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.strobe2);
        if (imageView != null) {
            // Each side is the screen size times 1.3/2.2, so a size of 1080 gives 638.
            imageView.getLayoutParams().width = (int) (MainActivity.screenInfo.getScreenSize() * 1.3 / 2.2);
            imageView.getLayoutParams().height = (int) (MainActivity.screenInfo.getScreenSize() * 1.3 / 2.2);
        }
        mainActivity.setSampleCount(colors.length);
        mainActivity.setColors(colors);
        mainActivity.setIntervals(weights);
        mainActivity.setFlashes(blinkPattern);
        mainActivity.setFrequency(speed);
    }

    @Override
    public void applyResource(int drawableId) {
        imageView.setImageResource(drawableId);
        imageView.getLayoutParams().width = (int) (MainActivity.screenInfo.getScreenSize() * 1.3 / 2.2);
        imageView.getLayoutParams().height = (int) (MainActivity.screenInfo.getScreenSize() * 1.3 / 2.2);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.strobe2;
    }
}
