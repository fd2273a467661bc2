// Stand-in for the Google Mobile Ads RewardedAd (com.google.android.gms.ads.rewarded); no ad service is reached.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded ad that always loads and, when shown, grants its reward at once. Each instance is
 * shown once: after show() it is no longer loaded.
 */
public class RewardedAd {
    private boolean mLoaded;

    /** Without an ad service, the context and the ad unit id are not needed. */
    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Becomes loaded on a later main-thread turn and then tells the callback. */
    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    /**
     * Opens, rewards and closes in one go. The ad stops being loaded before onRewardedAdClosed,
     * so a callback that loads the next ad there does so.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem());
        mLoaded = false;
        callback.onRewardedAdClosed();
    }
}
