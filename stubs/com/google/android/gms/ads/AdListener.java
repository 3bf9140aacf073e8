// Stand-in for the ad service's listener: empty callbacks for the callers to override.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
