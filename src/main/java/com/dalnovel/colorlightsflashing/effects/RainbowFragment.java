/*
 * Rainbow page: six rainbow colours with alternate ones marked, a default speed of 125, and a
 * still rainbow image. configure resizes the image if it is present and pushes the arrays to
 * MainActivity. applyResource runs after ImageLoadTask resolves getDrawableRes, and sets the image
 * content at the same size.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class RainbowFragment extends MainFragment {

	

    public void configure() {
        this.colors = new int[]{Color.RED,Color.rgb(255,127,0),Color.YELLOW,Color.rgb(127,255,0),Color.BLUE,Color.rgb(191,0,191)};
        this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
        this.blinkPattern = new int[]{0,1,0,1,0,1};
        // A frequency saved by runOnInactiveFragment is kept; 125 applies only while speed is
        // still 0.
        if(this.speed == 0.0d) {
            this.speed = 125.0d;
        }
        this.title = getString(R.string.rainbow);
        if (imageView != null) {
        	
            // The side is 1.3/2.2 of the screen width; for example, 720 gives (int) 425.45 = 425
            // pixels.
            imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.3 / 2.2);
            imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.3 / 2.2);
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
    
        this.imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.3 / 2.2);
        this.imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.3 / 2.2);
    }
    
    @Override
    public int getDrawableRes() {
		return R.drawable.rainbow;
	}
   
}
