// Stand-in for the ad service's InterstitialAd, which cannot be had here. It never loads an ad by
// itself, so isLoaded() answers false and the app runs every action at once. Only a test's own call
// to markLoaded(), after the app's loadAd(), makes it loaded; show() then closes it at once and tells
// the listener, as if the user had closed the ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;
    private boolean requested;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Only records the request, whereas the real class fetches an ad and calls onAdLoaded once it
     * arrives.
     */
    public void loadAd(AdRequest request) {
        requested = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** For tests only: stands for the ad that the app's request brought, if it made one. */
    public void markLoaded() {
        loaded = requested;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
