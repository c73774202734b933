/*
 * Stand-in for the Google Mobile Ads interstitial (ad services are not rebuilt here): it never
 * fills. isLoaded() is always false, and a listener set after loadAd hears that the load failed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean loadRequested;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loadRequested = true;
    }

    public void setAdListener(AdListener listener) {
        if (loadRequested && listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
