// Stand-in for the Google Mobile Ads entry point (an ad service, not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
