// Stand-in for the AppLovin SDK: only what AppLovinAdapter calls; no ads are fetched.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static Dialog create(AppLovinSdk sdk, Context context) { return new Dialog(sdk); }

    public static class Dialog {
        public final AppLovinSdk sdk;
        public AppLovinAdClickListener clickListener;
        public AppLovinAdDisplayListener displayListener;
        public AppLovinAd shownAd;

        Dialog(AppLovinSdk sdk) { this.sdk = sdk; }

        public void setAdClickListener(AppLovinAdClickListener l) { clickListener = l; }

        public void setAdDisplayListener(AppLovinAdDisplayListener l) { displayListener = l; }

        /**
         * Reports displayed, then hidden, without showing anything, unlike AppLovin, which shows
         * the ad full screen.
         */
        public void showAndRender(AppLovinAd ad) {
            shownAd = ad;
            Handler h = new Handler(Looper.getMainLooper());
            h.post(() -> { if (displayListener != null) displayListener.adDisplayed(ad); });
            h.post(() -> { if (displayListener != null) displayListener.adHidden(ad); });
        }
    }
}
