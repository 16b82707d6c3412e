/*
 * Connects the AppLovin SDK to the mediation framework, building one agent each for interstitial,
 * rewarded and banner ads. initMain must run first: it applies privacy flags, builds the SDK
 * settings, stores the SDK instance in sdk and starts initialization, which the inner agents then
 * use to load and show ads. The adapter also listens for settings changes and passes consent,
 * do-not-sell, child tagging, debug logging and mute through to AppLovin later on. All three
 * agents turn AppLovin load errors into framework failures through reportLoadError.
 */
package com.cleversolutions.internal.adcolony

import android.graphics.Point

import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

class AppLovinAdapter : MediationAdapter("AppLovin"), AdsSettings.OptionsListener,
    AppLovinSdk.SdkInitializationListener {

    /**
     * Null until initMain builds it; the agents dereference it with !! when loading, so requests
     * need a finished initMain.
     */
    private var sdk: AppLovinSdk? = null

    override fun getRequiredVersion(): String = "9.14.12"

    override fun getVersionAndVerify(): String = AppLovinSdk.VERSION

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return InterstitialAgent(info.getString("inter_zoneID", "ba5636f75affecbe", ""))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return RewardedAgent(info.getString("reward_zoneID", "70a07458a36bb0a0", ""))
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return BannerAgent(info.getString("banner_zoneID", "", ""))
    }

    override fun prepareSettings(info: MediationInfo) {
        // appID is only filled from the SDK_KEY field when nothing has set it already, so an
        // earlier value wins.
        info.setLoadingModeDefault(2)
        if (appID.isEmpty()) appID = info.getString(
            "SDK_KEY",
            "TxhDiMQVbncc9h4M1QzqCMODZz7gMzTwuF8bbT6CKipTPuqQJoFV8dihbrNzpxthA0ImTOyt6mLWeAxyyBS5q9",
            ""
        )
    }

    override fun initMain() {
        // Without a key the adapter reports a failed init and never registers for settings changes
        // or creates the SDK.
        if (appID.isEmpty()) {
            onInitialized(false, "SDK Key Not found")
            return
        }

        val context = contextService.context
        // Registered before the privacy flags are applied, so later changes reach the on...Changed
        // handlers below.
        settings.optionChangedEvent.add(this)
        // If consent and coppa already not null fill it
        getMetaData("AL_gdpr")?.also {
            AppLovinPrivacySettings.setHasUserConsent(it == "1", context)
        } ?: settings.consent?.let {
            AppLovinPrivacySettings.setHasUserConsent(it, context)
        }
        getMetaData("AL_ccpa")?.also {
            AppLovinPrivacySettings.setDoNotSell(it == "1", context)
        } ?: settings.doNotSell?.let {
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
        settings.isTaggedForChildren?.let {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(it, context)
        }
        val coreSettings = AppLovinSdkSettings()
        coreSettings.isMuted = settings.mutedAdSounds
        coreSettings.setVerboseLogging(settings.debugMode)
        if (settings.testDeviceIDs.isNotEmpty()) {
            coreSettings.setTestDeviceAdvertisingIds(settings.testDeviceIDs.toList())
        }
        // Stored before initializeSdk so the debug and mute handlers and the agents can reach the
        // instance.
        val instance = AppLovinSdk.getInstance(appID, coreSettings, context)
        sdk = instance
        if (getMetaData("AL_max") == "1") {
            instance.mediationProvider = "max"
        }
        instance.initializeSdk(this)
    }

    /**
     * The configuration is ignored; any callback counts as a successful init.
     */
    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
        onInitialized(true, "")
    }

    // COPPA
    override fun onTaggedForChildrenChanged(marked: Boolean?) {
        // A null marking counts as not age-restricted; with no context yet the change is dropped.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(marked == true, contextService.contextOrNull ?: return)
    }


    // GDPR
    override fun onGDPRStateChanged(consent: Boolean?) {
        // A null consent is sent as no consent.
        AppLovinPrivacySettings.setHasUserConsent(consent == true, contextService.contextOrNull ?: return)
    }

    // CCPA
    override fun onCCPAStateChanged(doNotSell: Boolean?) {
        // Unlike the other two flags, a null value is sent as do-not-sell.
        AppLovinPrivacySettings.setDoNotSell(doNotSell == null || doNotSell, contextService.contextOrNull ?: return)
    }

    override fun onDebugModeChanged(debugMode: Boolean) {
        // A no-op until initMain has created the SDK.
        sdk?.settings?.setVerboseLogging(debugMode)
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        sdk?.settings?.isMuted = mute
    }

    /**
     * Maps AppLovin error codes to readable messages; some codes pass an extra float of 60 or 120
     * and the rest use the single-argument form, and unknown codes keep their number in the
     * message.
     */
    fun reportLoadError(agent: MediationAgent, code: Int) {
        when (code) {
            204 -> {
                agent.onAdFailedToLoad("No Fill", 60f)
            }

            -7 -> {
                agent.onAdFailedToLoad("Invalid Zone", 120f)
            }

            -22 -> {
                agent.onAdFailedToLoad("SDK Disabled", 120f)
            }

            -102 -> {
                agent.onAdFailedToLoad("Fetch ad timeout")
            }

            -103 -> {
                agent.onAdFailedToLoad("No net")
            }

            -800 -> {
                agent.onAdFailedToLoad("Invalid response or wrong OS", 120f)
            }

            -900 -> {
                agent.onAdFailedToLoad("Invalid URL", 120f)
            }

            else -> {
                agent.onAdFailedToLoad("UNSPECIFIED_ERROR $code")
            }
        }
    }

    private inner class InterstitialAgent(private val zone: String) : MediationAgent(),
        AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

        override fun getVersionInfo(): String = AppLovinSdk.VERSION

        private var ad: AppLovinAd? = null

        /**
         * Needs both the framework's own cached state and an ad kept from adReceived.
         */
        override fun isAdCached(): Boolean {
            return super.isAdCached() && ad != null
        }

        override fun adReceived(ad: AppLovinAd?) {
            this.ad = ad
            onAdLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            // Cleared so a failed load cannot leave an older ad counted as cached.
            ad = null
            reportLoadError(this, errorCode)
        }

        override fun adDisplayed(ad: AppLovinAd?) {
            onAdShown()
        }

        override fun adHidden(ad: AppLovinAd?) {
            onAdClosed()
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }

        override fun showAd() {
            // A new display delegate is made on every show, so its listeners are bound fresh each
            // time.
            val delegate = AppLovinInterstitialAd.create(sdk, contextService.context)
            delegate.setAdClickListener(this)
            delegate.setAdDisplayListener(this)
            delegate.showAndRender(ad)
        }

        override fun requestAd() {
            if (zone.isEmpty()) {
                // An empty zone falls back to a generic interstitial request instead of a
                // zone-specific one.
                sdk!!.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
            } else {
                sdk!!.adService.loadNextAdForZoneId(zone, this)
            }
        }

    }

    private inner class RewardedAgent(private val zone: String) : MediationAgent(),
        AppLovinAdVideoPlaybackListener, AppLovinAdLoadListener, AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        override fun getVersionInfo(): String = AppLovinSdk.VERSION

        /**
         * Created on the first request and reused after that; each later request only preloads it
         * again.
         */
        private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

        override fun isAdCached(): Boolean {
            // Readiness comes from the SDK object itself, since adReceived keeps no ad.
            return super.isAdCached() && incentivizedAd?.isAdReadyToDisplay == true
        }

        override fun adReceived(ad: AppLovinAd?) {
            onAdLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            reportLoadError(this, errorCode)
        }

        override fun adDisplayed(ad: AppLovinAd?) {
            onAdShown()
        }

        override fun adHidden(ad: AppLovinAd?) {
            onAdClosed()
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }

        override fun videoPlaybackBegan(ad: AppLovinAd?) {}

        override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
            // Completion is reported only for a fully watched video; a partial view still closes
            // normally.
            if (fullyWatched) onAdCompleted()
        }

        override fun showAd() {
            // The null argument and the three listener slots route playback, display and click
            // events back to this agent.
            incentivizedAd!!.show(contextService.context, null, this, this, this)
        }

        override fun requestAd() {
            // An empty zone creates the default incentivized ad, otherwise one bound to the zone.
            val ad = incentivizedAd ?: (if (zone.isEmpty()) {
                AppLovinIncentivizedInterstitial.create(sdk)
            } else {
                AppLovinIncentivizedInterstitial.create(zone, sdk)
            }).also {
                this.incentivizedAd = it
            }
            ad!!.preload(this)
        }

    }

    private inner class BannerAgent(private val zone: String) : MediationBannerAgent(),
        AppLovinAdClickListener,
        AppLovinAdLoadListener {

        private var view: AppLovinAdView? = null

        override fun getVersionInfo(): String = AppLovinSdk.VERSION

        override fun getView(): AppLovinAdView? = view

        private fun getAdSize(): AppLovinAdSize {
            // Index 0 and 1 match the order of the sizes passed to findClosestSize in requestAd;
            // any other index throws.
            return when (loadedSizeIndex) {
                0 -> AppLovinAdSize.BANNER
                1 -> AppLovinAdSize.LEADER
                else -> throw Exception("Wrong size")
            }
        }

        override fun failedToReceiveAd(errorCode: Int) {
            reportLoadError(this, errorCode)
        }

        override fun adReceived(ad: AppLovinAd?) {
            // A null ad is treated as a load failure rather than rendered.
            if (ad == null) {
                onAdFailedToLoad("Ad lost view")
                return
            }
            // The view is built lazily on the first ad, so a wrong size index throws here and is
            // reported as a load failure with the exception text.
            try {
                var view = getView()
                if (view == null) {
                    view = AppLovinAdView(sdk, getAdSize(), contextService.context)
                    view.setAdClickListener(this)
                    this.view = view
                }
                view.renderAd(ad)
                onAdLoaded()
            } catch (ex: Throwable) {
                onAdFailedToLoad(ex.toString())
            }
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }

        /**
         * Runs for the view handed to destroyMainThread in disposeAd; only an AppLovinAdView is
         * destroyed.
         */
        override fun onDestroyMainThread(nativeAd: Any) {
            super.onDestroyMainThread(nativeAd)
            if (nativeAd is AppLovinAdView) {
                nativeAd.destroy()
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(getView())
            // Cleared so the next adReceived builds a new view.
            view = null
        }

        override fun hideAd() {
            // Paused before the base class hides it.
            getView()?.pause()
            super.hideAd()
        }

        override fun showAd() {
            super.showAd()
            // Requires a loaded view; resumed after the base class shows it.
            getView()!!.resume()
        }

        override fun requestAd() {
            // Loading proceeds when the last loaded size still matches, or when one of 320x50 and
            // 728x90 fits; otherwise the method returns without a request.
            if ((loadedSize == size && loadedSizeIndex >= 0)
                || findClosestSize(arrayOf(Point(320, 50), Point(728, 90))) >= 0
            ) {
                // A ready ad is reported at once without a new network request.
                if (isAdReady()) {
                    onAdLoaded()
                } else {
                    if (zone.isEmpty()) {
                        sdk!!.adService.loadNextAd(getAdSize(), this)
                    } else {
                        sdk!!.adService.loadNextAdForZoneId(zone, this)
                    }
                    super.requestAd()
                }
            }
        }

    }
}
