/*
 * Builds a titleless upgrade dialog on top of MainActivity with two tappable texts. One text
 * starts a purchase of the activity's premium SKU through its billing processor. The other either
 * opens a rewarded ad or hands off to another app, chosen by whether the activity reports a forced
 * package. Views are looked up in onCreate, so the public text fields stay null until the dialog
 * is first shown.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class BillingDialog extends Dialog {
	
	MainActivity activity;
	  public TextView upgradeText;
	  public TextView trialText;
	
	public BillingDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request has to come before setContentView, because Android rejects window
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_billing);
		try {
	      ( (LinearLayout) findViewById(R.id.mainview)).setBackgroundResource(R.drawable.dialog_shape);
	      this.upgradeText = ((TextView)findViewById(R.id.tv_upgrade));
	      this.trialText = ((TextView)findViewById(R.id.tv_trial));
	      this.upgradeText.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View param1View)
	        {
	          activity.getBillingProcessor().purchase(activity, activity.getPremiumSku());
	        }
	      });

	      String freeText = activity.getResources().getString(R.string.free);
			String installText = activity.getResources().getString(R.string.install);
			// An empty forced-package string selects the free, rewarded-ad path; any other value
			// switches both the label and the action to the install path.
			if (activity.getForceAppPkg().equals("")) {
				this.trialText.setText(freeText);

				this.trialText.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View param1View)
					{
						activity.showRewardedAd();
					}
				});
			} else {
				this.trialText.setText(installText);

				this.trialText.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View param1View)
					{
						activity.forceOpenApp();
					}
				});
			}

			// This only ever makes the text visible; when shouldShowAd is false, the text keeps
			// whatever visibility the layout gives it.
			if (activity.shouldShowAd()) {
				trialText.setVisibility(View.VISIBLE);
			}
	    } catch (Exception e){
	      // A failed lookup or cast is printed and leaves the dialog partly wired instead of
	      // crashing onCreate.
	      e.printStackTrace();
	    }
	}
	
	@Override
	public void show() {
		// Showing a dialog over a finishing activity can fail, so it is skipped, and any exception
		// from super.show() is dropped.
		if(!activity.isFinishing()){			
			try {				
				super.show();
			} catch (Exception e) {
			}
		}
	}
}
