// Stand-in for the ad service's full-screen ad (the real ad library is not served here).
// It serves no ad: every load reports a failure and nothing is ever loaded to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the id; the real class loads with it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null)
            listener.onAdFailedToLoad(new LoadAdError("no ad service"));
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
