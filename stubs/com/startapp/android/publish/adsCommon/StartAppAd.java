// Stand-in for the StartApp ad SDK, which is not served by any registry: no ad service is
// reached and no ad is ever shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * An interstitial ad that is never shown: showAd answers adNotDisplayed at once, so the caller
 * goes on to its screen. The lifecycle calls do nothing.
 */
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(null);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }
}
