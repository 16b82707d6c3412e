/*
 * Connects the SuperAwesome ad SDK to the mediation framework by building banner, interstitial and
 * rewarded agents from network settings or fixed demo placements. Fullscreen agents are stored in
 * two maps keyed by placement id. initMain registers the adapter as the shared listener for both
 * SAInterstitialAd and SAVideoAd. onEvent then forwards each SDK event, posted through CASHandler,
 * to the agent in either map that owns the placement. Banner agents do not use these maps and
 * receive events straight from their own SABannerAd views.
 */
package com.cleversolutions.internal.adcolony

import android.util.Log
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import tv.superawesome.lib.sautils.SAUtils
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVersion
import tv.superawesome.sdk.publisher.SAVideoAd
import java.util.LinkedHashMap

class SuperAwesomeAdapter : MediationAdapter("SuperAwesome"), SAInterface {

    /**
     * onEvent looks agents up here by placement, so each id may be registered only once per map.
     */
    private val interstitialAgents = LinkedHashMap<Int, SuperAwesomeFullscreenAgent>()
    private val rewardedAgents = LinkedHashMap<Int, SuperAwesomeFullscreenAgent>()

    /**
     * Reads VERSION_NAME from the SDK's BuildConfig by reflection; if that class or field is
     * absent, forName or getField throws instead of returning a version.
     */
    override fun getVersionAndVerify(): String {
        val clazz = Class.forName("tv.superawesome.sdk.BuildConfig")
        val field = clazz.getField("VERSION_NAME")
        return field.get(null) as String
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (info.isDemo()) {
            return SuperAwesomeBannerAgent(TEST_PLACEMENT_BANNER, TEST_PLACEMENT_BANNER_PAD,
                TEST_PLACEMENT_BANNER_MPU)
        }
        // A missing key falls back to 0, and requestAd treats a placement below 1 as an
        // unsupported size.
        val data = info.readSettings()
        return SuperAwesomeBannerAgent(
            data.optInt("banner_Id", 0),
            data.optInt("banner_tablet", 0),
            data.optInt("banner_mpu", 0)
        )
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val placement: Int
        val isVideo: Boolean
        if (info.isDemo()) {
            placement = TEST_PLACEMENT_INTER
            isVideo = false
            // Test mode is set on the SAInterstitialAd class, not on one placement.
            SAInterstitialAd.enableTestMode()
        } else {
            val data = info.readSettings()
            placement = data.optInt("inter_Id", 0)
            // An absent inter_Id gives optInt's default of 0, so this throws.
            if (placement < 1) throw Error("Empty ID")
            // Any positive isInterVideo value makes this agent load and play through SAVideoAd
            // instead of SAInterstitialAd.
            isVideo = data.optInt("isInterVideo", 0) > 0
        }
        // Demo agents share TEST_PLACEMENT_INTER, so a second demo interstitial init also throws
        // here.
        if (interstitialAgents.containsKey(placement))
            throw Error("Placement already exist")

        val agent = SuperAwesomeFullscreenAgent(placement, isVideo, false)
        interstitialAgents[placement] = agent
        return agent
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (info.isDemo()) {
            SAVideoAd.enableTestMode()
        }
        val placement = info.getInt("reward_Id", TEST_PLACEMENT_REWARD, 0)
        if (rewardedAgents.containsKey(placement))
            throw Error("Placement already exist")

        // Rewarded agents always use video with the reward flag set, so they show the close-button
        // warning and report completion on adEnded.
        val agent = SuperAwesomeFullscreenAgent(placement, true, true)
        rewardedAgents[placement] = agent
        return agent
    }


    override fun initMain() {
        val context = contextService.application
        // Both listeners are set before AwesomeAds.init so events for every fullscreen placement
        // reach onEvent; the two video settings after init apply to interstitial video agents as
        // well as rewarded ones.
        SAInterstitialAd.setListener(this)
        SAVideoAd.setListener(this)
        AwesomeAds.init(context, settings.debugMode)
        SAVideoAd.disableCloseAtEnd()
        SAVideoAd.setCloseButton(true)
        onInitializeDelayed()
    }


    override fun onEvent(placementId: Int, event: SAEvent?) {
        // If one id is in both maps, both agents receive the event; their active flags keep only
        // the showing agent reacting to show events.
        CASHandler.post {
            interstitialAgents[placementId]?.handleEvent(event)
            rewardedAgents[placementId]?.handleEvent(event)
        }
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
    }

    override fun getRequiredVersion() = REQUIRED_VERSION


