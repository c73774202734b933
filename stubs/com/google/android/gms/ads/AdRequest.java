/*
 * Stand-in for the Google Mobile Ads request (ad services are not rebuilt here): it carries
 * nothing, and the InterstitialAd stand-in never fills it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
