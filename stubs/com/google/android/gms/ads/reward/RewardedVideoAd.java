// Stand-in for Google Mobile Ads' RewardedVideoAd: the rewarded video service, which here never fills.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    /** Starts a load; the stand-in loads nothing. */
    void loadAd(String adUnitId, AdRequest request);

    /** Always false in the stand-in. */
    boolean isLoaded();

    /** Does nothing while no ad is loaded. */
    void show();
}
