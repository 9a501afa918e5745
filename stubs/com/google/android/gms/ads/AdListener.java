// Stand-in for the Google Mobile Ads SDK, which no registry serves: no ad network is here, so no ad ever
// loads and these callbacks are never called by the stand-ins.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
