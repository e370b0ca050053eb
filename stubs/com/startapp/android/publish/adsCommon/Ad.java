// Stand-in for the StartApp ad SDK, which is not served by any registry: no ad service is
// reached and no ad is ever shown.
package com.startapp.android.publish.adsCommon;

/**
 * An ad, as the display listener is told of it. The stand-in never has one to show.
 */
public class Ad {
}
