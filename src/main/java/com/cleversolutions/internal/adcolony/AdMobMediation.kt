/*
 * Connects the Google Mobile Ads SDK to the CAS mediation framework. The adapter sets up request
 * configuration and privacy flags, starts the SDK and builds one agent per ad format. Each agent
 * creates its SDK ad object in requestAd, then passes itself (as a () -> Unit) to CASHandler.main
 * so that the load call runs from its invoke. Load and show results come back through the listener
 * and callback classes into MediationAgent methods such as onAdLoaded, onAdFailedToLoad and
 * onAdShown. The companion builds every AdRequest from per-agent metadata and settings, and the
 * adapter reacts to later option changes once initMain has registered it.
 */
package com.cleversolutions.internal.adcolony

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * The adapter is also its own SDK initialization listener and its own () -> Unit:
 * onInitializationComplete posts this object to CASHandler, and invoke then calls initNetwork.
 */
class AdMobMediation : MediationAdapter("AdMob"), AdsSettings.OptionsListener,
    OnInitializationCompleteListener, () -> Unit {

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(3)
    }

    /**
     * Each init method reads its ad unit id from info under a key specific to that format and
     * hands it to a new agent.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return AdMobInterstitialAgent(
            info.getString("inter_AdUnit", "ca-app-pub-3940256099942544/8691691433", null))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return AdMobRewardedAgent(
            info.getString("reward_AdUnit", "ca-app-pub-3940256099942544/5224354917", null), false)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return AdMobBannerAgent(
            info.getString("banner_AdUnit", "ca-app-pub-3940256099942544/6300978111", null))
    }

    override fun isEarlyInit(): Boolean {
        return true
    }

    override fun getVersionAndVerify(): String {
        return "19.6.0"
    }

    override fun getRequiredVersion(): String {
        return ""
    }

    /**
     * The order matters: the request configuration (child tags and test devices) is set before
     * MobileAds.initialize, and mediation adapter initialization is disabled before it as well.
     */
    override fun initMain() {
        val context = contextService.context
        val config = MobileAds.getRequestConfiguration()
        val configBuilder = config.toBuilder()
        applyChildTagging(configBuilder, settings.isTaggedForChildren)
        if (settings.testDeviceIDs.isNotEmpty()) {
            configBuilder.setTestDeviceIds(settings.testDeviceIDs.toList())
        }
        MobileAds.setRequestConfiguration(configBuilder.build())

        MobileAds.disableMediationAdapterInitialization(context)
        // Configure restricted data processing (CCPA)
        val ccpaMeta: String? = getMetaData("AM_ccpa")
        if (ccpaMeta == null) {
            onCCPAStateChanged(settings.doNotSell)
        } else {
            val privacyPreferences =
                contextService.activityOrNull?.getPreferences(Activity.MODE_PRIVATE)
            val editor = privacyPreferences?.edit()
            if (editor != null) {
                if (ccpaMeta == "1") {
                    editor.putInt("gad_rdp", 1)
                } else {
                    editor.remove("gad_rdp")
                }
                editor.apply()
            }
        }

        // After this registration, option changes reach onCCPAStateChanged, onMuteAdSoundsChanged,
        // onTaggedForChildrenChanged and the other overrides below.
        settings.optionChangedEvent.add(this)

        // The lock taken here is released only in initNetwork, which runs after the SDK reports
        // completion and the callback is posted back through CASHandler.
        lockInitializeNetwork("IronSource")
        MobileAds.initialize(context, this)
        onMuteAdSoundsChanged(settings.mutedAdSounds)
    }

    /**
     * Reached through invoke. It reports success with an empty message regardless of the status
     * the SDK passed in.
     */
    fun initNetwork() {
        unlockInitializeNetwork("IronSource")
        onInitialized(true, "")
    }

    override fun onGDPRStateChanged(hasConsent: Boolean?) {}

    /**
     * Writes to the current activity's private preferences and returns without changes if there is
     * no activity. Example: true stores gad_rdp=1 and "1NY-"; false removes gad_rdp and stores
     * "1NN-"; null removes both keys.
     */
    override fun onCCPAStateChanged(doNotSell: Boolean?) {
        val editor =
            contextService.activityOrNull?.getPreferences(Activity.MODE_PRIVATE)?.edit() ?: return
        if (doNotSell == true) {
            editor.putInt("gad_rdp", 1)
            editor.putString("IABUSPrivacy_String", "1NY-") // [0-9][YN][YN][YN]
        } else if (doNotSell == false) {
            editor.remove("gad_rdp")
            editor.putString("IABUSPrivacy_String", "1NN-") // [0-9][YN][YN][YN]
        } else if (doNotSell == null) {
            editor.remove("gad_rdp")
            editor.remove("IABUSPrivacy_String")
        }
        editor.apply()
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        MobileAds.setAppMuted(mute)
    }

    /**
     * The builder starts from the current configuration, so only the child tags change and the
     * test device ids set in initMain are kept.
     */
    override fun onTaggedForChildrenChanged(isChild: Boolean?) {
        val config = MobileAds.getRequestConfiguration()
        val configBuilder = config.toBuilder()
        applyChildTagging(configBuilder, isChild)
        MobileAds.setRequestConfiguration(configBuilder.build())
    }

    override fun onDebugModeChanged(debug: Boolean) {}

    /**
     * The completion status is ignored; the call only posts this object with zero delay so that
     * initNetwork runs through CASHandler.
     */
    override fun onInitializationComplete(status: InitializationStatus?) = CASHandler.post(0L, this)
    override fun invoke() = initNetwork()

    companion object AdMobHelper {
        // Metadata overrides settings. Example: AM_gdpr "0" adds npa "1"; AM_gdpr "1" adds nothing
        // even when consent is false; with no metadata, consent false adds npa "1" and consent
        // null adds nothing. AM_ccpa and doNotSell decide rdp=1 in the same way. The extras bundle
        // is attached even when it is empty.
        @MainThread
        fun createRequest(agent: MediationAgent): AdRequest {
            val request = AdRequest.Builder()
            val extras = Bundle()
            val perso: String? = agent.getMetaData("AM_gdpr")
            if (perso != null) {
                if (perso == "0") {
                    extras.putString("npa", "1")
                }
            } else if (agent.adSettings.consent == false) {
                extras.putString("npa", "1")
            }
            val ccpa: String? = agent.getMetaData("AM_ccpa")
            if (ccpa != null) {
                if (ccpa == "1") {
                    extras.putInt("rdp", 1)
                }
            } else if (agent.adSettings.doNotSell == true) {
                extras.putInt("rdp", 1)
            }
            request.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            if (CAS.targetingOptions.location != null)
                request.setLocation(CAS.targetingOptions.location)
            return request.build()
        }

        // The order of checks matters: a size equal to BANNER maps directly before the adaptive
        // check runs. An adaptive size uses its width for the current orientation, and any other
        // unmatched size falls back to BANNER.
        fun toAdSize(size: com.cleversolutions.ads.AdSize, contextService: ContextService): com.google.android.gms.ads.AdSize {
            return when {
                size == com.cleversolutions.ads.AdSize.BANNER -> com.google.android.gms.ads.AdSize.BANNER
                size.isAdaptive -> com.google.android.gms.ads.AdSize
                    .getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        contextService.context, size.width
                    )
                size == com.cleversolutions.ads.AdSize.LEADERBOARD -> com.google.android.gms.ads.AdSize.LEADERBOARD
                size == com.cleversolutions.ads.AdSize.MEDIUM_RECTANGLE -> com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE
                else -> com.google.android.gms.ads.AdSize.BANNER
            }
        }
    }

    /**
     * A loaded ad counts as ready only if the base class agrees and the SDK object reports
     * isLoaded, which is checked on the main thread.
     */
    class AdMobRewardedAgent(
        private val adUnit: String,
        reserved: Boolean
    ) : MediationAgent(), () -> Unit {

        private var rewardedAd: RewardedAd? = null
        private val callback = AdMobRewardedCallback(this)
        private val loadCallback = AdMobRewardedLoadCallback(this)

        override fun disposeAd() {
            rewardedAd = null
            super.disposeAd()
        }

        /**
         * disposeAd clears rewardedAd, so a disposed agent never reports a cached ad even if the
         * base flag is still set.
         */
        override fun isAdCached() = super.isAdCached() && rewardedAd != null

        override fun isAdReady() = super.isAdReady() && checkAdReadyMainThread()

        override fun isAdReadyMainThread() = rewardedAd?.isLoaded == true

        /**
         * A new RewardedAd is created on every request; the load itself is deferred to the main
         * thread through invoke and loadRewarded.
         */
        override fun requestAd() {
            rewardedAd = RewardedAd(contextService.context, adUnit)
            CASHandler.main(0L, this)
        }

        override fun showAd() {
            rewardedAd!!.show(contextService.activity, callback)
        }

        @SuppressLint("MissingPermission")
        @MainThread
        fun loadRewarded() {
            // Any throwable from building the request or starting the load is reported as a load
            // failure using its string, so it does not escape the main-thread task.
            try {
                rewardedAd!!.loadAd(AdMobHelper.createRequest(this), loadCallback)
            } catch (error: Throwable) {
                onAdFailedToLoad(error.toString())
            }
        }

        override fun invoke() = loadRewarded()

        override fun getVersionInfo(): String {
            return ""
        }

    }

    /**
     * Maps the SDK show events onto the agent: an earned reward becomes onAdCompleted, and a show
     * failure without a message is reported as "Unknown error".
     */
    private class AdMobRewardedCallback(private val agent: MediationAgent) : RewardedAdCallback() {

        override fun onUserEarnedReward(item: RewardItem) {
            agent.onAdCompleted()
        }

        override fun onRewardedAdOpened(): Unit = agent.onAdShown()

        override fun onRewardedAdClosed(): Unit = agent.onAdClosed()

        override fun onRewardedAdFailedToShow(adError: AdError?) {
            val error = adError?.message ?: "Unknown error"
            agent.showFailed(error, 0L)
        }

    }

    private class AdMobRewardedLoadCallback(private val agent: MediationAgent) :
        RewardedAdLoadCallback() {

        override fun onRewardedAdLoaded() {
            agent.onAdLoaded()
        }

        /**
         * A null error becomes "Unknown error", code 3 becomes "No Fill", and any other code
         * passes on the SDK's message.
         */
        override fun onRewardedAdFailedToLoad(error: LoadAdError?) {
            if (error == null) {
                agent.onAdFailedToLoad("Unknown error")
            } else {
                val reason = when (error.code) {
                    3 -> "No Fill"
                    else -> error.message
                }
                agent.onAdFailedToLoad(reason)
            }
        }

    }

    /**
     * The listener is attached when each InterstitialAd is created, so its load, open and close
     * events all reach this agent through AdMobAdListener.
     */
    private class AdMobInterstitialAgent(
        private val adUnit: String
    ) : MediationAgent(), () -> Unit {

        private var interstitialAd: InterstitialAd? = null
        private val listener = AdMobAdListener(this)

        override fun disposeAd() {
            interstitialAd = null
            super.disposeAd()
        }

        override fun isAdCached() = super.isAdCached() && interstitialAd != null

        override fun isAdReady() = super.isAdReady() && checkAdReadyMainThread()

        override fun isAdReadyMainThread() = interstitialAd?.isLoaded == true

        override fun requestAd() {
            interstitialAd = InterstitialAd(contextService.context).apply {
                adUnitId = adUnit
                adListener = listener
            }
            CASHandler.main(0L, this)
        }

        override fun showAd() {
            interstitialAd!!.show()
        }

        @SuppressLint("MissingPermission")
        @MainThread
        fun loadInterstitial() {
            // As with the rewarded agent, failures thrown while loading are turned into
            // onAdFailedToLoad rather than propagated.
            try {
                interstitialAd!!.loadAd(AdMobHelper.createRequest(this))
            } catch (error: Throwable) {
                onAdFailedToLoad(error.toString())
            }
        }

        override fun invoke() = loadInterstitial()

        override fun getVersionInfo(): String {
            return "19.6.0"
        }
    }

    private class AdMobBannerAgent(private val adUnit: String) :
        MediationBannerAgent(false, 3),
        () -> Unit {

        private var adView: AdView? = null
        private val listener = AdMobAdListener(this)

        /**
         * The base class is disposed first. The view is then destroyed through destroyMainThread,
         * which ends in onDestroyMainThread below.
         */
        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(adView)
            adView = null
        }

        override fun getView() = adView

        /**
         * The existing view is reused while the requested size matches loadedSize. Example:
         * switching from BANNER to LEADERBOARD disposes the old view and builds a new one; the
         * same size with a ready ad reports loaded at once without a new request.
         */
        override fun requestAd() {
            if (adView == null || size != loadedSize) {
                disposeAd()
                loadedSize = size
                adView = AdView(contextService.context).apply {
                    setBackgroundColor(Color.TRANSPARENT)
                    adSize = AdMobHelper.toAdSize(size, contextService)
                    adUnitId = adUnit
                }
            } else if (isAdReady) {
                onAdLoaded()
                return
            }
            CASHandler.main(0L, this)
            // Refreshing is enabled when the agent is overpriced or the refresh interval differs
            // from 30; showAd recomputes this in case settings have changed.
            isRefreshable = isOverpriced || adSettings.bannerRefreshInterval != 30
            super.requestAd()
        }

        override fun showAd() {
            isRefreshable = isOverpriced || adSettings.bannerRefreshInterval != 30
            super.showAd()
            // The view is resumed only after the base show, and loadBanner pauses it first, so a
            // view that is loading but not shown stays paused.
            adView!!.resume()
        }

        @SuppressLint("MissingPermission")
        @MainThread
        fun loadBanner() {
            try {
                adView!!.apply {
                    pause()
                    adListener = listener
                    loadAd(AdMobHelper.createRequest(this@AdMobBannerAgent))
                }
            } catch (th: Throwable) {
                onAdFailedToLoad(th.toString())
            }
        }

        override fun invoke() = loadBanner()

        /**
         * Pausing before the base hide stops the hidden view's activity until the next showAd
         * resumes it.
         */
        override fun hideAd() {
            adView?.pause()
            super.hideAd()
        }

        /**
         * Only AdView instances are destroyed; the base handling runs for any object.
         */
        override fun onDestroyMainThread(ad: Any) {
            super.onDestroyMainThread(ad)
            if (ad is AdView) ad.destroy()
        }

        override fun getVersionInfo(): String {
            return "19.6.0"
        }
    }

    /**
     * Shared by the interstitial and banner agents. Leaving the application is reported as a
     * click, and load errors are mapped in the same way as for rewarded ads.
     */
    class AdMobAdListener(private val agent: MediationAgent) : AdListener() {
        override fun onAdLoaded() {
            agent.onAdLoaded()
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            if (error == null) {
                agent.onAdFailedToLoad("Unknown error")
            } else {
                val reason = when (error.code) {
                    3 -> "No Fill"
                    else -> error.message
                }
                agent.onAdFailedToLoad(reason)
            }
        }

        override fun onAdClosed(): Unit = agent.onAdClosed()

        override fun onAdOpened(): Unit = agent.onAdShown()

        override fun onAdLeftApplication(): Unit = agent.onAdClicked()
    }

    /**
     * Both the child-directed and the under-age tag always get the same value: -1 for null, 1 for
     * true and 0 for false.
     */
    private fun applyChildTagging(config: RequestConfiguration.Builder, isChild: Boolean?) {
        if (isChild == null) {
            config.setTagForChildDirectedTreatment(-1)
            config.setTagForUnderAgeOfConsent(-1)
        } else if (isChild) {
            config.setTagForChildDirectedTreatment(1)
            config.setTagForUnderAgeOfConsent(1)
        } else {
            config.setTagForChildDirectedTreatment(0)
            config.setTagForUnderAgeOfConsent(0)
        }
    }
}
