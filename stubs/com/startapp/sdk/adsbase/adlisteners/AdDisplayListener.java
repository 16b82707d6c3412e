// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdDisplayListener {
    void adDisplayed(Ad ad);
    void adHidden(Ad ad);
    void adClicked(Ad ad);
    void adNotDisplayed(Ad ad);
}
