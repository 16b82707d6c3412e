// Stand-in for the InMobi SDK: only what InMobiAdapter calls; no ads are fetched.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel { NONE, DEBUG }
    public enum Gender { MALE, FEMALE }
    public enum AgeGroup { BELOW_18 }
    public enum Education { HIGH_SCHOOL_OR_LESS }

    public static String accountId;
    public static int age;
    public static Gender gender;
    public static AgeGroup ageGroup;
    public static Education education;
    public static Location location;
    public static LogLevel logLevel;
    public static boolean muted;
    public static JSONObject gdprConsent;

    public static void init(Context c, String id, JSONObject gdpr, SdkInitializationListener l) {
        accountId = id;
        gdprConsent = gdpr;
        Error e = id == null || id.isEmpty() ? new Error("Empty account id") : null;
        new Handler(Looper.getMainLooper()).post(() -> l.onInitializationComplete(e));
    }

    public static void updateGDPRConsent(JSONObject gdpr) { gdprConsent = gdpr; }
    public static void setAge(int a) { age = a; }
    public static void setGender(Gender g) { gender = g; }
    public static void setAgeGroup(AgeGroup g) { ageGroup = g; }
    public static void setEducation(Education e) { education = e; }
    public static void setLocation(Location l) { location = l; }
    public static void setLogLevel(LogLevel l) { logLevel = l; }
    public static void setApplicationMuted(boolean m) { muted = m; }
    /**
     * Returns a fixed string, not the version of any linked SDK.
     */
    public static String getVersion() { return "9.1.1"; }
}
