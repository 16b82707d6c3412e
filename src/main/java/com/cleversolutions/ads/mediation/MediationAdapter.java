/*
 * Gives a network adapter its hooks into the manager set by setManager: logging under the
 * network's name, initialization reports, locks on another network's initialization, and the
 * manager's extras. The manager calls getVersionAndVerify, then prepareSettings, then initMain on
 * the background thread. After a successful report it asks for bidding bridges and per-type
 * agents. Before setManager runs, every call that forwards to the manager does nothing.
 */
package com.cleversolutions.ads.mediation;

import android.util.Log;

import androidx.annotation.Nullable;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.basement.CASHandler;
import com.cleversolutions.internal.ManagerHolder;
import com.cleversolutions.internal.MediationManagerImpl;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * The base of a network adapter: the manager prepares, initializes and asks it for the agents of
 * each ad type.
 */
public abstract class MediationAdapter {
    private final String network;
    private String appID = "";
    @Nullable
    private MediationManagerImpl manager;

    public MediationAdapter(String network) {
        this.network = network;
    }

    public final String getNetwork() {
        return network;
    }

    public final void setManager(MediationManagerImpl manager) {
        this.manager = manager;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public AdsSettings getSettings() {
        return CAS.getSettings();
    }

    public ContextService getContextService() {
        return ManagerHolder.contextHolder;
    }

    /**
     * False until setManager runs.
     */
    public boolean isDemoAdMode() {
        return manager != null && manager.isDemo();
    }

    /**
     * The value of the manager's mediation extras at key, null when absent.
     */
    @Nullable
    public String getMetaData(String key) {
        return manager == null ? null : manager.getMetaData(key);
    }

    public void log(String message) {
        Log.d("CAS", network + ": " + message);
    }

    public void warning(String message) {
        Log.w("CAS", network + ": " + message);
    }

    public void onInitialized(boolean success, String error) {
        if (manager != null) manager.onAdapterInitialized(this, success, error);
    }

    /**
     * Reports success once the current call has returned.
     */
    public void onInitializeDelayed() {
        // Runs on the background thread with no delay, so the report follows the caller's return;
        // the manager then moves it to the main thread.
        CASHandler.post(0L, () -> {
            onInitialized(true, "");
            return Unit.INSTANCE;
        });
    }

    /**
     * The initialization of the given network waits until it is unlocked.
     */
    public void lockInitializeNetwork(String net) {
        // An adapter whose network is locked when the manager starts it waits until
        // unlockInitializeNetwork.
        if (manager != null) manager.lockNetwork(net);
    }

    public void unlockInitializeNetwork(String net) {
        if (manager != null) manager.unlockNetwork(net);
    }

    /**
     * True makes the manager start this adapter first; the others start once every early adapter
     * has answered.
     */
    public boolean isEarlyInit() {
        return false;
    }

    public String getRequiredVersion() {
        return "";
    }

    /**
     * Throws when the network's SDK is not integrated.
     */
    public abstract String getVersionAndVerify();

    public abstract void prepareSettings(MediationInfo info);

    public abstract void initMain();

    /**
     * Writes this network's entry into result under its name; without one, no bidding agent is
     * made for it.
     */
    public void buildBiddingRequest(JSONObject settings, AdType type, JSONObject result) {
    }

    /**
     * Null leaves the network without a bidding agent for this type.
     */
    @Nullable
    public MediationBridge initInterstitialBidding(MediationAgent agent, @Nullable JSONObject settings) {
        return null;
    }

    @Nullable
    public MediationBridge initRewardedBidding(MediationAgent agent, @Nullable JSONObject settings) {
        return null;
    }

    /**
     * The manager catches this and skips the ad type for this network.
     */
    public MediationBannerAgent initBanner(MediationInfo info) {
        throw new UnsupportedOperationException("Not supported");
    }

    public MediationAgent initInterstitial(MediationInfo info) {
        throw new UnsupportedOperationException("Not supported");
    }

    public MediationAgent initRewarded(MediationInfo info) {
        throw new UnsupportedOperationException("Not supported");
    }
}
