// Stand-in for the Unity Ads SDK, which no registry serves. Its rewarded video unlocks paid modes, and no
// ad network is here: no video is ever ready, and nothing in the app can make one ready.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    private static boolean initialized;
    private static boolean ready;

    /** The app passes no listener. */
    public static void initialize(Activity activity, String gameId, Object listener) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
    }
}
