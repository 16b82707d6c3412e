/*
 * Connects the CAS mediation layer to the IronSource SDK, using demand-only loading for
 * interstitial and rewarded ads and a single standard banner. prepareSettings reads the app key,
 * and initMain then registers activity callbacks, SDK listeners, privacy flags and the settings
 * listener. After that it posts this adapter to the main thread as a task, and invoke builds the
 * audience segment and starts the SDK. Interstitial and rewarded agents are stored in maps keyed
 * by their IronSource instance id. The adapter receives every SDK callback and forwards it to the
 * matching agent, so those maps are the only link between SDK events and agents.
 */
package com.cleversolutions.internal.adcolony

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.LogListener
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * Implementing the no-argument function type lets initMain pass the adapter itself to
 * CASHandler.main, and invoke is the body of that task.
 */
class IronSourceAdapter : MediationAdapter("IronSource"),
    AdsSettings.OptionsListener,
    ISDemandOnlyInterstitialListener,
    ISDemandOnlyRewardedVideoListener,
    Application.ActivityLifecycleCallbacks,
    LogListener,
    () -> Unit {

    /**
     * Holds at most one banner agent, and initBanner refuses to create a second.
     */
    private var banner: BannerAgent? = null
    /**
     * Both maps are written from tasks posted with CASHandler.main, and callbacks read them by ad
     * id. A repeated ad id replaces the earlier agent, so later events go only to the newest one.
     */
    private val interstitialAgents = LinkedHashMap<String, InterstitialAgent>()
    private val rewardedAgents = LinkedHashMap<String, RewardedAgent>()

    override fun getRequiredVersion(): String = "7.0.4.1"

    override fun getVersionAndVerify(): String {
        return IronSourceUtils.getSDKVersion()
    }

    override fun prepareSettings(info: MediationInfo) {

        info.setLoadingModeDefault(2)

        // appID is filled only while it is still empty, so a value set earlier wins. The lookup
        // falls back to an empty string, which initMain treats as a failed initialization.
        if (appID.isEmpty()) {
            appID = info.getString("appId", "IRONSOURCE_APP_KEY", "")
        }
    }

    override fun initMain() {
        // With an empty app key, nothing is registered and the SDK is never started.
        if (appID.isEmpty()) {
            onInitialized(false, "Empty App ID")
            return
        }
        // Register to observe activity state change
        contextService.activity.application.registerActivityLifecycleCallbacks(this)
        // The listeners are set here, before invoke calls initISDemandOnly, so demand-only
        // callbacks reach this adapter's agent maps.
        IronSource.setISDemandOnlyInterstitialListener(this)
        IronSource.setISDemandOnlyRewardedVideoListener(this)
        // If CCPA changed value, it need apply for IronSource mediation
        val valueCCPA = getMetaData("IS_ccpa")
        // Metadata "IS_ccpa" takes priority over settings. "1" sends "true", and any other
        // non-null value sends "false". If both the metadata and settings.doNotSell are null,
        // do_not_sell is not sent.
        if (valueCCPA != null) {
            IronSource.setMetaData("do_not_sell", if (valueCCPA == "1") "true" else "false")
        } else if (settings.doNotSell != null) {
            IronSource.setMetaData(
                "do_not_sell",
                if (settings.doNotSell == true) "true" else "false"
            )
        }
        // If GDPR changed value, it need apply for IronSource mediation
        val valueGDPR = getMetaData("IS_gdpr")
        // GDPR follows the same priority: metadata "IS_gdpr" equal to "1" grants consent and any
        // other value denies it. If neither source has a value, consent is left unset.
        if (valueGDPR != null) {
            IronSource.setConsent(valueGDPR == "1")
        } else if (settings.consent != null) {
            IronSource.setConsent(settings.consent == true)
        }
        // Add Event listener for changing values in AdsSettings
        settings.optionChangedEvent.add(this)
        // Initialize IronSource on Main Thread
        CASHandler.main(0L, this)
    }

    /**
     * Runs as the main-thread task posted by initMain. Age 0 counts as unset, gender 1 and 2 map
     * to male and female, and any other gender adds nothing. For example, age 25 with gender 0
     * sets a segment carrying only the age. With age 0 and gender 0, no segment is set.
     */
    override fun invoke() {
        val segment = IronSourceSegment()
        var isSegmentSet = false
        val targetingOptions = CAS.targetingOptions
        if (targetingOptions.age != 0) {
            segment.age = targetingOptions.age
            isSegmentSet = true
        }
        if (targetingOptions.gender == 1) {
            segment.setGender("male")
            isSegmentSet = true
        } else if (targetingOptions.gender == 2) {
            segment.setGender("female")
            isSegmentSet = true
        }
        if (isSegmentSet) {
            IronSource.setSegment(segment)
        }

        try {
            val activity = contextService.activity

            IronSource.initISDemandOnly(
                activity, appID,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO
            )

            // Success is not reported through onInitialized here; onInitializeDelayed is called
            // instead, while any throwable from the SDK reports failure with its message.
            onInitializeDelayed()
        } catch (e: Throwable) {
            onInitialized(false, e.localizedMessage ?: "Exception on init")
        }
    }

    /**
     * The agent is returned at once, but its map entry is added only when the posted task runs. A
     * callback for this id that arrives before then finds no agent and is dropped.
     */
    override fun initRewarded(info: MediationInfo): MediationAgent {
        val agent = RewardedAgent(info.getString("reward_Id", "0", null))
        CASHandler.main {
            rewardedAgents.put(agent.adId, agent)
        }
        return agent
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val agent = InterstitialAgent(info.getString("inter_Id", "0", null))
        CASHandler.main {
            interstitialAgents.put(agent.adId, agent)
        }
        return agent
    }

    /**
     * The banner unit is started with the regular IronSource.init rather than the demand-only
     * call, and the placement defaults to an empty string.
     */
    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (banner != null) throw Exception("Already exist")
        val placement = info.getString("banner_Placement", "", "")
        IronSource.init(
            contextService.activity, appID,
            IronSource.AD_UNIT.BANNER
        )
        return BannerAgent(placement).also {
            banner = it
        }
    }

    /**
     * Every callback looks up the agent by id with a safe call, so null or unknown ids are
     * ignored.
     */
    override fun onRewardedVideoAdLoadSuccess(adID: String?) {
        rewardedAgents[adID]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(adID: String?, error: IronSourceError?) {
        reportLoadFailure(rewardedAgents[adID], error)
    }

    override fun onRewardedVideoAdOpened(adID: String?) {
        rewardedAgents[adID]?.onAdShown()
    }

    override fun onRewardedVideoAdShowFailed(adID: String?, error: IronSourceError?) {
        // The show failure uses the SDK error message, or "Unknown" when the error or its message
        // is null.
        rewardedAgents[adID]?.showFailed(error?.errorMessage ?: "Unknown", 0L)
    }

    override fun onRewardedVideoAdClicked(adID: String?) {
        rewardedAgents[adID]?.onAdClicked()
    }

    override fun onRewardedVideoAdClosed(adID: String?) {
        rewardedAgents[adID]?.onAdClosed()
    }

    override fun onRewardedVideoAdRewarded(adID: String?) {
        rewardedAgents[adID]?.onAdCompleted()
    }

    override fun onInterstitialAdReady(adID: String?) {
        interstitialAgents[adID]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(adID: String?, error: IronSourceError?) {
        reportLoadFailure(interstitialAgents[adID], error)
    }

    override fun onInterstitialAdOpened(adID: String?) {
        interstitialAgents[adID]?.onAdShown()
    }

    override fun onInterstitialAdShowFailed(adID: String?, error: IronSourceError?) {
        interstitialAgents[adID]?.showFailed(error?.errorMessage ?: "Unknown", 0L)
    }

    override fun onInterstitialAdClicked(adID: String?) {
        interstitialAgents[adID]?.onAdClicked()
    }

    override fun onInterstitialAdClosed(adID: String?) {
        interstitialAgents[adID]?.onAdClosed()
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        // Not Support
    }

    override fun onTaggedForChildrenChanged(isTaggedForChildren: Boolean?) {
        // Not Support
    }

    /**
     * As in initMain, the metadata overrides the passed flag. When neither has a value, the method
     * returns without sending anything.
     */
    override fun onCCPAStateChanged(doNotSell: Boolean?) {
        val valueCCPA = getMetaData("IS_ccpa")
        val optOut = if (valueCCPA != null) {
            valueCCPA == "1"
        } else {
            doNotSell ?: return
        }
        IronSource.setMetaData("do_not_sell", if (optOut) "true" else "false")
    }

    override fun onGDPRStateChanged(isAllowed: Boolean?) {
        val valueGDPR = getMetaData("IS_gdpr")
        if (valueGDPR != null) {
            IronSource.setConsent(valueGDPR == "1")
        } else if (isAllowed != null) {
            IronSource.setConsent(isAllowed)
        }
    }

    /**
     * The log listener is registered only when debug turns on. Turning debug off changes only the
     * adapters' debug flag.
     */
    override fun onDebugModeChanged(isEnabled: Boolean) {
        IronSource.setAdaptersDebug(isEnabled)
        if (isEnabled) {
            IronSource.setLogListener(this)
        }
    }

    /**
     * Activities whose class name starts with the IronSource SDK prefix are skipped, so only host
     * activities forward resume and pause. SDK exceptions are logged and never propagated to the
     * lifecycle.
     */
    override fun onActivityResumed(activity: Activity) {
        try {
            if (!activity.localClassName.startsWith("com.ironsource.sdk.")) {
                IronSource.onResume(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catched IronSource", e)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            if (!activity.localClassName.startsWith("com.ironsource.sdk.")) {
                IronSource.onPause(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catched IronSource", e)
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Only for activity resume/pause
    }

    override fun onActivityStarted(activity: Activity) {
        // Only for activity resume/pause
    }

    override fun onActivityStopped(activity: Activity) {
        // Only for activity resume/pause
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Only for activity resume/pause
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only for activity resume/pause
    }

    /**
     * Only the message text is forwarded; the tag and level are ignored, and null messages are
     * dropped.
     */
    override fun onLog(
        logTag: IronSourceLogger.IronSourceTag?, message: String?,
        logLevel: Int
    ) {
        if (message != null) {
            log(message)
        }
    }

    /**
     * A null agent means the id was unknown, and the failure is ignored. Codes 509, 510, 606, 610
     * and 1004 become "No Fill", and 520 becomes "No Internet". Codes 527 and 506 pass the SDK
     * message with 120f, and 600 passes it with 10f. Anything else, including a null error, passes
     * the raw message. For example, an error with code 606 reaches the agent as "No Fill".
     */
    private fun reportLoadFailure(agent: MediationAgent?, error: IronSourceError?) {
        if (agent == null) return
        val code = error?.errorCode
        when {
            code == 509 || code == 510 || code == 606 || code == 610 || code == 1004 -> {
                agent.onAdFailedToLoad("No Fill")
            }
            code == 527 || code == 506 -> agent.onAdFailedToLoad(error?.errorMessage, 120f)
            code == 520 -> agent.onAdFailedToLoad("No Internet")
            code == 600 -> agent.onAdFailedToLoad(error?.errorMessage, 10f)
            else -> {
                agent.onAdFailedToLoad(error?.errorMessage)

            }
        }
    }

    /**
     * A nested, non-inner class, so it has no reference to the adapter. Its load and show events
     * arrive through the adapter's rewardedAgents map.
     */
    private class RewardedAgent(val adId: String) : MediationAgent() {

        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        /**
         * Being ready requires three things: the base class reports ready, the device is online,
         * and the main-thread check passes, which queries the SDK for this adId.
         */
        override fun isAdReady(): Boolean = super.isAdReady()
                && CASHandler.isNetworkConnected()
                && checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return IronSource.isISDemandOnlyRewardedVideoAvailable(adId)
        }

        override fun requestAd() {
            IronSource.loadISDemandOnlyRewardedVideo(adId)
        }

        override fun showAd() {
            IronSource.showISDemandOnlyRewardedVideo(adId)
        }
    }

    /**
     * Mirrors RewardedAgent but uses the demand-only interstitial calls, and it receives events
     * through interstitialAgents.
     */
    private class InterstitialAgent(val adId: String) : MediationAgent() {

        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        override fun isAdReady(): Boolean = super.isAdReady()
                && CASHandler.isNetworkConnected()
                && checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return IronSource.isISDemandOnlyInterstitialReady(adId)
        }

        override fun requestAd() {
            IronSource.loadISDemandOnlyInterstitial(adId)
        }

        override fun showAd() {
            IronSource.showISDemandOnlyInterstitial(adId)
        }
    }

    /**
     * Declared inner so it can reach the adapter's contextService, reportLoadFailure and log. It
     * listens to its own layout directly instead of going through a map.
     */
    private inner class BannerAgent(private val placementId: String) :
            MediationBannerAgent(false, 3), BannerListener {

        /**
         * The current SDK layout; each new request replaces it.
         */
        private var bannerLayout: IronSourceBannerLayout? = null

        override fun getView(): IronSourceBannerLayout? {
            return bannerLayout
        }

        fun setBannerLayout(layout: IronSourceBannerLayout?) {
            bannerLayout = layout
        }

        /**
         * Destroys the view on the main thread, tells the SDK to destroy the banner, then clears
         * the reference so getView returns null. Without a layout, only the base disposal runs.
         */
        override fun disposeAd() {
            super.disposeAd()
            if (getView() != null) {
                destroyMainThread(getView())
                IronSource.destroyBanner(getView())
                setBannerLayout(null)
            }
        }

        override fun onBannerAdLoadFailed(error: IronSourceError?) {
            reportLoadFailure(this, error)
        }

        override fun onBannerAdLoaded() {
            onAdLoaded()
        }

        /**
         * Maps BANNER to BANNER, LEADERBOARD to LARGE and MEDIUM_RECTANGLE to RECTANGLE. Any other
         * size reports a wrong size and nothing is created or loaded.
         */
        override fun requestAd() {
            if (isAdReady()) { // Is Banner master view ready?
                onAdLoaded()
                return
            }

            val bannerSize = when (size) {
                AdSize.BANNER -> ISBannerSize.BANNER
                AdSize.LEADERBOARD -> ISBannerSize.LARGE
                AdSize.MEDIUM_RECTANGLE -> ISBannerSize.RECTANGLE
                else -> {
                    onAdWrongSize()
                    return
                }
            }
            // Destroy current banner before create new
            if (getView() != null) {
                // A failure while destroying the old layout is only logged, so a new banner is
                // still created.
                try {
                    IronSource.destroyBanner(getView())
                } catch (e: Throwable) {
                    Log.e("CAS", "Catched IronSource banner destroy previous", e)
                }
            }
            loadedSize = size // Set size for cas banner
            val layout = IronSource.createBanner(contextService.activity, bannerSize)
            // The listener is attached before loadBanner so this agent receives the load result.
            layout.bannerListener = this
            detachView() // Detach previous banner master view
            setBannerLayout(layout) // Set new master view

            IronSource.loadBanner(layout, placementId)
            super.requestAd()
        }

        /**
         * These three events are only logged and change no agent state.
         */
        override fun onBannerAdLeftApplication() {
            log("AdLeftApplication")
        }

        override fun onBannerAdScreenDismissed() {
            log("ScreenDismissed")
        }

        override fun onBannerAdScreenPresented() {
            log("ScreenPresented")
        }

        override fun onBannerAdClicked() {
            onAdClicked()
        }

        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()
    }

}
