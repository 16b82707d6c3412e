// Stand-in for the Chartboost SDK: only what ChartboostAdapter calls; no ads are fetched.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level { NONE, ALL }
}
