// Stand-in for the StartApp ad SDK, which is not served by any registry: no ad service is
// reached and no ad is ever shown.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

/**
 * What happened to an ad that was asked to show.
 */
public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adNotDisplayed(Ad ad);

    void adClicked(Ad ad);
}
