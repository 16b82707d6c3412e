// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
