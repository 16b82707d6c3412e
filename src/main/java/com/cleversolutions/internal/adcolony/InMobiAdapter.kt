/*
 * Connects the InMobi SDK to the mediation framework. The adapter reads the account ID and
 * per-format RTB flags from mediation info, then starts the SDK on the main thread with targeting
 * and GDPR data. It also passes later debug, mute, consent and child-directed option changes on to
 * the SDK. Each banner, interstitial or rewarded agent owns one InMobi ad object and a listener
 * that turns SDK callbacks into agent events. In RTB mode loading has two steps: a preload reports
 * a bid, onAdFetchSuccessful sets loadPending, and a later load call finishes the load on that
 * same instance. Load failures from both listeners go through reportRequestStatus.
 */
package com.cleversolutions.internal.adcolony

import android.widget.FrameLayout
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.ManagerHolder
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONObject

/**
 * Implements () -> Unit so the adapter itself can be posted to CASHandler.main, where invoke runs
 * initSdk.
 */
class InMobiAdapter : MediationAdapter("InMobi"),
    AdsSettings.OptionsListener, SdkInitializationListener,
    () -> Unit {

    /**
     * Each flag only goes from false to true, once any prepared MediationInfo has the matching
     * key. Each flag picks the placement key and the rtbMode of every agent built after that.
     */
    private var bannerRtb: Boolean = false
    private var interRtb: Boolean = false
    private var rewardRtb: Boolean = false

    /**
     * An empty appID fails initialization before any SDK call. Otherwise the adapter registers for
     * option changes and pushes the current debug, mute and child-directed values into the static
     * SDK. Only then is initSdk posted with zero delay.
     */
    override fun initMain() {
        if (appID.isEmpty()) {
            onInitialized(false, "Empty account ID")
            return
        }
        settings.optionChangedEvent.add(this)
        onDebugModeChanged(settings.debugMode)
        onMuteAdSoundsChanged(settings.mutedAdSounds)
        onTaggedForChildrenChanged(settings.isTaggedForChildren)
        CASHandler.main(0L, this)
    }

    /**
     * May run for several MediationInfo objects. The account ID is read only while appID is still
     * empty, so the first non-empty value is kept.
     */
    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        if (appID.isEmpty()) {
            appID = info.getString("AccountID", "YOUR_INMOBI_ACCOUNT_ID", "")
        }
        if (!bannerRtb && info.settings.contains("banner_rtb")) {
            bannerRtb = true
        }
        if (!interRtb && info.settings.contains("inter_rtb")) {
            interRtb = true
        }
        if (!rewardRtb && info.settings.contains("reward_rtb")) {
            rewardRtb = true
        }
    }

    override fun invoke() {
        initSdk()
    }

    /**
     * Targeting is written to the static InMobiSdk before init. An age of 0 counts as unset, and
     * any gender other than 1 or 2 leaves the SDK gender untouched. The init result comes back
     * through onInitializationComplete, because this adapter is passed as the listener.
     */
    fun initSdk() {
        val context = ManagerHolder.contextHolder.getContextOrNull()
        if (context == null) {
            onInitialized(false, "Context is null")
            return
        }
        val targetingOptions = CAS.targetingOptions
        if (targetingOptions.age != 0) {
            InMobiSdk.setAge(targetingOptions.age)
        }
        // Gender: 1 = male, 2 = female
        if (targetingOptions.gender == 1) {
            InMobiSdk.setGender(InMobiSdk.Gender.MALE)
        } else if (targetingOptions.gender == 2) {
            InMobiSdk.setGender(InMobiSdk.Gender.FEMALE)
        }
        val location = targetingOptions.location
        if (location != null) {
            InMobiSdk.setLocation(location)
        }
        InMobiSdk.init(context, appID, buildGdprData(), this)
    }

    /**
     * IM_gdpr metadata takes precedence over the consent setting: a value of "1" means consent is
     * available and any other present value means it is not. For example, metadata "0" gives
     * gdpr_consent_available false whatever the setting holds. Every object built has gdpr "1",
     * and IM_iab is added as gdpr_consent only when present.
     */
    private fun buildGdprData(): JSONObject? {
        val meta = getMetaData("IM_gdpr")
        val gdprConsent = when {
            // With no IM_gdpr metadata and no consent setting, no GDPR object is built and
            // null is passed on.
            meta == null -> settings.consent ?: return null
            else -> meta == "1"
        }
        val json = JSONObject()
        json.put("gdpr_consent_available", gdprConsent)
        json.put("gdpr", "1")
        getMetaData("IM_iab")?.let { consent ->
            json.put("gdpr_consent", consent)
        }
        return json
    }

    /**
     * A null error counts as success. Otherwise the error's localized message, or an empty string,
     * is reported.
     */
    override fun onInitializationComplete(error: Error?) {
        onInitialized(error == null, error?.localizedMessage.orEmpty())
    }

    override fun onDebugModeChanged(debugMode: Boolean) {
        InMobiSdk.setLogLevel(if (debugMode) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.NONE)
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        InMobiSdk.setApplicationMuted(muted)
    }

    /**
     * The gdpr argument is not read. The object is rebuilt from metadata and settings, so
     * updateGDPRConsent can receive null.
     */
    override fun onGDPRStateChanged(gdpr: Boolean?) {
        InMobiSdk.updateGDPRConsent(buildGdprData())
    }

    override fun onCCPAStateChanged(ccpa: Boolean?) {
        // Ignore
    }

    /**
     * Acts only when the flag is true and the targeting age is below 18, which includes the unset
     * age 0. A false or null flag leaves whatever age group and education were set earlier.
     */
    override fun onTaggedForChildrenChanged(
        isTaggedForChildren: Boolean?
    ) {
        if (isTaggedForChildren == true && CAS.targetingOptions.age < 18) {
            InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BELOW_18)
            InMobiSdk.setEducation(InMobiSdk.Education.HIGH_SCHOOL_OR_LESS)
        }
    }

    /**
     * The RTB flag chooses both the info key the placement ID is read from and the agent's
     * rtbMode.
     */
    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return if (bannerRtb) BannerAgent(info.getLong("banner_rtb", 1577468841783, null),
            this, true)
        else BannerAgent(info.getLong("banner_PlacementID", 1577468841783, null),
            this, false)
    }

    /**
     * The same key choice as for banners, using the inter_ keys; the agent type is shared with
     * rewarded.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return if (interRtb) FullscreenAgent(info.getLong("inter_rtb", 1576410358991, null),
            this, true)
        else FullscreenAgent(info.getLong("inter_PlacementID", 1576410358991, null),
            this, false)
    }

    /**
     * Rewarded ads reuse FullscreenAgent; only the keys differ from interstitial.
     */
    override fun initRewarded(info: MediationInfo): MediationAgent {
        return if (rewardRtb) FullscreenAgent(info.getLong("reward_rtb", 1577998275231, null),
            this, true)
        else FullscreenAgent(info.getLong("reward_PlacementID", 1577998275231, null),
            this, false)
    }

    override fun getVersionAndVerify(): String {
        return InMobiSdk.getVersion()
    }

    override fun getRequiredVersion(): String {
        return "9.1.1"
    }

    /**
     * Maps an InMobi status to an agent result. Some codes pass a second value (5f or 10f) to
     * onAdFailedToLoad. A null status or an unlisted code reports the status message, which is
     * null when the status is null.
     */
    fun reportRequestStatus(agent: MediationAgent, error: InMobiAdRequestStatus?) {
        when (error?.statusCode) {
            InMobiAdRequestStatus.StatusCode.NO_FILL ->
                agent.onAdFailedToLoad("No Fill")
            InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST ->
                agent.onAdFailedToLoad("The Ad Request cannot be done so frequently", 5f)
            InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT ->
                agent.onAdFailedToLoad("Poor internet connection", 10f)
            InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED ->
                agent.onAdFailedToLoad("Is not GDPR compliant", 5f)
            // A repeated load of an ad that is already loaded is reported as success rather than
            // failure.
            InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD ->
                agent.onAdLoaded()
            else -> agent.onAdFailedToLoad(error?.message)
        }
    }

    /**
     * The fetch callbacks act only in RTB mode, where a preload reports a bid before the full
     * load.
     */
    private class BannerListener(
        private val agent: BannerAgent,
        private val provider: InMobiAdapter
    ) : BannerAdEventListener() {
        override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, info: AdMetaInfo) {
            agent.onAdLoaded()
        }

        override fun onAdLoadFailed(
            inMobiBanner: InMobiBanner,
            status: InMobiAdRequestStatus
        ) {
            provider.reportRequestStatus(agent, status)
        }

        override fun onAdFetchSuccessful(inMobiBanner: InMobiBanner, info: AdMetaInfo) {
            // A positive bid marks the banner as pending, so the next loadBanner completes it with
            // preloadManager.load instead of building a new one. A bid of 0 or less fails the
            // request.
            if (agent.rtbMode) {
                val price = info.bid
                if (price > 0.0) {
                    agent.loadPending = true
                    agent.onAdFetched(price)
                } else {
                    agent.onAdFailedToLoad("Loaded but failed to Fetch CPM")
                }
            }
        }

        override fun onAdFetchFailed(
            inMobiBanner: InMobiBanner,
            status: InMobiAdRequestStatus
        ) {
            // Clearing pending makes a later load start over with a fresh banner.
            if (agent.rtbMode) {
                agent.loadPending = false
                provider.reportRequestStatus(agent, status)
            }
        }

        override fun onAdClicked(inMobiBanner: InMobiBanner, data: MutableMap<Any, Any>) {
            agent.onAdClicked()
        }
    }

    /**
     * Holds one InMobiBanner inside a FrameLayout sized from the agent's size. loadPending links
     * the preload and load halves of an RTB request.
     */
    private class BannerAgent(
        private val placementId: Long, provider: InMobiAdapter, rtb: Boolean
    ) : MediationBannerAgent(), () -> Unit {

        private val listener = BannerListener(this, provider)
        private var banner: InMobiBanner? = null
        var loadPending: Boolean = false
        private var view: FrameLayout? = null

        init {
            rtbMode = rtb
        }

        override fun getView(): FrameLayout? {
            return view
        }

        /**
         * Stops when validateSize fails. An ad that is already ready is reported loaded again
         * without a new request. Otherwise loadBanner is posted to the main thread, and
         * super.requestAd is called after the post.
         */
        override fun requestAd() {
            if (!validateSize()) return
            if (isAdReady) {
                onAdLoaded()
                return
            }
            CASHandler.main(0L, this)
            super.requestAd()
        }

        override fun invoke() {
            loadBanner()
        }

        fun loadBanner() {
            try {
                val activity = contextService.activity
                val current: InMobiBanner
                // Reuses the preloaded banner while a bid is pending. banner!! depends on
                // loadPending being set only by the fetch callback of a banner this method stored.
                if (loadPending) {
                    current = banner!!
                } else {
                    // A failing destroy of the old banner is only logged, so a replacement can
                    // still be built.
                    try {
                        banner?.destroy()
                    } catch (err: Throwable) {
                        warning("Destroy error: $err")
                    }
                    current = InMobiBanner(activity, placementId)
                    current.setEnableAutoRefresh(false)
                    current.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
                    current.setListener(listener)
                    banner = current

                    // The banner gets pixel dimensions from the agent's size. The wrapper copies
                    // the same params and is built with the application context.
                    val params = FrameLayout.LayoutParams(
                        size.widthPixels(current.context),
                        size.heightPixels(current.context)
                    )
                    current.layoutParams = params

                    val context = activity.applicationContext
                    view = FrameLayout(context).apply {
                        layoutParams = FrameLayout.LayoutParams(params)
                        addView(current)
                    }
                }

                // The coppa extra is set only when the child-directed setting is known: true gives
                // "1" and false gives "0".
                val tfc = adSettings.isTaggedForChildren
                if (tfc != null) {
                    current.setExtras(hashMapOf("coppa" to if (tfc) "1" else "0"))
                }

                // There are three paths. Without RTB the banner loads directly. With RTB and a
                // pending bid, the flag is cleared and the load is completed. With RTB and no
                // pending bid, a preload is started to obtain a bid.
                if (!rtbMode) {
                    current.load(activity)
                } else if (loadPending) {
                    loadPending = false
                    current.preloadManager.load()
                } else {
                    current.preloadManager.preload()
                }
            } catch (err: Throwable) {
                view = null
                banner = null
                loadPending = false
                onAdFailedToLoad(err.toString())
            }
        }

        /**
         * Clearing loadPending makes the next loadBanner build a new banner instead of completing
         * the old preload.
         */
        override fun onExpiring() {
            super.onExpiring()

            loadPending = false
        }

        override fun getVersionInfo(): String = InMobiSdk.getVersion()

        /**
         * Destroys the banner and clears every reference and the pending flag.
         */
        override fun disposeAd() {
            super.disposeAd()

            banner?.destroy()
            view = null
            banner = null
            loadPending = false
        }
    }

    /**
     * Shared by the interstitial and rewarded agents. onRewardsUnlocked is reported as completion,
     * and load failure, dismissal and fetch failure all clear loadPending.
     */
    private class InterstitialListener(private val agent: FullscreenAgent,
                                       private val provider: InMobiAdapter
    ) : InterstitialAdEventListener() {

        override fun onAdLoadSucceeded(
            inMobiInterstitial: InMobiInterstitial,
            info: AdMetaInfo
        ) {
            agent.onAdLoaded()
        }

        override fun onAdLoadFailed(
            inMobiInterstitial: InMobiInterstitial,
            status: InMobiAdRequestStatus
        ) {
            agent.loadPending = false
            provider.reportRequestStatus(agent, status)
        }

        override fun onAdFetchSuccessful(
            inMobiInterstitial: InMobiInterstitial,
            info: AdMetaInfo
        ) {
            if (agent.rtbMode) {
                val price = info.bid
                if (price > 0.0) {
                    agent.loadPending = true
                    agent.onAdFetched(price)
                } else {
                    agent.onAdFailedToLoad("Loaded but failed to Fetch CPM")
                }
            }
        }

        override fun onAdFetchFailed(
            inMobiInterstitial: InMobiInterstitial,
            status: InMobiAdRequestStatus
        ) {
            if (agent.rtbMode) {
                agent.loadPending = false
                provider.reportRequestStatus(agent, status)
            }
        }

        override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, data: MutableMap<Any, Any>) {
            agent.onAdClicked()
        }

        /**
         * Clearing pending on close makes the next request create a new interstitial.
         */
        override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
            agent.loadPending = false
            agent.onAdClosed()
        }

        /**
         * The callback carries no reason, so a fixed message and the code -1 are reported.
         */
        override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
            agent.showFailed("Internal", -1L)
        }

        override fun onAdDisplayed(
            inMobiInterstitial: InMobiInterstitial,
            info: AdMetaInfo
        ) {
            agent.onAdShown()
        }

        override fun onRewardsUnlocked(
            inMobiInterstitial: InMobiInterstitial,
            rewards: MutableMap<Any, Any>
        ) {
            agent.onAdCompleted()
        }
    }

    /**
     * Serves both interstitial and rewarded placements. The base caching and readiness checks are
     * narrowed by whether an instance exists and whether the SDK reports it ready.
     */
    private class FullscreenAgent(private val placementId: Long,
                                  provider: InMobiAdapter, rtb: Boolean
    ) : MediationAgent(), () -> Unit {

        private val listener = InterstitialListener(this, provider)
        private var interstitial: InMobiInterstitial? = null
        var loadPending: Boolean = false

        init {
            rtbMode = rtb
        }

        override fun showAd() {
            interstitial!!.show()
        }

        override fun isAdCached(): Boolean {
            return super.isAdCached() && interstitial != null
        }

        /**
         * Reads the instance's isReady, and returns false when there is no instance.
         */
        override fun isAdReadyMainThread(): Boolean = interstitial?.isReady ?: false

        /**
         * Readiness requires both the base state and checkAdReadyMainThread.
         */
        override fun isAdReady(): Boolean = super.isAdReady() && checkAdReadyMainThread()

        /**
         * Unlike the banner agent, this does no ready check and no base requestAd call; every
         * request posts loadInterstitial.
         */
        override fun requestAd() {
            CASHandler.main(0L, this)
        }

        override fun invoke() {
            loadInterstitial()
        }

        /**
         * Follows the same three paths as loadBanner. When no bid is pending, a new instance with
         * the shared listener replaces the stored one.
         */
        fun loadInterstitial() {
            try {
                // A pending bid is finished on the instance that preloaded it.
                val current = interstitial.takeIf { loadPending } ?: InMobiInterstitial(
                    contextService.activity,
                    placementId,
                    listener
                )
                interstitial = current

                val tfc = adSettings.isTaggedForChildren
                if (tfc != null) {
                    current.setExtras(hashMapOf("coppa" to if (tfc) "1" else "0"))
                }

                if (!rtbMode) {
                    current.load()
                } else if (loadPending) {
                    loadPending = false
                    current.preloadManager.load()
                } else {
                    current.preloadManager.preload()
                }
            } catch (err: Throwable) {
                onAdFailedToLoad(err.toString())
            }
        }

        override fun getVersionInfo(): String = InMobiSdk.getVersion()

        /**
         * Dropping the instance makes isAdCached return false, and clearing loadPending makes the
         * next load build a new interstitial.
         */
        override fun onExpiring() {
            super.onExpiring()

            loadPending = false
            interstitial = null
        }

        /**
         * Drops the instance reference only; loadPending is left unchanged.
         */
        override fun disposeAd() {
            super.disposeAd()

            interstitial = null
        }
    }
}
