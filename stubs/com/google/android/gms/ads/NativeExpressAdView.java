// Stand-in for Google Mobile Ads' NativeExpressAdView: a plain view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdRequest request;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /** Keeps the size and reserves its height (when positive) as the view's minimum height. */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        if (adSize != null && adSize.getHeight() > 0) {
            setMinimumHeight(adSize.getHeight());
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Keeps the request; no ad is fetched or shown. */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
