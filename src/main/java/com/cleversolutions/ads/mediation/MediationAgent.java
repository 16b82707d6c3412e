/*
 * Keeps one placement's load state, fetched price and load time, and forwards each network event
 * to the manager given by init, which handles it on the main thread. A subclass implements
 * requestAd and showAd and calls the on-methods as its network reports. Those that change the
 * state set it before telling the manager. Until init runs, reports only change the state.
 */
package com.cleversolutions.ads.mediation;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.basement.CASHandler;
import com.cleversolutions.internal.ManagerHolder;
import com.cleversolutions.internal.MediationManagerImpl;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * One placement of a network: loads and shows its ad and reports each event to the manager
 * that owns it.
 */
public abstract class MediationAgent {
    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int LOADED = 2;
    static final int SHOWING = 3;

    /**
     * Volatile so a write from a network callback thread is seen by the main thread reading it.
     */
    volatile int state = IDLE;
    double price = 0.0;
    private volatile long loadedTime = 0L;
    private boolean rtbMode = false;
    @Nullable
    private MediationManagerImpl manager;
    @Nullable
    private MediationInfo info;
    private AdType type = AdType.Interstitial;

    /**
     * Until this runs the manager and info are null, so the floor reads 0.0, isDemo is false and
     * logs carry no network name.
     */
    public final void init(MediationManagerImpl manager, MediationInfo info, AdType type) {
        this.manager = manager;
        this.info = info;
        this.type = type;
    }

    public abstract void requestAd();

    public abstract void showAd();

    public void disposeAd() {
        state = IDLE;
    }

    public boolean isAdCached() {
        return state == LOADED;
    }

    public boolean isAdReady() {
        return isAdCached();
    }

    /**
     * False unless overridden; checkAdReadyMainThread calls it on the main thread.
     */
    public boolean isAdReadyMainThread() {
        return false;
    }

    /**
     * Runs isAdReadyMainThread() on the main thread and returns its answer.
     */
    public final boolean checkAdReadyMainThread() {
        // On the main thread it answers directly, because waiting there for a task posted to the
        // same thread would stall until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return isAdReadyMainThread();
        }
        FutureTask<Boolean> task = new FutureTask<>(this::isAdReadyMainThread);
        CASHandler.main(0L, () -> {
            task.run();
            return Unit.INSTANCE;
        });
        try {
            // Waits at most one second; a timeout, interrupt or exception from the check gives
            // false.
            return task.get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    public final long getLoadedTime() {
        return loadedTime;
    }

    public boolean getRtbMode() {
        return rtbMode;
    }

    public void setRtbMode(boolean rtbMode) {
        this.rtbMode = rtbMode;
    }

    public double getFloorEcpm() {
        // Reads the type's prefix plus _floor, e.g. inter_floor for interstitials; a missing key
        // or unparsable settings give 0.0.
        return info == null ? 0.0 : info.readSettings().optDouble(type.toPrefix() + "_floor", 0.0);
    }

    public boolean isDemo() {
        return info != null && info.isDemo();
    }

    public AdsSettings getAdSettings() {
        return CAS.getSettings();
    }

    public ContextService getContextService() {
        return ManagerHolder.contextHolder;
    }

    @Nullable
    public String getMetaData(String key) {
        return manager == null ? null : manager.getMetaData(key);
    }

    public void log(String message) {
        Log.d("CAS", (info == null ? "" : info.getNetwork()) + " " + type + ": " + message);
    }

    public void warning(String message) {
        Log.w("CAS", (info == null ? "" : info.getNetwork()) + " " + type + ": " + message);
    }

    public String getVersionInfo() {
        return "";
    }

    public void onAdLoaded() {
        state = LOADED;
        // Elapsed realtime, which the manager compares against one hour to expire the ad.
        loadedTime = SystemClock.elapsedRealtime();
        if (manager != null) manager.onAgentLoaded(this);
    }

    public void onAdFailedToLoad(@Nullable String message) {
        onAdFailedToLoad(message, 0f);
    }

    /**
     * The manager skips this agent until the delay has passed.
     */
    public void onAdFailedToLoad(@Nullable String message, float delaySeconds) {
        state = IDLE;
        // Seconds become truncated milliseconds, 2.5 giving 2500; the manager records a skip only
        // when this is above zero.
        if (manager != null) manager.onAgentFailed(this, message, (long) (delaySeconds * 1000));
    }

    /**
     * RTB: the price of the fetched ad; below the floor the load fails, otherwise it is finished.
     */
    public void onAdFetched(double price) {
        this.price = price;
        // With a floor of 1.5, a price of 1.2 fails the load, and 1.5 or more goes on to
        // requestAd.
        if (price < getFloorEcpm()) {
            onAdFailedToLoad("Price " + price + " below the floor");
        } else {
            requestAd();
        }
    }

    /**
     * The loaded ad is too old to be shown.
     */
    public void onExpiring() {
        // Only the state changes, so isAdCached turns false and the waterfall may request this
        // agent again.
        state = IDLE;
    }

    public void onAdShown() {
        state = SHOWING;
        if (manager != null) manager.onAgentShown(this);
    }

    public void onAdClicked() {
        if (manager != null) manager.onAgentClicked(this);
    }

    public void onAdCompleted() {
        if (manager != null) manager.onAgentCompleted(this);
    }

    public void onAdClosed() {
        // Back to IDLE so the waterfall may load this agent again.
        state = IDLE;
        if (manager != null) manager.onAgentClosed(this);
    }

    public void showFailed(String message, long delayMillis) {
        state = IDLE;
        if (manager != null) manager.onAgentShowFailed(this, message, delayMillis);
    }
}
