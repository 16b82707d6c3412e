// Stand-in for the Chartboost SDK: only what ChartboostAdapter calls; no ads are fetched.
package com.chartboost.sdk.Events;

public class ChartboostCacheError {
    public enum Code { INTERNAL, NO_AD_FOUND, BANNER_DISABLED }

    public final Code code;

    public ChartboostCacheError(Code code) { this.code = code; }
}
