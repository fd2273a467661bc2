// Stand-in for the Google Mobile Ads RewardedAdLoadCallback (com.google.android.gms.ads.rewarded); no ad service is reached.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * Told on the main thread how loading a rewarded ad ended.
 */
public abstract class RewardedAdLoadCallback {
    public abstract void onRewardedAdLoaded();

    public abstract void onRewardedAdFailedToLoad(LoadAdError adError);
}
