/*
 * Holds one public string constant; as a compile-time constant, its value is inlined into classes
 * that read it.
 */
package com.cleversolutions.ads.android.familiesads;

public final class CASFamilies {
    public static final String SOLUTION_VERSION = "2.4.1";
}
