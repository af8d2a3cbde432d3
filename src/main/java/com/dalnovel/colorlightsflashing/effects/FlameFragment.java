/*
 * Flame page: eight warm oranges and reds, several repeated at different positions, with a still
 * flame image. configure builds the palette from named locals, keeps a saved speed or uses 90, and
 * pushes everything to MainActivity. applyResource sets the image content and its size.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class FlameFragment extends MainFragment {

	

    public void configure() {
    	
        int darkOrange = Color.rgb(191,95,0);
        int orange = Color.rgb(255,127,0);
        int darkRed = Color.rgb(127,0,0);
        int lightOrange = Color.rgb(255, 170,86);
        // Order matters: the colours are sent in this sequence, and the weights and blinkPattern
        // below line up with these eight by index.
        this.colors = new int[]{darkOrange,orange,darkRed,lightOrange,darkRed,darkOrange,Color.rgb(191,0,0),lightOrange};
        this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
        this.blinkPattern = new int[]{0,1,0,1,0,1,0,1};
        if(this.speed == 0.0d) {
            this.speed = 90.0d;
        }
        this.title = getString(R.string.flame);
        if (imageView != null) {
            // The side is 1.5/2.2 of the screen width; for example, 1080 gives 736 pixels.
            imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.5 / 2.2);
            imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.5 / 2.2);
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
    
        this.imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.5 / 2.2);
        this.imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.5 / 2.2);
    }
    
    @Override
    public int getDrawableRes() {
		return R.drawable.flame;
	}




}
