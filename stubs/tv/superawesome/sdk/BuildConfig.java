// Stand-in for the SuperAwesome SDK: only what SuperAwesomeAdapter calls; no ads are fetched.
package tv.superawesome.sdk;

public final class BuildConfig {
    public static String VERSION_NAME = "7.2.18";
}
