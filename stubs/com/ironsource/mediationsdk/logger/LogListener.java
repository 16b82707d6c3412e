// Stand-in for the IronSource SDK: only what IronSourceAdapter calls; no ads are fetched.
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int level);
}
