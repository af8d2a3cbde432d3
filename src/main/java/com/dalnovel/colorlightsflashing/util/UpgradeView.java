/*
 * Inflates a billing panel with an upgrade button and a second "trial" button, both wired to
 * MainActivity. The layout-inflation constructor does all the setup. The MainActivity constructor
 * only stores the activity and inflates nothing.
 */
package com.dalnovel.colorlightsflashing.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class UpgradeView extends LinearLayout {
    MainActivity activity = null;
    LinearLayout billingView = null;
    Context context = null;

    public UpgradeView(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public UpgradeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The cast runs outside the try, so inflating this view in any context that is not a
        // MainActivity throws ClassCastException.
        this.activity = (MainActivity) context;

        try {
            this.context = context;

            // Inflated with attachToRoot true, so the panel's views become children of this view
            // and findViewById below finds them.
            this.billingView = (LinearLayout) ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.view_billing, this, true);

            TextView upgradeText = (TextView) findViewById(R.id.tv_upgrade);
            TextView trialText = (TextView) findViewById(R.id.tv_trial);

            upgradeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts a purchase of the activity's premium SKU through its billing
                    // processor.
                    UpgradeView.this.activity
                            .getBillingProcessor()
                            .purchase(UpgradeView.this.activity,
                                    UpgradeView.this.activity.getPremiumSku());
                }
            });
            String freeText = this.activity.getResources().getString(
                    R.string.free);
            String installText = this.activity.getResources().getString(
                    R.string.install);
            // An empty force-app package gives the "free" label, which shows a rewarded ad. Any
            // other value gives the "install" label, which opens that app.
            if (UpgradeView.this.activity.getForceAppPkg().equals("")) {
                trialText.setText(freeText);
                trialText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UpgradeView.this.activity.showRewardedAd();
                    }
                });
            } else {
                trialText.setText(installText);
                trialText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UpgradeView.this.activity.forceOpenApp();
                    }
                });
            }
            // Only ever makes the trial text visible, so when shouldShowAd is false the text keeps
            // the visibility set in the layout.
            if (this.activity.shouldShowAd()) {
                trialText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A failure stops setup partway, so any listeners after the failing step stay unset.
            e.printStackTrace();
        }
    }
}
