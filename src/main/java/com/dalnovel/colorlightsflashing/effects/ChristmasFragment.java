/*
 * Christmas page: six colours, each followed by black, so every lit step is separated by a dark
 * one, with a frame animation in place of a still image. getDrawableRes is not overridden and
 * stays -1, so ImageLoadTask calls setupAnimation. setupAnimation loads the animation-list
 * background and stores it for startAnimation.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class ChristmasFragment extends MainFragment {

    
    public void configure() {
        this.colors = new int[]{
                Color.rgb(255,0,0),Color.BLACK,
                Color.rgb(127,255,0),Color.BLACK,
                Color.rgb(255,255,0),Color.BLACK,
                Color.rgb(0,0,255),Color.BLACK,
                Color.rgb(255,127,0),Color.BLACK,
                Color.rgb(190,0,191),Color.BLACK,
        };
        // There are twelve entries, one per colour, matching the colors.length that is sent as the
        // sample count.
        this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
        this.blinkPattern = new int[]{1,0,1,0,1,0,1,0,1,0,1,0};
        if(this.speed == 0.0d) {
            this.speed = 142.0d;
        }
        this.title = getString(R.string.christmas);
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
    public void setupAnimation() {
        imageView.setBackgroundResource(R.drawable.anim_frame_christmas);
        imageView.getLayoutParams().width = (int)(MainActivity.screen.getWidth() * 1.5 / 2.2);
        imageView.getLayoutParams().height = (int)(MainActivity.screen.getWidth() * 1.5 / 2.2);

        // The cast needs the background to be an AnimationDrawable; if it fails, ImageLoadTask
        // catches the exception and logs it.
        frameAnimation = (AnimationDrawable) imageView.getBackground();
    }

}
