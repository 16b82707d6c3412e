// Stand-in for the SuperAwesome SDK: only what SuperAwesomeAdapter calls; no ads are fetched.
package tv.superawesome.sdk.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class AwesomeAds {
    public static boolean initialized, logging;

    public static void init(Application app, boolean loggingEnabled) {
        logging = loggingEnabled;
        initialized = true;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
