// Stand-in for the SuperAwesome SDK: only what SuperAwesomeAdapter calls; no ads are fetched.
package tv.superawesome.sdk.publisher;

public class SAVersion {
    public static String getSDKVersion(String plugin) {
        return tv.superawesome.sdk.BuildConfig.VERSION_NAME;
    }
}
