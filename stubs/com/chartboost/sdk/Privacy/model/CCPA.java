// Stand-in for the Chartboost SDK: only what ChartboostAdapter calls; no ads are fetched.
package com.chartboost.sdk.Privacy.model;

public class CCPA {
    public enum CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }

    public final CCPA_CONSENT consent;

    public CCPA(CCPA_CONSENT consent) { this.consent = consent; }
}
