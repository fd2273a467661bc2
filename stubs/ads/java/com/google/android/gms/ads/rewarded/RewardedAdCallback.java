// Stand-in for the Google Mobile Ads RewardedAdCallback (com.google.android.gms.ads.rewarded); no ad service is reached.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

/**
 * Told what happens while a rewarded ad is shown.
 */
public abstract class RewardedAdCallback {
    public abstract void onRewardedAdOpened();

    public abstract void onUserEarnedReward(RewardItem reward);

    public abstract void onRewardedAdClosed();

    public abstract void onRewardedAdFailedToShow(AdError adError);
}
