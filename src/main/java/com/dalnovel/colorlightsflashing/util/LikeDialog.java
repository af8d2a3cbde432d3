/*
 * Shows a titleless yes/no dialog whose message and yes action depend on
 * activity.getSuperForcePkg(). When that package is empty, it asks the user to share, and after
 * sharing it records the time and marks premium as pending on the activity. Otherwise it offers to
 * open the other app. In both cases the no button reads Cancel and only dismisses. Buttons are
 * bound in onCreate, so the public fields are null before the first show.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class LikeDialog extends Dialog{
	
	MainActivity activity;
	public Button yesButton;
	public Button noButton;
	
	public LikeDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_like);
        
        TextView messageText = (TextView) findViewById(R.id.tvMessageDialog);
        
        yesButton = (Button) findViewById(R.id.btn_yes);
    	noButton = (Button) findViewById(R.id.btn_no);

		final String sharePremiumText = activity.getString(R.string.share_premium);
		final String forcePremiumText = activity.getString(R.string.force_premium);
		// The value is compared with "" below, so it must not be null, or onCreate throws a
		// NullPointerException.
		final String forcePackage = activity.getSuperForcePkg();

		if (forcePackage.equals("")) { // Active usual share messages
			messageText.setText(sharePremiumText);

			yesButton.setText(activity.getString(R.string.share));
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.shareToApps(activity);
					// Stores the share moment in epoch milliseconds and sets the pending-premium
					// flag. MusicDialog and SettingsDialog read that flag to unlock their premium
					// items.
					activity.setLastTime(System.currentTimeMillis());
					activity.setPendingPremium(true);
					dismiss();
				}
			});

			noButton.setText(activity.getString(R.string.cancel));
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else { // Else, show message of Redirect to Install App
			messageText.setText(forcePremiumText);

			yesButton.setText(activity.getString(R.string.installNow));
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This path hands off to the activity and closes without touching the
					// pending-premium flag.
					activity.forceOpenSuperApp();
					dismiss();
				}
			});

			noButton.setText(activity.getString(R.string.cancel));
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	@Override
	public void show() {
		// Uses the same guard as the other dialogs: nothing is shown over a finishing activity,
		// and show failures are swallowed.
		if(!activity.isFinishing()){			
			try {				
				super.show();
			} catch (Exception e) {
			}
		}
	}
}
