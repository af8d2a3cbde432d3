/*
 * Sets up the sunrise effect: six colors run from black through dark red, orange, yellow and light
 * cyan to white, with equal intervals and flash flags that alternate starting at 0. configure
 * pushes these to the main activity with the speed, which defaults to 90. It resizes the image
 * only if one is already set, and applyResource swaps the drawable at the same size.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class SunriseEffect extends MainFragment {

    @Override
    public void configure() {
        colors = new int[]{Color.BLACK, Color.rgb(127, 0, 0), Color.rgb(255, 127, 0), Color.YELLOW,
                Color.rgb(86, 255, 255), Color.rgb(255, 255, 255),
        };
        weights = new double[]{1., 1., 1., 1., 1., 1.,};
        blinkPattern = new int[]{0, 1, 0, 1, 0, 1};
        // Only a speed of 0 is replaced, so a speed chosen earlier survives a new configure call.
        if (speed == 0)
            speed = 90;
        title = getString(R.string.sunrise);
        //setup imageView
        if (imageView != null) {
            // Each side is 1.2/2.2 of the screen size, so a size of 1080 gives 589.
            imageView.getLayoutParams().width = (int) (MainActivity.screenInfo.getScreenSize() * 1.2 / 2.2);
            imageView.getLayoutParams().height = (int) (MainActivity.screenInfo.getScreenSize() * 1.2 / 2.2);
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
        imageView.getLayoutParams().width = (int) (MainActivity.screenInfo.getScreenSize() * 1.2 / 2.2);
        imageView.getLayoutParams().height = (int) (MainActivity.screenInfo.getScreenSize() * 1.2 / 2.2);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.sunrise;
    }
}
