/*
 * Stand-in for the Google Mobile Ads interstitial (ad services are not rebuilt here): it never
 * fills. isLoaded() is always false, and the listener hears that each load failed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    /** A load that no listener has heard of yet. */
    private boolean loadUnanswered;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loadUnanswered = true;
        answer();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
        answer();
    }

    private void answer() {
        if (loadUnanswered && listener != null) {
            loadUnanswered = false;
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
