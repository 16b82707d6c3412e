/*
 * Connects the StartApp SDK to the mediation framework: it initializes the SDK with targeting and
 * consent, then creates agents for banner, interstitial and rewarded ads. initMain checks the app
 * id and may enable test ads, then posts the adapter itself (a () -> Unit) to the main thread,
 * where invoke runs initSdk. After a successful init the adapter subscribes to option changes, so
 * later GDPR updates reach the SDK. Each agent builds its StartApp ad object, posts itself to the
 * main thread to load it with AdPreferences built from its tag and eCPM settings, and turns SDK
 * callbacks into the base agent's loaded, failed, shown, clicked and closed events.
 */
package com.cleversolutions.internal.adcolony

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerBase
import com.startapp.sdk.ads.banner.BannerListener
import com.startapp.sdk.ads.banner.Mrec
import com.startapp.sdk.ads.banner.banner3d.Banner3D
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.SDKAdPreferences
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.startapp.sdk.adsbase.VideoListener
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.model.AdPreferences

import org.json.JSONObject

/**
 * Implementing () -> Unit lets the adapter pass itself to CASHandler.main as a task.
 */
class StartAppAdapter : MediationAdapter("StartApp"),
    AdsSettings.OptionsListener, () -> Unit {

    init {
        log("version " + StartAppSDK.getVersion())
    }

    override fun getRequiredVersion(): String = "4.7.5"

    override fun getVersionAndVerify(): String = StartAppSDK.getVersion()

    override fun invoke() = initSdk()

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(3)
        // An app id that is already set is kept, so settings are only consulted while it is empty,
        // with an empty string when no key matches.
        if (appID.isEmpty()) {
            appID = info.getString("aplicationID", "ApplicationId", "")
        }
    }

    /**
     * Returns string values as they are and turns any other non-null value into text, so a numeric
     * tag 42 becomes "42"; a missing key gives null.
     */
    private fun JSONObject.readString(key: String): String? {
        val value = opt(key)
        if (value is String) {
            return value
        }
        return value?.toString()
    }

    fun initSdk() {
        try {
            val context = contextService.context
            // Set TargetingOptions
            val targetingOptions = CAS.targetingOptions

            val prefs = SDKAdPreferences()
            // An age of 0 counts as unset and leaves the SDK default.
            if (targetingOptions.age != 0) {
                prefs.age = targetingOptions.age
            }
            // Gender code 1 maps to male and 2 to female; any other code leaves gender unset.
            if (targetingOptions.gender == 1) {
                prefs.gender = SDKAdPreferences.Gender.MALE
            } else if (targetingOptions.gender == 2) {
                prefs.gender = SDKAdPreferences.Gender.FEMALE
            }
            StartAppSDK.init(context, appID, prefs, false)
            StartAppAd.enableConsent(context, false)
            StartAppAd.disableSplash()
            StartAppAd.disableAutoInterstitial()

            // Set consent
            val metaGDPR = getMetaData("StA_gdpr")
            // Metadata "StA_gdpr" overrides the settings: "1" means consent and any other value
            // means no consent. Without metadata, settings.consent is used, and when that is null
            // no consent call is made.
            val gdprConsent = if (metaGDPR == null) settings.consent else metaGDPR == "1"
            if (gdprConsent != null) StartAppSDK.setUserConsent(
                context,
                "pas",
                System.currentTimeMillis(),
                gdprConsent
            )
            // Registered only after init succeeds, so onGDPRStateChanged never runs against an SDK
            // that failed to start.
            settings.optionChangedEvent.add(this)

            onInitializeDelayed()
        } catch (e: Throwable) {
            // Any failure during setup, including from the SDK calls, is reported as a failed
            // initialization instead of being thrown.
            Log.e("CAS", "Catched StartApp", e)
            onInitialized(false, e.localizedMessage ?: "Throwable")
        }
    }

    override fun onGDPRStateChanged(consentGiven: Boolean?) {
        contextService.contextOrNull?.let { context ->
            val metaGDPR = getMetaData("StA_gdpr")
            // With no metadata and a null consentGiven, the early return leaves the consent
            // already in the SDK unchanged.
            val consent = (if (metaGDPR == null) consentGiven ?: return
                else metaGDPR == "1")
            StartAppSDK.setUserConsent(
                context,
                "pas",
                System.currentTimeMillis(),
                consent
            )
        }
    }

    /**
     * Other option changes have no StartApp counterpart and are ignored.
     */
    override fun onCCPAStateChanged(doNotSell: Boolean?) = Unit
    override fun onDebugModeChanged(enabled: Boolean) = Unit
    override fun onMuteAdSoundsChanged(muted: Boolean) = Unit
    override fun onTaggedForChildrenChanged(isTFC: Boolean?) = Unit

    override fun initMain() {
        // Without an app id the SDK is never started and initialization fails at once.
        if (appID.isEmpty()) {
            onInitialized(false, "App id is empty")
            return
        }

        if (isDemoAdMode) {
            StartAppSDK.setTestAdsEnabled(true)
        }

        // Runs invoke, and through it initSdk, on the main thread.
        CASHandler.main(0, this)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (info.isDemo)
            // Demo agents get no tag and a 0.0 eCPM, which matches neither floor branch, so no
            // minimum CPM is set.
            return BannerAgent(null, 0.0, false)

        val data = info.readSettings()
        return BannerAgent(
            data.readString("banner_tag"),
            data.optDouble("banner_ecpm", -1.0),
            data.optInt("banner_3DMode", 0) > 0)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        if (info.isDemo)
            return FullscreenAgent(StartAppAd.AdMode.AUTOMATIC, null, 0.0)

        val data = info.readSettings()
        return FullscreenAgent(
            StartAppAd.AdMode.AUTOMATIC,
            data.readString("inter_tag"),
            data.optDouble("inter_ecpm", -1.0))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (info.isDemo)
            return FullscreenAgent(StartAppAd.AdMode.REWARDED_VIDEO, null, 0.0)

        val data = info.readSettings()
        return FullscreenAgent(
            StartAppAd.AdMode.REWARDED_VIDEO,
            data.readString("reward_tag"),
            data.optDouble("reward_ecpm", -1.0))
    }

    /**
     * Serves both interstitial and rewarded ads; mode selects which one StartApp loads.
     */
    private class FullscreenAgent(private val mode: StartAppAd.AdMode,
                                  private val tag: String?, private val minEcpm: Double)
        : MediationAgent(), AdEventListener, AdDisplayListener,
            VideoListener, () -> Unit {

        private var ad: StartAppAd? = null

        override fun getVersionInfo(): String = StartAppSDK.getVersion()

        override fun requestAd() {
            val ad = StartAppAd(contextService.context)
            if (mode == StartAppAd.AdMode.REWARDED_VIDEO) {
                // Only rewarded ads get a video listener, so onVideoCompleted fires only for them.
                ad.setVideoListener(this)
            }
            this.ad = ad
            // The ad object is created here and loaded in invoke on the main thread, so invoke
            // depends on requestAd having set ad first.
            CASHandler.main(0, this)
        }

        override fun invoke() {
            try {
                val prefs = AdPreferences()
                if (adSettings.mutedAdSounds) {
                    prefs.muteVideo()
                }
                // Example: minEcpm 2.5 sets 2.5; minEcpm -1.0 with floorEcpm 1.2 sets 1.2; minEcpm
                // 0.0 sets nothing.
                if (minEcpm > 0.0) {
                    prefs.setMinCpm(minEcpm)
                } else if (minEcpm < 0.0 && floorEcpm > 0.0) {
                    prefs.setMinCpm(floorEcpm)
                }
                if (tag?.isNotEmpty() == true) {
                    prefs.setAdTag(tag)
                }
                ad!!.loadAd(mode, prefs, this)
            } catch (e: Throwable) {
                // Errors thrown while loading are reported as a load failure, not propagated.
                onAdFailedToLoad(e.toString())
            }
        }

        override fun isAdCached(): Boolean {
            // Requires an ad object on top of the base check, so nothing counts as cached before
            // requestAd.
            return super.isAdCached() && ad != null
        }

        override fun isAdReady(): Boolean {
            return super.isAdReady() && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            // Reads the SDK's own ready flag; a null ad counts as not ready.
            return ad?.isReady == true
        }

        override fun showAd() {
            ad!!.showAd(tag, this)
        }

        override fun onReceiveAd(ad: Ad?) = onAdLoaded()

        override fun onFailedToReceiveAd(ad: Ad?) {
            if (ad != null) {
                val error = ad.errorMessage
                // Errors whose message contains "204" are reported as "No Fill"; all other errors
                // pass through as they are.
                if (error?.contains("204") == true) {
                    onAdFailedToLoad("No Fill")
                    return
                }
            }
            onAdFailedToLoad(ad?.errorMessage)
        }

        override fun adDisplayed(ad: Ad?) {
            onAdShown()
        }

        override fun adHidden(ad: Ad?) {
            onAdClosed()
        }

        override fun adClicked(ad: Ad?) = onAdClicked()

        override fun adNotDisplayed(ad: Ad?) {
            // No error code is available here, so -1 is passed.
            showFailed(ad?.errorMessage.orEmpty(), -1L)
        }

        /**
         * Only rewarded ads listen for video events, so completion means a rewarded video finished.
         */
        override fun onVideoCompleted() = onAdCompleted()
    }

    /**
     * Builds a container FrameLayout and places a StartApp banner, 3D banner or medium rectangle
     * inside it, centered.
     */
    private class BannerAgent(private val tag: String?, private val minEcpm: Double,
                              private val banner3D: Boolean)
        : MediationBannerAgent(), BannerListener, () -> Unit {

        private var view: FrameLayout? = null
        private var banner: BannerBase? = null
        /**
         * Set when a banner arrives and cleared by showAd or disposeAd, so the re-attach in showAd
         * happens once per load.
         */
        private var adLoaded = false

        override fun getVersionInfo(): String = StartAppSDK.getVersion()

        override fun getView(): FrameLayout? = view

        fun setView(value: FrameLayout?) {
            view = value
        }

        override fun requestAd() {
            // An already ready banner is reported again without a new request.
            if (isAdReady()) {
                onAdLoaded()
            } else {
                // The requested size is fixed here, before posting, so invoke and the layout both
                // use the same size.
                loadedSize = size
                CASHandler.main(0, this)
                super.requestAd()
            }
        }

        override fun invoke() {
            try {
                val activity = contextService.activity
                // Any previous view is detached before a new container replaces it.
                detachView()

                val layout = FrameLayout(activity)
                layout.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )

                val prefs = AdPreferences()
                if (minEcpm > 0.0) {
                    prefs.setMinCpm(minEcpm)
                } else if (minEcpm < 0.0 && floorEcpm > 0.0) {
                    prefs.setMinCpm(floorEcpm)
                }
                if (tag?.isNotEmpty() == true) {
                    prefs.setAdTag(tag)
                }

                // Medium rectangle size wins over the 3D option; every other size gets a 3D or
                // standard banner.
                val banner: BannerBase = if (size == AdSize.MEDIUM_RECTANGLE) {
                    Mrec(activity, prefs, this)
                } else if (banner3D) {
                    Banner3D(activity, prefs, this)
                } else {
                    Banner(activity, prefs, this)
                }
                // View and banner are stored before loadAd, so callbacks that read banner see this
                // instance.
                setView(layout)
                this.banner = banner

                banner.loadAd(loadedSize.width,
                    loadedSize.height)
                // The banner is sized in pixels, converted from loadedSize with the banner's
                // context, and centered in the container.
                layout.addView(
                    banner,
                    FrameLayout.LayoutParams(
                        loadedSize.widthPixels(banner.context),
                        loadedSize.heightPixels(banner.context),
                        Gravity.CENTER
                    )
                )
            } catch (e: Throwable) {
                // A failed build clears both references, so getView returns null and no stale
                // banner stays behind.
                setView(null)
                banner = null
                onAdFailedToLoad(e.toString())
            }
        }

        override fun onReceiveAd(v: View?) {
            adLoaded = true
            onAdLoaded()
        }

        override fun onFailedToReceiveAd(v: View?) {
            banner?.let { banner ->
                val error = banner.errorMessage
                if (error?.contains("204") == true) {
                    onAdFailedToLoad("No Fill")
                    return
                }
            }
            onAdFailedToLoad(banner?.errorMessage)
        }

        override fun showAd() {
            // Showing without a built banner throws at once, before the base showAd runs.
            val b = banner ?: throw NullPointerException()
            super.showAd()

            // Only standard banners with a fresh load are re-attached.
            if (adLoaded && b is BannerStandard)
            {
                // Standard banners are re-attached once after a fresh load
                adLoaded = false
                detachView()
                attachView()
            }
        }

        override fun onImpression(view: View?) = Unit

        override fun onClick(v: View?) = onAdClicked()

        override fun disposeAd() {
            super.disposeAd()
            // The view is destroyed before its reference is cleared, and adLoaded is reset so a
            // later showAd does not re-attach a disposed banner.
            destroyMainThread(view)
            adLoaded = false
            setView(null)
            banner = null
        }
    }
}
