// Stand-in for the AppAche ads SDK, which no registry serves: an ad shown as a dialog. No ad network is here,
// so no ad ever loads and isLoaded() answers false.
package com.appache.appacheads;

import android.content.Context;
import android.support.v4.app.DialogFragment;

public class AdsDialog extends DialogFragment {

    public void setListener(AppAcheAdsListener listener) {
    }

    public void LoadAd(String adId, Context context) {
    }

    public boolean isLoaded() {
        return false;
    }
}
