// Stand-in for Google Mobile Ads' MobileAds: hands out a rewarded video service that never fills.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new EmptyRewardedVideoAd();
    }

    /** Remembers what was asked for, but never has an ad to show. */
    private static final class EmptyRewardedVideoAd implements RewardedVideoAd {
        private String adUnitId;
        private AdRequest request;

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            this.adUnitId = adUnitId;
            this.request = request;
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
            // Nothing is ever loaded, so there is nothing to show.
        }
    }
}
