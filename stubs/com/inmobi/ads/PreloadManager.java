// Stand-in for the InMobi SDK: only what InMobiAdapter calls; no ads are fetched.
package com.inmobi.ads;

public final class PreloadManager {
    final Runnable preload, load;

    PreloadManager(Runnable preload, Runnable load) { this.preload = preload; this.load = load; }

    public void preload() { preload.run(); }
    public void load() { load.run(); }
}
