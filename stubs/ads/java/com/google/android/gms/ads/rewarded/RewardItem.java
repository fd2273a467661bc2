// Stand-in for the Google Mobile Ads RewardItem (com.google.android.gms.ads.rewarded); no ad service is reached.
package com.google.android.gms.ads.rewarded;

/**
 * The reward handed to onUserEarnedReward once a rewarded ad has been watched.
 */
public class RewardItem {
}
