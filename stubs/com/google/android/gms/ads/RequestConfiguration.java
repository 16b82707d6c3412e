// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Both tags start at -1, and build and setTestDeviceIds each copy the id list they are given.
 */
public class RequestConfiguration {
    public final int tagForChildDirectedTreatment, tagForUnderAgeOfConsent;
    public final List<String> testDeviceIds;

    RequestConfiguration(Builder b) {
        tagForChildDirectedTreatment = b.child;
        tagForUnderAgeOfConsent = b.underAge;
        testDeviceIds = new ArrayList<>(b.ids);
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent).setTestDeviceIds(testDeviceIds);
    }

    public static class Builder {
        int child = -1, underAge = -1;
        List<String> ids = new ArrayList<>();

        public Builder setTagForChildDirectedTreatment(int t) { child = t; return this; }
        public Builder setTagForUnderAgeOfConsent(int t) { underAge = t; return this; }
        public Builder setTestDeviceIds(List<String> l) { ids = new ArrayList<>(l); return this; }
        public RequestConfiguration build() { return new RequestConfiguration(this); }
    }
}
