// Stand-in for the Google Mobile Ads AdRequest (com.google.android.gms.ads); no ad service is reached.
package com.google.android.gms.ads;

/**
 * A request for an ad, made with {@code new AdRequest.Builder().build()}. It carries no
 * targeting.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
