/*
 * Holds one network's settings JSON text and answers lookups from it, or returns the caller's demo
 * value whenever demo is set. Each read parses the text afresh; malformed text reads as an empty
 * object.
 */
package com.cleversolutions.ads.mediation;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of one network: demo values in demo mode, else the values of its settings.
 */
public final class MediationInfo {
    private final String network;
    private final String settings;
    private final boolean demo;
    private int loadingMode = 0;

    public MediationInfo(String network, @Nullable String settings, boolean demo) {
        this.network = network;
        // Null or empty input becomes an empty object.
        this.settings = settings == null || settings.isEmpty() ? "{}" : settings;
        this.demo = demo;
    }

    public String getNetwork() {
        return network;
    }

    public String getSettings() {
        return settings;
    }

    public boolean isDemo() {
        return demo;
    }

    public JSONObject readSettings() {
        try {
            return new JSONObject(settings);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Keeps the given loading mode unless the settings name one.
     */
    public void setLoadingModeDefault(int mode) {
        // For example, settings with loadingMode 1 give 1 whatever mode is passed.
        loadingMode = readSettings().optInt("loadingMode", mode);
    }

    public String getString(String key, String demoValue, @Nullable String defaultValue) {
        if (demo) return demoValue;
        String value = readSettings().optString(key, "");
        // An empty string counts as absent and falls to the default.
        if (!value.isEmpty()) return value;
        if (defaultValue != null) return defaultValue;
        throw new IllegalArgumentException(network + " settings have no " + key);
    }

    public long getLong(String key, long demoValue, @Nullable Long defaultValue) {
        if (demo) return demoValue;
        // Passing an empty default when one exists makes an absent key come back empty, selecting
        // defaultValue below; with no default, getString throws. Non-numeric text, such as abc,
        // throws NumberFormatException.
        String value = getString(key, "", defaultValue == null ? null : "");
        return value.isEmpty() ? defaultValue : Long.parseLong(value);
    }

    public int getInt(String key, int demoValue, @Nullable Integer defaultValue) {
        if (demo) return demoValue;
        String value = getString(key, "", defaultValue == null ? null : "");
        return value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }
}
