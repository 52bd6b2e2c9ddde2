// Stand-in for the AdMob SDK entry point, an ad service that is not rebuilt here: it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
