/*
 * Crazy page: the same alternating colour-and-black palette as the Christmas page, at a faster
 * default speed of 111, with an image that both plays frames and spins. applyResource sets the
 * frame drawable from getDrawableRes as the background and keeps it as frameAnimation. It also
 * loads an endlessly repeating rotation; startAnimation later starts both and stopAnimation stops
 * them.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class CrazyFragment extends MainFragment {




	public void configure() {
		this.colors = new int[]{
				Color.rgb(255,0,0),Color.BLACK,
				Color.rgb(127,255,0),Color.BLACK,
				Color.rgb(255,255,0),Color.BLACK,
				Color.rgb(0,0,255),Color.BLACK,
				Color.rgb(255,127,0),Color.BLACK,
				Color.rgb(190,0,191),Color.BLACK,
		};
		this.weights = new double[]{1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d,1.0d};
		this.blinkPattern = new int[]{1,0,1,0,1,0,1,0,1,0,1,0};
		if(this.speed == 0.0d) {
			this.speed = 111.0d;
		}
		this.title = getString(R.string.crazy);
		if (imageView != null) {
			// The side is the screen width divided by 2.2; for example, 1080 gives 490 pixels.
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
	public int getDrawableRes() {
		return R.drawable.anim_frame_guy;
	}


	@Override
	public void applyResource(int resource) {
		imageView.setBackgroundResource(resource);
		imageView.getLayoutParams().width = (int) (MainActivity.screen.getWidth() / 2.2);
		imageView.getLayoutParams().height = (int) (MainActivity.screen.getWidth() / 2.2);

		frameAnimation = (AnimationDrawable) imageView.getBackground();
		rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		// The INFINITE repeat keeps the spin going until stopAnimation cancels it.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
	}

}
