// Stand-in for the Google Mobile Ads LoadAdError (com.google.android.gms.ads); no ad service is reached.
package com.google.android.gms.ads;

/**
 * A failure to load an ad. The stand-in never fails, so it never makes one.
 */
public class LoadAdError extends AdError {
}
