// Stand-in for the Chartboost SDK: only what ChartboostAdapter calls; no ads are fetched.
package com.chartboost.sdk.Events;

public class ChartboostShowError {
    public enum Code { INTERNAL, NO_CACHED_AD }

    public final Code code;
    public boolean shouldRetry = true;
    public int actionType;

    public ChartboostShowError(Code code) { this.code = code; }
}
