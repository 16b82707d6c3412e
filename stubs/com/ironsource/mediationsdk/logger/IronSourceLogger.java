// Stand-in for the IronSource SDK: only what IronSourceAdapter calls; no ads are fetched.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    public enum IronSourceTag { API, NATIVE, INTERNAL }
}
