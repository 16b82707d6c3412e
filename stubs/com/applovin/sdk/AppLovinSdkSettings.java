// Stand-in for the AppLovin SDK: only what AppLovinAdapter calls; no ads are fetched.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    public boolean muted, verboseLogging;
    public List<String> testDeviceAdvertisingIds = new ArrayList<>();

    public boolean isMuted() { return muted; }

    public void setMuted(boolean v) { muted = v; }

    public void setVerboseLogging(boolean v) { verboseLogging = v; }

    public void setTestDeviceAdvertisingIds(List<String> ids) { testDeviceAdvertisingIds = new ArrayList<>(ids); }
}
