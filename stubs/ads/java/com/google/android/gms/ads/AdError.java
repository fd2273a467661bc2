// Stand-in for the Google Mobile Ads AdError (com.google.android.gms.ads); no ad service is reached.
package com.google.android.gms.ads;

/**
 * An ad failure, as passed to the failure callbacks. The stand-in never fails, so it never makes
 * one.
 */
public class AdError {
}
