// Stand-in for the AdColony SDK: only what AdColonyAdapter calls; no ads are fetched.
package com.adcolony.sdk;

public class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize(320, 50),
            LEADERBOARD = new AdColonyAdSize(728, 90),
            MEDIUM_RECTANGLE = new AdColonyAdSize(300, 250),
            SKYSCRAPER = new AdColonyAdSize(160, 600);
    final int width, height;

    AdColonyAdSize(int w, int h) { width = w; height = h; }
}
