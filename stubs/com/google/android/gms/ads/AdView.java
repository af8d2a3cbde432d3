// Stand-in for Google Mobile Ads' AdView: a plain view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the request; no ad is fetched or shown. */
    public void loadAd(AdRequest request) {
        // Nothing is checked here; the real AdView throws IllegalStateException when the ad size
        // or unit id is unset.
        this.request = request;
    }

    /** Nothing is loading, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    /** Drops the kept request. */
    public void destroy() {
        request = null;
    }
}
