// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public final Map<Class<?>, Bundle> extras;
    public final Location location;

    AdRequest(Builder b) { extras = new HashMap<>(b.extras); location = b.location; }

    public static class Builder {
        final Map<Class<?>, Bundle> extras = new HashMap<>();
        Location location;

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle b) { extras.put(adapter, b); return this; }
        public Builder setLocation(Location l) { location = l; return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}
