// Stand-in for the AppAche ads SDK, which no registry serves: the callbacks the app implements.
package com.appache.appacheads;

public interface AppAcheAdsListener {

    void onAdLoaded();

    void onFailed();

    void onAdClosed();
}
