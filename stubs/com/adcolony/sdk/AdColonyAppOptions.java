// Stand-in for the AdColony SDK: only what AdColonyAdapter calls; no ads are fetched.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR", CCPA = "CCPA";
    public boolean testMode, keepScreenOn, multiWindow;
    public String originStore;
    public final Map<String, Boolean> privacyRequired = new HashMap<>();
    public final Map<String, String> privacyConsent = new HashMap<>();

    /**
     * These setters return nothing in this stub, while AdColony's return the options for chaining.
     */
    public void setTestModeEnabled(boolean b) { testMode = b; }
    public void setKeepScreenOn(boolean b) { keepScreenOn = b; }
    public void setMultiWindowEnabled(boolean b) { multiWindow = b; }
    public void setOriginStore(String s) { originStore = s; }
    public void setPrivacyFrameworkRequired(String f, boolean b) { privacyRequired.put(f, b); }
    public void setPrivacyConsentString(String f, String s) { privacyConsent.put(f, s); }
}
