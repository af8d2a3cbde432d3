/*
 * Base fragment for one light effect page, tying the page's visibility to MainActivity's flashing
 * settings. onActivityCreated grabs the activity and image view, loads the drawable in an
 * ImageLoadTask, and activates the page if it is already visible. setUserVisibleHint then switches
 * between runOnActiveFragment, which pushes colours, weights, pattern and speed to the activity,
 * and runOnInactiveFragment, which saves the frequency and stops the animations. Subclasses fill
 * in configure, getDrawableRes, applyResource, setupAnimation and isLocked. adsRequested is static
 * and shared by all pages.
 */
package com.dalnovel.colorlightsflashing.effects;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.util.UpgradeView;
import com.dalnovel.colorlightsshake.R;

public  class MainFragment extends Fragment implements AnimationController {

	MainActivity mainActivity;
	ImageView imageView;
	AnimationDrawable frameAnimation = null;
    Animation rotateAnimation = null;
    String title;
    String logTag = "MainFragment";
	/**
	 * A value of 0 means no speed has been chosen yet. Subclasses apply their default only then,
	 * and runOnInactiveFragment overwrites the field with the activity's frequency.
	 */
	double speed = 0.0d;


    int [] colors;
    double [] weights;
    int [] blinkPattern;

    boolean overlayShown = false;
	/**
	 * Because this field is static, one value is shared by every page instance.
	 */
	static  boolean  adsRequested = false;
	boolean  visibleToUser = false;

    public void configure(){

    }

    UpgradeView upgradeView;

    /**
     * This does nothing when the page has no upgrade view.
     */
    public void setUpgradeHidden(boolean hidden){
    	if (upgradeView != null){
    		if (hidden) {
				upgradeView.setVisibility(View.INVISIBLE);
			}else{
				upgradeView.setVisibility(View.VISIBLE);
			}
    	}
    }

    /**
     * Pages that override this to return true get onLockedFragment from runOnActiveFragment
     * instead of onUnlockedFragment.
     */
    public Boolean isLocked() {
    	return false;
    }

    /**
     * This is the default for pages without a drawable; ImageLoadTask still passes the value on to
     * applyResource.
     */
    public int getDrawableRes() {
		return -1;
	}

    public void applyResource(int resource) {

    }
    public void setupAnimation(){

    }

    @Override
    public void hideImage() {
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showImage() {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopAnimation() {
        if (frameAnimation != null) frameAnimation.stop();
        if (rotateAnimation != null) rotateAnimation.cancel();
    }

    @Override
    public void startAnimation() {

    	// The guard stops a page that is created or loaded while off screen from starting its
    	// animation.
    	if (visibleToUser) {
    		if (frameAnimation != null) frameAnimation.start();
    		if (rotateAnimation != null) imageView.startAnimation(rotateAnimation);
    	}
    }


    /**
     * The drawable id is resolved off the main thread and applied on the main thread in
     * onPostExecute. Any exception there, such as a failed AnimationDrawable cast, is logged and
     * swallowed.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Integer> {
        protected Integer doInBackground(Void... voids) {
            return getDrawableRes();
        }

        protected void onPostExecute(Integer res) {
            try {
                super.onPostExecute(res);
                // -1 means the fragment has no drawable and builds its animation itself
                if(res == -1){
                    setupAnimation();
                }
                applyResource(res);
                if (mainActivity.isFlashing()) startAnimation();
            } catch (Exception e) {
                Log.e(logTag, "Vital Error Found: ");
                e.printStackTrace();
            }
        }
    }

    
    public void runOnActiveFragment(){
		try {
            if (this.mainActivity == null) {
                Log.e(logTag, "c is null");
            } else {
                // These steps must run in order: configure sets the title and speed, so
                // syncSeekBar and the toast have to come after it.
                this.mainActivity.setPendingPremium(false);
                if (this.isLocked()) {
                    this.mainActivity.onLockedFragment();
                } else {
                    this.mainActivity.onUnlockedFragment();
                }

                this.mainActivity.logScreen(this.getClass().getSimpleName());
                this.configure();

                this.mainActivity.syncSeekBar();

                this.mainActivity.makeToast(this.title, Toast.LENGTH_SHORT).show();
                if (this.mainActivity.isFlashing()) this.startAnimation();
            }
        }catch (Exception e) {
                Log.e(logTag, "Vital Error Found: ");
                e.printStackTrace();
        }
	}

	public void runOnInactiveFragment(){
		try {
			if (this.mainActivity != null) {
				System.out.println(this.getClass().getSimpleName());
				// Saving the frequency lets the next configure keep it, because defaults apply
				// only at 0. For example, a page left at 80 comes back at 80, while a saved 0
				// restores the default.
				speed =this.mainActivity.getFrequency();
				this.stopAnimation();
			}
		}catch (Exception e) {
			Log.e(logTag, "Vital Error Found: ");
			e.printStackTrace();
		}
	}
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // Inflation errors are swallowed and null is returned, so onActivityCreated skips all
        // setup for this page.
        try {
            view = inflater.inflate(R.layout.fragment_main, container, false);
        } catch (Exception ex) {
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            Log.i(logTag,"onActivityCreated -> " + this.getClass().getSimpleName() );

            mainActivity = (MainActivity)getActivity();

            if (getView() != null) {
                imageView = (ImageView) getView().findViewById(R.id.imageView);
                if (imageView != null) new ImageLoadTask().execute();
                if (this.mainActivity.getDisplayMode() == 3 && imageView != null) {
                	imageView.setVisibility(View.INVISIBLE);
                }

                // This covers a hint that arrived before the view existed, when setUserVisibleHint
                // could not run the page yet.
                if (this.visibleToUser){
    				Log.i(logTag, "Run runOnActiveFragment() from user onCreate");
    				runOnActiveFragment();

                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Vital Error Found: ");
            e.printStackTrace();
        }
    }




	@Override
	public void setUserVisibleHint(boolean visible) {
        Log.i(logTag,"setUserVisibleHint -> " + this.getClass().getSimpleName() + " " + visible  );

		// The flag is set even when the page cannot run yet, so onActivityCreated can act on it
		// later.
		super.setUserVisibleHint(visible);
		if (visible) {
			this.visibleToUser = true;
		}else{
			this.visibleToUser = false;
		}
		if (this.mainActivity != null && this.getView() != null){
			if (visible) {
				Log.i(logTag, "Run runOnActiveFragment() from Sliding");
                runOnActiveFragment();
			}else{
				runOnInactiveFragment();
				this.visibleToUser = false;
			}
		}
	}



    }