    /**
     * Implements () -> Unit so the agent can pass itself to CASHandler.main as the task that runs
     * startLoad.
     */
    private class SuperAwesomeFullscreenAgent(
        private val placement: Int,
        private val video: Boolean,
        private val reward: Boolean
    ) : MediationAgent(), () -> Unit {

        // Set while this agent's ad is being shown
        private var active = false

        /**
         * Load results are reported whatever the active flag; show, click, close and end events
         * count only while showAd has set active, so events arriving after a close are ignored.
         */
        fun handleEvent(event: SAEvent?) {
            if (event == null) return
            when (event) {
                SAEvent.adAlreadyLoaded, SAEvent.adLoaded -> onAdLoaded()
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adShown -> if (active) onAdShown()
                SAEvent.adClicked -> if (active) onAdClicked()
                SAEvent.adFailedToShow -> if (active) {
                    active = false
                    Log.e("CAS", "Catched SuperAwesome", Error())
                    showFailed("Internal", -1L)
                }
                SAEvent.adClosed -> if (active) {
                    active = false
                    onAdClosed()
                }
                // Completion is reported only for rewarded agents and only before adClosed clears
                // active.
                SAEvent.adEnded -> if (active && reward) {
                    onAdCompleted()
                }
                else -> {}
            }
        }

        override fun requestAd() {
            CASHandler.main(0L, this)
        }

        override fun invoke() {
            startLoad()
        }

        fun startLoad() {
            // When the SDK already holds an ad for this placement, it reports loaded without a new
            // SDK load.
            if (isAdReadyMainThread()) {
                onAdLoaded()
                return
            }
            try {
                if (video) {
                    SAVideoAd.load(placement, contextService.activity)
                } else {
                    SAInterstitialAd.load(placement, contextService.activity)
                }
            } catch (e: Throwable) {
                // Any throwable from the SDK load becomes a load failure carrying its text.
                onAdFailedToLoad(e.toString())
            }
        }

        override fun showAd() {
            // Set before play so the adShown event triggered by play is accepted.
            active = true
            if (video) {
                SAVideoAd.setCloseButtonWarning(reward)
                SAVideoAd.play(placement, contextService.activity)
            } else SAInterstitialAd.play(placement, contextService.activity)
        }

        override fun isAdReady(): Boolean {
            return super.isAdReady() && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean = if (video)
            SAVideoAd.hasAdAvailable(placement) else SAInterstitialAd.hasAdAvailable(placement)

        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

    }

    /**
     * Picks one of three placements from loadedSizeIndex, creates a new SABannerAd for each
     * request and receives its events itself.
     */
    private class SuperAwesomeBannerAgent(
        private val placement: Int,
        private val placementTablet: Int,
        private val placementMPU: Int
    ) : MediationBannerAgent(), SAInterface {

        private var bannerView: SABannerAd? = null
        /**
         * Chosen once per agent and given as the view id to every banner this agent creates.
         */
        private val requestId = SAUtils.randomNumberBetween(1_000_000, 1_500_000)
        // Set after a load request until the banner is played
        private var pendingShow = false

        fun setView(view: SABannerAd?) {
            bannerView = view
        }

        override fun getView(): SABannerAd? = bannerView

        override fun isAdReady(): Boolean {
            return super.isAdReady() && getView()?.hasAdAvailable() ?: false
        }

        override fun onEvent(placementId: Int, event: SAEvent?) {
            // Events whose placement matches none of the three configured ids are dropped without
            // logging.
            if (placement != placementId && placementId != placementTablet && placementId != placementMPU) return
            if (event != null) {
                when (event) {
                    SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> {
                        onAdLoaded(); return
                    }
                    SAEvent.adEmpty -> {
                        onAdFailedToLoad("No Fill"); return
                    }
                    SAEvent.adFailedToLoad -> {
                        onAdFailedToLoad("Load failed"); return
                    }
                    SAEvent.adFailedToShow -> {
                        // Banner show failures pass WAIT_TIMEOUT to showFailed, while fullscreen
                        // agents pass -1.
                        showFailed("Internal", WAIT_TIMEOUT); return
                    }
                    SAEvent.adClicked -> {
                        onAdClicked(); return
                    }
                    else -> {}
                }
            }
            // Reached for a null event and for any event not handled above, such as adShown or
            // adClosed.
            log("Unknown event: $event")
        }

        override fun requestAd() {
            if (!validateSize()) return
            if (isAdReady()) {
                onAdLoaded()
                return
            }

            // Index 1 selects the tablet placement, 2 the MPU placement and any other index the
            // default; for example, index 2 with banner_mpu unset gives 0 and so onAdWrongSize.
            val placementId = when (loadedSizeIndex) {
                1 -> placementTablet
                2 -> placementMPU
                else -> placement
            }
            if (placementId < 1) {
                onAdWrongSize(); return
            }

            val banner = SABannerAd(contextService.activity)
            banner.id = requestId
            banner.setListener(this)
            if (isDemo) {
                banner.setTestMode(true)
            }
            banner.setColorTransparent()
            // The layout size is taken from the chosen loadedSize so the view matches the
            // requested banner format.
            banner.layoutParams = ViewGroup.LayoutParams(
                loadedSize.width,
                loadedSize.height
            )
            banner.load(placementId)
            // The view is stored so isAdReady can query hasAdAvailable and showAd can play it.
            setView(banner)
            // Lets showAd call play once per load; later showAd calls without a new request do not
            // replay.
            pendingShow = true
            super.requestAd()
        }

        override fun onDestroyMainThread(ad: Any) {
            super.onDestroyMainThread(ad)
            // Only SABannerAd instances are closed; other objects go just through the base
            // destroy.
            if (ad is SABannerAd) {
                ad.close()
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            // Clears the stored view, so isAdReady stays false until requestAd creates a new
            // banner.
            destroyMainThread(getView())
            setView(null)
        }

        override fun showAd() {
            super.showAd()
            if (pendingShow) {
                pendingShow = false
                getView()!!.play(contextService.activity)
            }
        }

        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)
    }

    companion object {
        /**
         * The demo placements are used only when MediationInfo reports demo mode; WAIT_TIMEOUT is
         * in milliseconds.
         */
        private const val REQUIRED_VERSION = "7.2.18"
        private const val WAIT_TIMEOUT = 4000L
        private const val TEST_PLACEMENT_INTER = 30473
        private const val TEST_PLACEMENT_REWARD = 30479
        private const val TEST_PLACEMENT_BANNER = 30471
        private const val TEST_PLACEMENT_BANNER_PAD = 30475
        private const val TEST_PLACEMENT_BANNER_MPU = 30472
    }
}
