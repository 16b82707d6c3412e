// Stand-in for the IronSource SDK: only what IronSourceAdapter calls; no ads are fetched.
package com.ironsource.mediationsdk;

public enum ISBannerSize { BANNER, LARGE, RECTANGLE }
