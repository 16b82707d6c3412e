// Stand-in for the AppLovin SDK: only what AppLovinAdapter calls; no ads are fetched.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static Boolean hasUserConsent, doNotSell, isAgeRestrictedUser;

    public static void setHasUserConsent(boolean v, Context c) { hasUserConsent = v; }

    public static void setDoNotSell(boolean v, Context c) { doNotSell = v; }

    public static void setIsAgeRestrictedUser(boolean v, Context c) { isAgeRestrictedUser = v; }
}
