// Stand-in for the ad service's listener: empty callbacks for the callers to override.
package com.google.android.gms.ads;

public class AdListener {
    /** The ad was closed. */
    public void a() {
    }

    /** An ad was loaded. */
    public void b() {
    }
}
