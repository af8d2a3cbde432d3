/*
 * RGB page: plain red, green and blue, with only green marked in the pattern and a fast default
 * speed of 58. Unlike the other pages, configure looks up the image view itself and sets the
 * picture directly. The image is therefore in place even before ImageLoadTask's applyResource sets
 * the same drawable again.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;
import android.widget.ImageView;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class RgbFragment extends MainFragment {

	

    public void configure() {
        this.colors = new int[]{
                Color.RED,
                Color.GREEN,
                Color.BLUE
        };
        this.weights = new double[]{1.0d,1.0d,1.0d};
        this.blinkPattern = new int[]{0,1,0};
        if(this.speed == 0.0d) {
            this.speed = 58.0d;
        }

        this.title = getString(R.string.rgb);
        // This needs getView() to be non-null, which holds when configure is called through
        // runOnActiveFragment after the view is created.
        imageView = (ImageView)getView().findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.rgb);
        if (imageView != null) {

            // The side is 1.2/2.2 of the screen width; for example, 1080 gives 589 pixels.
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
		return R.drawable.rgb;
	}

}
