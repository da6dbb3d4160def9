// Stand-in for the AppBrain ad SDK, which is not rebuilt here: it shows no ad.
package com.appbrain;

import android.app.Activity;

public class AppBrain {

    public static Ads getAds() {
        return new Ads();
    }

    public static class Ads {
        /**
         * Shows no interstitial and says so.
         */
        public boolean maybeShowInterstitial(Activity activity) {
            // Always false here, whereas the AppBrain SDK returns true when it shows an
            // interstitial.
            return false;
        }
    }
}
