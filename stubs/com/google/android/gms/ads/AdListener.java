// Stand-in for the ad service's listener (the ad service is not rebuilt here): onAdLoaded() is
// called when an interstitial ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
