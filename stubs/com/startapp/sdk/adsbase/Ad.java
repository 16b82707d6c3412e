// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.adsbase;

public class Ad {
    protected String lastError;

    public String getErrorMessage() { return lastError; }
}
