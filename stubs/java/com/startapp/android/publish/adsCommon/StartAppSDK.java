/*
 * Stand-in for the StartApp ad SDK, which no registry here serves: init accepts the app's call
 * and shows no ads.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
