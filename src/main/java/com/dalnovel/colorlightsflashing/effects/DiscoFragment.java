/*
 * Disco page: six colours with every other one marked in the pattern, a default speed of 142, and
 * an animated image. applyResource ignores its argument and always sets the same frame drawable
 * that getDrawableRes returns. It stores that drawable as frameAnimation so startAnimation and
 * stopAnimation can drive it.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class DiscoFragment extends MainFragment {

	

    public void configure() {
        
    	
    	
        this.colors = new int[]{
                Color.rgb(255,0,0),
                Color.rgb(127,255,0),
                Color.rgb(255,255,0),
                Color.rgb(0, 0,255),
                Color.rgb(255 ,127,0),
                Color.rgb(190,0,191)
        };
        this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
        // The 1,0 pattern alternates by index, and its length equals the six colours passed as the
        // sample count.
        this.blinkPattern = new int[]{1,0,1,0,1,0};
        if(this.speed == 0.0d) {
            this.speed =142.0d;
        }
        this.title = getString(R.string.disco);
        if (imageView != null) {
            // The side is the screen width divided by 2.2; for example, 1080 gives 490 pixels.
            // applyResource later applies the same size.
            imageView.getLayoutParams().width = (int) (MainActivity.screen.getWidth() / 2.2);
            imageView.getLayoutParams().height = (int) (MainActivity.screen.getWidth() / 2.2);
        }
        mainActivity.setSampleCount(colors.length);
        mainActivity.setColors(colors);
        mainActivity.setIntervals(weights);
        mainActivity.setFlashes(blinkPattern);
        mainActivity.setFrequency(speed);
    }

    @Override
    public void applyResource(int resource) {
        this.imageView.setBackgroundResource(R.drawable.anim_frame_ball);

        this.imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() / 2.2);
        this.imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() / 2.2);
        // The background must be an AnimationDrawable for this cast; if it fails, ImageLoadTask
        // catches the exception and logs it.
        frameAnimation = (AnimationDrawable) imageView.getBackground();
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.anim_frame_ball;
    }

}
