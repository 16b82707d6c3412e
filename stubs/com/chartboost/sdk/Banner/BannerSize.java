// Stand-in for the Chartboost SDK: only what ChartboostAdapter calls; no ads are fetched.
package com.chartboost.sdk.Banner;

public enum BannerSize { STANDARD, LEADERBOARD, MEDIUM }
