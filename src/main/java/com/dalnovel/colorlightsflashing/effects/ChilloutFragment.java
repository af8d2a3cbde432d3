/*
 * Chillout page: a calm palette of six blues and purples with a still image. configure sets the
 * arrays, keeps any saved speed or defaults it to 200, and sizes the image. applyResource gets the
 * drawable id that MainFragment's ImageLoadTask resolves from getDrawableRes, sets it as the image
 * content and applies the same size.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class ChilloutFragment extends MainFragment {

	

    public void configure() {

        this.colors = new int[]{
                Color.rgb(0, 127, 255),
                Color.rgb(0, 95, 191),
                Color.rgb(0, 63, 127),
                Color.rgb(127, 0, 255),
                Color.rgb(95, 0, 191),
                Color.rgb(63, 0, 127)
        };
        this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
        this.blinkPattern = new int[]{0,1,0,1,0,1};
        // Speed is 0 only until runOnInactiveFragment saves the activity's frequency, so a value
        // picked earlier survives.
        if(this.speed == 0.0d) {
            this.speed = 200.0d;
        }

        this.title = getString(R.string.chillout);
        if (imageView != null) {

            // The image is a square with a side of 1.2/2.2 of the screen width; for example, 1080
            // gives 589 pixels.
            imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.2 / 2.2);
            imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.2 / 2.2);
        }
        mainActivity.setSampleCount(colors.length);
        mainActivity.setColors(colors);
        mainActivity.setIntervals(weights);
        mainActivity.setFlashes(blinkPattern);
        mainActivity.setFrequency(speed);
    }

   
    
    @Override
    public void applyResource(int resource) {
    	this.imageView.setImageResource( resource);
     
        this.imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.2 / 2.2);
        this.imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.2 / 2.2);
    }
    
    @Override
    public int getDrawableRes() {
		return R.drawable.chillout;
	}
}
