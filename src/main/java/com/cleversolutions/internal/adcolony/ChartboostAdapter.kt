/*
 * Connects the Chartboost SDK to the CAS mediation layer. prepareSettings fills the app ID and
 * signature, either with fixed demo strings or from the stored settings. initMain then checks
 * them, forwards the current privacy and debug options, starts the SDK and registers one shared
 * delegate; success is reported later from that delegate's didInitialize. Interstitial and
 * rewarded agents cache and show through static Chartboost calls keyed by a location string, and
 * their results come back through the delegate's per-location maps. The banner agent instead owns
 * a ChartboostBanner inside a fixed FrameLayout and receives its own listener callbacks.
 */
package com.cleversolutions.internal.adcolony

import android.os.Build
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import com.chartboost.sdk.Banner.BannerSize
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostBanner
import com.chartboost.sdk.ChartboostBannerListener
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Events.ChartboostCacheError
import com.chartboost.sdk.Events.ChartboostCacheEvent
import com.chartboost.sdk.Events.ChartboostClickError
import com.chartboost.sdk.Events.ChartboostClickEvent
import com.chartboost.sdk.Events.ChartboostShowError
import com.chartboost.sdk.Events.ChartboostShowEvent
import com.chartboost.sdk.Libraries.CBLogging
import com.chartboost.sdk.Model.CBError
import com.chartboost.sdk.Privacy.model.CCPA
import com.chartboost.sdk.Privacy.model.GDPR
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class ChartboostAdapter : MediationAdapter("Chartboost"),
    AdsSettings.OptionsListener {

    /**
     * One delegate instance serves every interstitial and rewarded agent; initMain registers it
     * with Chartboost.setDelegate, and its maps route each SDK callback to the agent for that
     * location.
     */
    private val delegate = ChartboostCallbacks(this)

    /**
     * Paired with appID: both must be non-empty for early init and for initMain to start the SDK.
     */
    private var appSignature = ""

    override fun getVersionAndVerify(): String {
        return Chartboost.getSDKVersion()
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        // If either credential is empty, both are reassigned together. Missing keys fall back to
        // "", which later makes initMain report "App ID not found".
        if (appID.isEmpty() || appSignature.isEmpty()) {
            if (info.isDemo()) {
                appID = "YOUR_CHARTBOOST_APP_ID"
                appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE"
            } else {
                val data = info.readSettings()
                appID = data.optString("AppID", "")
                appSignature = data.optString("AppSignature", "")
            }
        }
    }

    override fun isEarlyInit(): Boolean {
        // Early init is allowed only when both credentials are already known.
        return appID.isNotEmpty() && appSignature.isNotEmpty()
    }

    override fun initMain() {
        // Initialization fails outright below API 21 (LOLLIPOP), before any SDK call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            onInitialized(false, "Not supported below LOLLIPOP")
            return
        }
        if (appID.isEmpty() || appSignature.isEmpty()) {
            onInitialized(false, "App ID not found")
            return
        }

        val context = contextService.context
        // Registers for option changes, then pushes the current consent values once. This means
        // the consents are applied before startWithAppId and are re-applied whenever settings
        // change.
        settings.optionChangedEvent.add(this)
        onGDPRStateChanged(settings.consent)
        onCCPAStateChanged(settings.doNotSell)
        val platform = settings.pluginPlatformName
        // The framework is reported only for Unity with a known version; any other platform name
        // is not passed on.
        if (platform != null) {
            val version = settings.pluginPlatformVersion
            if (version != null && platform == "Unity") {
                Chartboost.setFramework(
                    Chartboost.CBFramework.CBFrameworkUnity,
                    version)
            }
        }
        // This call does not report success itself; onInitialized(true) arrives from
        // ChartboostCallbacks.didInitialize.
        Chartboost.startWithAppId(context, appID, appSignature)

        Chartboost.setDelegate(delegate)
        Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther,
            Chartboost.getSDKVersion(), CAS.SDKVersion)
        // With auto caching off, ads are cached only when an agent's requestAd asks for them;
        // didInitialize disables it again after start.
        Chartboost.setAutoCacheAds(false)
        onDebugModeChanged(settings.debugMode)
    }

    /**
     * Passes the user's GDPR consent to Chartboost; null clears the stored consent.
     * @param consentGiven true if the user consented to behavioral ads, false if not
     */
    override fun onGDPRStateChanged(consentGiven: Boolean?) {
        // Does nothing when no context exists yet. true maps to BEHAVIORAL, false to
        // NON_BEHAVIORAL, and null removes the stored "gdpr" consent.
        val context = contextService.contextOrNull ?: return
        if (consentGiven == null) {
            Chartboost.clearDataUseConsent(context, "gdpr")
        } else {
            val consent = if (consentGiven) GDPR.GDPR_CONSENT.BEHAVIORAL
            else GDPR.GDPR_CONSENT.NON_BEHAVIORAL
            Chartboost.addDataUseConsent(context, GDPR(consent))
        }
    }

    /**
     * Sets the Doesn't Sell or Share (CCPA) setting.
     * @param doesDoNotSell indicates if the app does not sell or share the user's information
     */
    override fun onCCPAStateChanged(doesDoNotSell: Boolean?) {
        // Same pattern as GDPR: true maps to OPT_OUT_SALE, false to OPT_IN_SALE, and null removes
        // "us_privacy"; without a context the change is skipped.
        val context = contextService.contextOrNull ?: return
        if (doesDoNotSell == null) {
            Chartboost.clearDataUseConsent(context, "us_privacy")
        } else {
            val consent = if (doesDoNotSell) CCPA.CCPA_CONSENT.OPT_OUT_SALE
            else CCPA.CCPA_CONSENT.OPT_IN_SALE
            Chartboost.addDataUseConsent(context, CCPA(consent))
        }
    }

    /**
     * Method for specifying COPPA (Children's Online Privacy Protection Act) compliance
     * @param tagged true if compliance is enabled, false if not
     */
    override fun onTaggedForChildrenChanged(tagged: Boolean?) {}

    override fun onMuteAdSoundsChanged(muted: Boolean) {}

    override fun onDebugModeChanged(debugMode: Boolean) {
        // Runs at the end of initMain and on each debug option change; debug on means all SDK
        // logging, off means none.
        Chartboost.setLoggingLevel(if (debugMode) CBLogging.Level.ALL else CBLogging.Level.NONE)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val agent = ChartboostInterstitialAgent(
            info.getString("InterLoc", "Default", "Default"))

        // Add to Hash Map (Async on main)
        CASHandler.main {
            delegate.interstitials[agent.location] = agent
        }
        return agent
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Banners are not put in the delegate maps, because each ChartboostBanner reports to its
        // own agent as listener.
        return ChartboostBannerAgent(
            info.getString("BannerLoc", "Default", "Default"))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val agent = ChartboostRewardedAgent(
            info.getString("RewardedLoc", "Default", "Default"))

        // Add to Hash Map (Async on main)
        CASHandler.main {
            delegate.rewardedVideos[agent.location] = agent
        }
        return agent
    }

    override fun getRequiredVersion(): String {
        // Lowest Chartboost SDK version this adapter declares it needs.
        return "8.2.0"
    }

    /**
     * Holds no state besides its location. Load, show, click and close results all reach it
     * through ChartboostCallbacks.
     */
    private class ChartboostInterstitialAgent(
        val location: String,
    ) : MediationAgent() {
        override fun getVersionInfo(): String {
            return Chartboost.getSDKVersion()
        }

        override fun isAdReady(): Boolean {
            // Ready only if the base check passes and Chartboost.hasInterstitial is true,
            // evaluated through checkAdReadyMainThread.
            return super.isAdReady() && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            return Chartboost.hasInterstitial(location)
        }

        override fun requestAd() {
            // An already cached ad is reported loaded at once; otherwise cacheInterstitial runs
            // and the outcome arrives via didCacheInterstitial or didFailToLoadInterstitial.
            if (isAdReady()) {
                onAdLoaded()
            } else {
                Chartboost.cacheInterstitial(location)
            }
        }

        override fun showAd() {
            Chartboost.showInterstitial(location)
        }
    }

    /**
     * Implements () -> Unit so the agent itself can be posted to CASHandler.main as the task that
     * runs loadBanner.
     */
    private class ChartboostBannerAgent(
        private val location: String,
    ) : MediationBannerAgent(),
        ChartboostBannerListener, () -> Unit {

        /**
         * The current SDK banner, or null after destroy; isAdCached and requestAd test it.
         */
        private var banner: ChartboostBanner? = null
        /**
         * Stable view returned by getView; banners are added to and removed from it, while the
         * container itself is never replaced.
         */
        private val container = FrameLayout(contextService.context)
        /**
         * Set by onAdLoaded and cleared by showAd, so each load leads to at most one
         * banner.show().
         */
        private var loaded = false
        /**
         * Set to true by the first cache callback per banner and reset in onDestroyMainThread, so
         * later cache callbacks for the same banner are ignored.
         */
        private val requested = AtomicBoolean(false)

        override fun disposeAd() {
            destroyMainThread(banner)
            banner = null
            super.disposeAd()
        }

        override fun getVersionInfo(): String {
            return Chartboost.getSDKVersion()
        }

        override fun getView(): FrameLayout {
            return container
        }

        override fun onRefreshed(): Float {
            return 10f
        }

        override fun isAdCached(): Boolean {
            // Not cached once the banner reference has been cleared, whatever the base state says.
            return super.isAdCached() && banner != null
        }

        override fun requestAd() {
            if (!validateSize()) return
            // A load that is already ready is reported again without creating a new banner.
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            // A banner that exists but has not yet had its cache callback counts as "No Fill";
            // otherwise loadBanner is posted to the main thread with zero delay. For example, on
            // the first request banner is null, so a load is posted. In both branches
            // super.requestAd still runs afterwards.
            if (banner != null && !requested.get()) {
                onAdFailedToLoad("No Fill")
            } else {
                CASHandler.main(0L, this)
            }
            super.requestAd()
        }

        override fun invoke() {
            loadBanner()
        }

        fun loadBanner() {
            // Size index 0, 1 or 2 selects STANDARD, LEADERBOARD or MEDIUM. Any other index throws
            // here, outside the try, so the exception is not turned into onAdFailedToLoad.
            val bannerSize = when (loadedSizeIndex) {
                0 -> BannerSize.STANDARD
                1 -> BannerSize.LEADERBOARD
                2 -> BannerSize.MEDIUM
                else -> throw Exception("Wrong size")
            }
            val context = contextService.context
            // The old banner is torn down first, so the container holds at most one banner at a
            // time.
            destroyBanner()
            try {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER_HORIZONTAL
                val cb = ChartboostBanner(context,
                    location,
                    bannerSize,
                    this)
                banner = cb
                // Content refresh is left to the mediation layer, which calls requestAd again.
                cb.setAutomaticallyRefreshesContent(false)
                container.addView(cb, params)
                // The result arrives in onAdCached.
                cb.cache()
            } catch (ex: Throwable) {
                // Removes any half-built banner and reports the exception text as the failure
                // reason.
                destroyBanner()
                onAdFailedToLoad(ex.toString())
            }
        }

        private fun destroyBanner() {
            try {
                // The reference is cleared only if onDestroyMainThread returns normally;
                // exceptions are logged and not rethrown.
                banner?.let {
                    onDestroyMainThread(it)
                    banner = null
                }
            } catch (e: Throwable) {
                Log.e("CAS", "Catched Chartboost destroy", e)
            }
        }

        override fun showAd() {
            super.showAd()
            // Only the first showAd after a load calls banner.show(); the !! relies on a banner
            // existing whenever loaded is true.
            if (loaded) {
                loaded = false
                banner!!.show()
            }
        }

        override fun onAdCached(event: ChartboostCacheEvent?, error: ChartboostCacheError?) {
            // getAndSet lets only the first callback through. It also marks the banner as
            // answered, so the next requestAd starts a fresh load.
            if (requested.getAndSet(true)) return

            if (error == null) {
                onAdLoaded()
                return
            }
            // On any error the banner is disposed before the failure is reported: NO_AD_FOUND
            // becomes "No Fill", BANNER_DISABLED becomes "Disabled" with an extra argument, and
            // other codes report their enum name.
            disposeAd()
            when (error.code) {
                ChartboostCacheError.Code.NO_AD_FOUND -> onAdFailedToLoad("No Fill")
                ChartboostCacheError.Code.BANNER_DISABLED -> onAdFailedToLoad("Disabled", 300f)
                else -> onAdFailedToLoad(error.code.name)
            }
        }

        override fun onAdShown(event: ChartboostShowEvent?, error: ChartboostShowError?) {
            if (error != null) {
                warning("On Ad Show type: ${error.actionType}, Error: ${error.code.name}")
                // INTERNAL errors, and errors while the view is not visible, are only logged; any
                // other error stops SDK retry and is reported as a load failure.
                if (error.code != ChartboostShowError.Code.INTERNAL && isVisible) {
                    error.shouldRetry = false
                    onAdFailedToLoad("Show failed: " + error.code.name)
                }
            }
        }

        override fun onAdClicked(event: ChartboostClickEvent?, error: ChartboostClickError?) {
            if (error == null) {
                onAdClicked()
            } else {
                warning("Click failed: ${error.code.name}")
            }
        }

        override fun onDestroyMainThread(target: Any) {
            if (target is ChartboostBanner) {
                // Detaches and removes the SDK banner, then resets requested so a new banner's
                // cache callback is handled. The base class receives the container, not the
                // banner.
                target.detachBanner()
                container.removeView(target)
            }
            requested.set(false)
            super.onDestroyMainThread(container)
        }

        override fun onAdLoaded() {
            // The flag is set before the base notification so that a showAd triggered by it can
            // proceed.
            loaded = true
            super.onAdLoaded()
        }
    }

    /**
     * Mirrors the interstitial agent using the rewarded-video calls of Chartboost.
     */
    private class ChartboostRewardedAgent(
        val location: String,
    ) : MediationAgent() {
        override fun getVersionInfo(): String {
            return Chartboost.getSDKVersion()
        }

        override fun isAdReady(): Boolean {
            return super.isAdReady() && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            return Chartboost.hasRewardedVideo(location)
        }

        override fun requestAd() {
            if (isAdReady()) {
                onAdLoaded()
            } else {
                Chartboost.cacheRewardedVideo(location)
            }
        }

        override fun showAd() {
            Chartboost.showRewardedVideo(location)
        }
    }

    /**
     * A set of callbacks that the ChartboostDelegate will invoke in response to Chartboost's
     * interstitial and rewarded video AdModel actions.
     */
    private class ChartboostCallbacks(private val adapter: ChartboostAdapter) :
        ChartboostDelegate() {
        /**
         * Keyed by location, so a second agent with the same location replaces the first, and
         * callbacks reach only the newer one.
         */
        val interstitials = LinkedHashMap<String, ChartboostInterstitialAgent>()
        val rewardedVideos = LinkedHashMap<String, ChartboostRewardedAgent>()

        /**
         * Called when the SDK has finished initialization and is ready to cache and show ads.
         */
        override fun didInitialize() {
            // Auto caching is turned off again after the SDK starts; only then is success
            // reported.
            Chartboost.setAutoCacheAds(false)
            adapter.onInitialized(true, "")
        }

        override fun didCacheInterstitial(location: String?) {
            interstitials[location]?.onAdLoaded()
        }

        override fun didCacheRewardedVideo(location: String?) {
            rewardedVideos[location]?.onAdLoaded()
        }

        override fun didFailToLoadInterstitial(
            location: String?,
            error: CBError.CBImpressionError?,
        ) {
            // NO_AD_FOUND is reported as "No Fill"; other errors report the enum name, or null if
            // no error was given.
            interstitials[location]?.onAdFailedToLoad(
                if (error == CBError.CBImpressionError.NO_AD_FOUND) "No Fill" else error?.name)
        }

        override fun didFailToLoadRewardedVideo(
            location: String?,
            error: CBError.CBImpressionError?,
        ) {
            rewardedVideos[location]?.onAdFailedToLoad(
                if (error == CBError.CBImpressionError.NO_AD_FOUND) "No Fill" else error?.name)
        }

        override fun willDisplayVideo(location: String?) {}
        override fun willDisplayInterstitial(location: String?) {}

        override fun didDisplayInterstitial(location: String?) {
            interstitials[location]?.onAdShown()
        }

        override fun didClickInterstitial(location: String?) {
            interstitials[location]?.onAdClicked()
        }

        override fun didDisplayRewardedVideo(location: String?) {
            rewardedVideos[location]?.onAdShown()
        }

        override fun didClickRewardedVideo(location: String?) {
            rewardedVideos[location]?.onAdClicked()
        }

        override fun didCompleteInterstitial(location: String?) {}

        /**
         * Close and dismiss both forward onAdClosed, so either event alone closes the ad.
         */
        override fun didCloseInterstitial(location: String?) {
            interstitials[location]?.onAdClosed()
        }

        override fun didDismissInterstitial(location: String?) {
            interstitials[location]?.onAdClosed()
        }

        override fun didCloseRewardedVideo(location: String?) {
            rewardedVideos[location]?.onAdClosed()
        }

        override fun didDismissRewardedVideo(location: String?) {
            rewardedVideos[location]?.onAdClosed()
        }

        /**
         * The reward amount is ignored; only completion is reported.
         */
        override fun didCompleteRewardedVideo(location: String?, reward: Int) {
            rewardedVideos[location]?.onAdCompleted()
        }
    }
}
