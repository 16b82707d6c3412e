// Stand-in for the AdColony SDK: only what AdColonyAdapter calls; no ads are fetched.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    final String zoneId;
    public final AdColonyAdSize size;
    public boolean destroyed;

    public AdColonyAdView(Context c, String zone, AdColonyAdSize s) {
        super(c);
        zoneId = zone; size = s;
        float d = c.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (s.width * d), (int) (s.height * d)));
    }

    public String getZoneId() { return zoneId; }
    public void destroy() { destroyed = true; }
}
