/*
 * Connects the AdColony SDK to the mediation framework for banner, interstitial and rewarded
 * placements. Zone IDs are collected first, from bidding requests or from placement settings, into
 * two sets that initMain passes to AdColony.configure once and then clears. Privacy options are
 * set from manifest metadata or consent settings at init, and are updated later through the
 * options listener. Banner agents and interstitial bridges send SDK callbacks to their agents,
 * filtered by zone ID. Reward callbacks go to the adapter, which finds the rewarded bridge by zone
 * and completes its agent on the CASHandler.
 */
package com.cleversolutions.internal.adcolony

import android.graphics.Point
import android.util.Log
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationBridge
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import org.json.JSONObject

class AdColonyAdapter : MediationAdapter("AdColony"), AdsSettings.OptionsListener,
	AdColonyRewardListener {

	// Set once a bidding request was built; regular interstitial/rewarded placements are then refused
	private var earlyInit = false
	/**
	 * Zones for interstitial and rewarded ads that AdColony.configure will receive; initMain also
	 * merges the banner zones into this set and then empties it.
	 */
	private val interZones = HashSet<String>()
	private val bannerZones = HashSet<String>()

	/**
	 * Rewarded bridges keyed by zone ID so that onReward can find the agent for the zone in a
	 * reward callback; plain interstitial bridges are never stored here.
	 */
	private val rewardedBridges: MutableMap<String, InterstitialBridge> = LinkedHashMap()

	override fun isEarlyInit() = earlyInit

	override fun getRequiredVersion() = ""

	override fun getVersionAndVerify() = "4.4.0"

	override fun buildBiddingRequest(
		settings: JSONObject,
		type: AdType,
		result: JSONObject
	) {
		// The key is the type prefix plus "_AdColony"; a missing or empty zone skips this network
		// without touching any state.
		val zoneId = settings.optString("${type.toPrefix()}_AdColony")
		if (zoneId.isEmpty()) {
			log("Bidding request Zone ID not found for $type")
			return
		}
		// An App ID already set by prepareSettings or an earlier bidding call is kept; the
		// settings value is only a fallback.
		if (appID.isEmpty()) {
			settings.optString("AppId_AdColony").let {
				if (it.isEmpty()) {
					warning("Bidding request App ID not found")
					return
				}
				appID = it
			}
		}
		// The first bidding request drops any zones gathered from regular placements, so only
		// bidding zones are configured; later calls just add their zone.
		if (!earlyInit) {
			interZones.clear()
			earlyInit = true
		}
		interZones.add(zoneId)
		result.put("AdColony", JSONObject().apply {
			put("appId", appID)
			put("zoneId", zoneId)
		})
	}

	override fun prepareSettings(info: MediationInfo) {
		// Demo mode fills in placeholder IDs. While earlyInit is set, only banner zones are added,
		// so regular interstitial and rewarded zones cannot mix with bidding zones.
		info.setLoadingModeDefault(2)
		if (info.isDemo()) {
			if (appID.isEmpty()) appID = "ADCOLONY_APP_ID"
			bannerZones.add("ADCOLONY_BANNER_ZONE_ID")
			if (earlyInit) return
			interZones.add("ADCOLONY_INTER_ZONE_ID")
			interZones.add("ADCOLONY_REWARD_ZONE_ID")
			return
		}
		val settings = info.readSettings()
		if (appID.isEmpty()) {
			appID = settings.optString("appId", "")
		}

		settings.optString("banner_Id", "").let {
			if (it.isNotEmpty()) bannerZones.add(it)
		}
		if (earlyInit) return
		settings.optString("inter_Id", "").let {
			if (it.isNotEmpty()) interZones.add(it)
		}
		settings.optString("reward_Id", "").let {
			if (it.isNotEmpty()) interZones.add(it)
		}
	}

	override fun initMain() {
		// Reads appID into a local once, so the checks and the configure call below all use the
		// same value.
		val appID = appID
		if (appID.isEmpty()) {
			onInitialized(false, "App ID Not found")
			return
		}

		if (interZones.isEmpty()) {
			onInitialized(false, "Have no zones")
			return
		}

		val app = contextService.application
		val options = AdColonyAppOptions()
		options.setTestModeEnabled(isDemoAdMode)
		options.setKeepScreenOn(true)

		// Manifest metadata, when present, overrides the multi-window and store options; when it
		// is absent, the SDK defaults stay.
		getMetaData("AC_MW")?.let {
			options.setMultiWindowEnabled(it == "1")
		}
		getMetaData("AC_store")?.let {
			options.setOriginStore(it)
		}
		// GDPR metadata wins over the consent setting; with no metadata, a null consent marks the
		// framework as not required and sets no string, while true gives "1" and false gives "0".
		val gdprMeta = getMetaData("AC_gdpr")
		if (gdprMeta == null) {
			val consent = settings.consent
			options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, consent != null)
			consent?.let { options.setPrivacyConsentString(AdColonyAppOptions.GDPR,
				if (it) "1" else "0") }
		} else {
			options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
			options.setPrivacyConsentString(AdColonyAppOptions.GDPR, gdprMeta)
		}
		val ccpaMeta = getMetaData("AC_ccpa")
		// CCPA strings are inverted from doNotSell: doNotSell true gives "0" and false gives "1".
		// Metadata "1" means do not sell, so it also gives "0".
		if (ccpaMeta == null) {
			val doNotSell = settings.doNotSell
			options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, doNotSell != null)
			doNotSell?.let { options.setPrivacyConsentString(AdColonyAppOptions.CCPA,
				if (it) "0" else "1") }
		} else {
			options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true)
			options.setPrivacyConsentString(AdColonyAppOptions.CCPA,
				if (ccpaMeta == "1") "0" else "1")
		}

		// Registers for later privacy changes, which onGDPRStateChanged and onCCPAStateChanged
		// apply to the SDK's current app options.
		settings.optionChangedEvent.add(this)
		// Banner zones must be configured too, so they are merged in before the single configure
		// call. Both sets are cleared afterwards because configure has consumed them.
		interZones.addAll(bannerZones)
		val isInit = AdColony.configure(app, options, appID, *interZones.toTypedArray())
		interZones.clear()
		bannerZones.clear()
		AdColony.setRewardListener(this)

		// On success, initialization is reported later rather than at once; a false result from
		// configure fails init right away.
		if (isInit) onInitializeDelayed()
		else onInitialized(false, "Internal Error on Configuration")
	}

	override fun onGDPRStateChanged(stateEEA: Boolean?) {
		// Does nothing if AdColony has no app options yet, for example before configure ran.
		val options = AdColony.getAppOptions() ?: return
		options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, stateEEA != null)
		options.setPrivacyConsentString(AdColonyAppOptions.GDPR,
			if (stateEEA == true) "1" else "0")
		AdColony.setAppOptions(options)
	}

	override fun onCCPAStateChanged(doNotSell: Boolean?) {
		val options = AdColony.getAppOptions() ?: return
		options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, doNotSell != null)
		// Only an explicit false gives "1"; true or null gives "0", and for null the framework is
		// also marked as not required.
		options.setPrivacyConsentString(AdColonyAppOptions.CCPA,
			if (doNotSell == false) "1" else "0")
		AdColony.setAppOptions(options)
	}

	override fun onMuteAdSoundsChanged(mute: Boolean) {
	}

	override fun onTaggedForChildrenChanged(childTag: Boolean?) {
	}

	override fun onDebugModeChanged(enabled: Boolean) {
	}

	override fun initBanner(info: MediationInfo): MediationBannerAgent {
		// The demo zone placeholder is passed as the second argument for banners in demo mode.
		return BannerAgent(info.getString("banner_Id", "ADCOLONY_BANNER_ZONE_ID", null))
	}

	override fun initInterstitial(info: MediationInfo): MediationAgent {
		// Regular placements are refused once a bidding request was built, because their zones
		// were never passed to configure.
		if (earlyInit) throw Exception("Active RTB")
		return InterstitialAgent(
			info.getString("inter_Id", "ADCOLONY_INTER_ZONE_ID", null), false)
	}

	override fun initInterstitialBidding(
		agent: MediationAgent,
		settings: JSONObject?
	): MediationBridge? {
		val zoneID = settings?.optString("zoneId")
		return if (zoneID.isNullOrEmpty()) null else {
			InterstitialBridge(agent, zoneID, false) }
	}

	override fun initRewarded(info: MediationInfo): MediationAgent {
		if (earlyInit) throw Exception("Active RTB")
		val zone = info.getString("reward_Id", "ADCOLONY_REWARD_ZONE_ID", null)
		// Each zone may hold only one regular rewarded agent, since onReward resolves agents by
		// zone ID; a bidding bridge for the same zone replaces the map entry instead.
		if (rewardedBridges.containsKey(zone)) throw Exception("Placement already exist")
		val agent = InterstitialAgent(zone, true)
		rewardedBridges[zone] = agent.getBridge()
		return agent
	}

	override fun initRewardedBidding(
		agent: MediationAgent,
		settings: JSONObject?
	): MediationBridge? {
		val zoneID = settings?.optString("zoneId")
		return if (zoneID.isNullOrEmpty()) null else {
			InterstitialBridge(agent, zoneID, true).also {
				rewardedBridges[zoneID] = it
			}
		}
	}

	override fun onReward(reward: AdColonyReward?) {
		// Rewards are granted only for successful callbacks, and completion is posted to
		// CASHandler rather than run on the SDK callback thread.
		if (reward == null) {
			Log.e("CAS", "AdColony rewarded callback received with NULL identifier")
			return
		}
		val id = reward.zoneID
		if (reward.success()) {
			CASHandler.post {
				val bridge = rewardedBridges[id]
				if (bridge != null) bridge.getAgent().onAdCompleted()
			}
		} else {
			Log.w("CAS", "AdColony rewarded callback received are not success")
		}
	}

	private class BannerAgent(val zone: String) : MediationBannerAgent() {
		private val listener = BannerListener(this)
		private var view: AdColonyAdView? = null

		override fun getView() = view

		fun setView(value: AdColonyAdView?) {
			view = value
		}

		/**
		 * Disposes the current view before the base refresh, so the next load begins without a
		 * view.
		 */
		override fun onRefreshed(): Float {
			disposeAd()
			return super.onRefreshed()
		}

		override fun disposeAd() {
			super.disposeAd()
			destroyMainThread(view)
			view = null
		}

		/**
		 * Destroys the container only when it is an AdColonyAdView, then lets the base class
		 * finish cleanup.
		 */
		override fun onDestroyMainThread(container: Any) {
			if (container is AdColonyAdView) container.destroy()
			super.onDestroyMainThread(container)
		}

		override fun requestAd() {
			// A cached size is reused when it equals the requested size and has a valid index;
			// otherwise findClosestSize is tried. If both fail, the method returns without a
			// callback.
			if (loadedSize == size && loadedSizeIndex >= 0
				|| findClosestSize(arrayOf(
					Point(320, 50),
					Point(728, 90),
					Point(300, 250),
					Point(160, 600))) >= 0) {
				if (isAdReady) {
					onAdLoaded()
					return
				}
				// Indices follow the order of the Point array above: 0 is 320x50, 1 is 728x90, 2
				// is 300x250 and 3 is 160x600.
				val adSize = when (loadedSizeIndex) {
					0 -> AdColonyAdSize.BANNER
					1 -> AdColonyAdSize.LEADERBOARD
					2 -> AdColonyAdSize.MEDIUM_RECTANGLE
					3 -> AdColonyAdSize.SKYSCRAPER
					else -> {
						onAdWrongSize()
						return
					}
				}
				// A false return means the SDK refused the request, so failure is reported at once
				// rather than waiting for a listener callback.
				if (!AdColony.requestAdView(zone, listener, adSize))
					onAdFailedToLoad("Failed request")
				super.requestAd()
			}
		}

		override fun showAd() {
			if (loadedSize.isAdaptive) {
				// Keep the view's own layout size after the base class attaches it
				val adView = view!!
				val before = adView.layoutParams
				super.showAd()
				val afterLayout = adView.layoutParams
				afterLayout.height = before.height
				afterLayout.width = before.width
				adView.layoutParams = afterLayout
			} else super.showAd()
		}

		override fun getVersionInfo() = "4.4.0"
	}

	private class BannerListener(private val agent: BannerAgent) : AdColonyAdViewListener() {

		override fun onClicked(ad: AdColonyAdView?) {
			agent.log("On Ad Clicked event")
		}

		override fun onClosed(ad: AdColonyAdView?) {
			// Each callback is checked against the agent's zone, so events for other zones are
			// ignored.
			if (agent.zone == ad?.zoneId)
				agent.onAdClosed()
		}

		override fun onLeftApplication(ad: AdColonyAdView?) {
			if (agent.zone == ad?.zoneId)
				agent.onAdClicked()
		}

		override fun onOpened(ad: AdColonyAdView?) {
			if (agent.zone == ad?.zoneId)
				agent.onAdShown()
		}

		override fun onRequestFilled(ad: AdColonyAdView?) {
			if (ad == null) return
			if (agent.zone == ad.zoneId) {
				// The previous view is detached before the new one is stored, so one agent never
				// shows two AdColony views.
				agent.detachView()
				agent.setView(ad)
				agent.onAdLoaded()
			}
		}

		override fun onRequestNotFilled(zone: AdColonyZone?) {
			if (agent.zone == zone?.zoneID) {
				agent.setView(null)
				agent.onAdFailedToLoad("No Fill")
			}
		}
	}

	private class InterstitialAgent(zone: String, rewarded: Boolean) : MediationAgent() {
		private val bridge: InterstitialBridge = InterstitialBridge(this, zone, rewarded)

		fun getBridge() = bridge

		/**
		 * Counts as cached only when the bridge holds a filled interstitial, in addition to the
		 * base class check.
		 */
		override fun isAdCached() = super.isAdCached() && bridge.getInterstitial() != null

		/**
		 * Also requires a network connection before the ad is treated as ready to show.
		 */
		override fun isAdReady() = super.isAdReady() && CASHandler.isNetworkConnected()

		override fun requestAd() {
			bridge.requestAd(null)
		}

		override fun showAd() {
			bridge.showAd()
		}

		override fun disposeAd() {
			super.disposeAd()
			bridge.disposeAd()
		}

		override fun getVersionInfo() = "4.4.0"
	}

	private class InterstitialBridge(private val agent: MediationAgent, private val zone: String, private val rewarded: Boolean):
		AdColonyInterstitialListener(), MediationBridge {
		private var ad: AdColonyInterstitial? = null

		fun getAgent() = agent

		fun getInterstitial() = ad

		override fun requestAd(adMarkup: String?) {
			// The ad markup argument is ignored; every request goes through the zone, for bidding
			// bridges too.
			if (!AdColony.requestInterstitial(zone, this))
				agent.onAdFailedToLoad("Failed request")
		}

		override fun disposeAd() {
			ad?.destroy()
			ad = null
		}

		override fun showAd() {
			// A false result from the SDK becomes an exception, so the caller sees a failed show.
			if (!ad!!.show())
				throw Exception("Show failed. Look at AdColony console for details.")
		}

		override fun onClicked(ad: AdColonyInterstitial?) {
			agent.log("On Ad Clicked event")
		}

		override fun onClosed(ad: AdColonyInterstitial?) {
			if (zone == ad?.zoneID)
				agent.onAdClosed()
		}

		override fun onExpiring(ad: AdColonyInterstitial?) {
			if (zone == ad?.zoneID) {
				// An expiring ad is dropped before the failure is reported, so isAdCached turns
				// false at once.
				this.ad = null
				agent.onAdFailedToLoad("Content expiring", 1.0f)
			}
		}

		override fun onLeftApplication(ad: AdColonyInterstitial?) {
			if (zone == ad?.zoneID)
				agent.onAdClicked()
		}

		override fun onOpened(ad: AdColonyInterstitial?) {
			if (zone == ad?.zoneID)
				agent.onAdShown()
		}

		override fun onRequestFilled(ad: AdColonyInterstitial?) {
			if (zone == ad?.zoneID) {
				if (rewarded) {
					// When the SDK knows the zone and it is not a rewarded zone, the fill is
					// rejected and the ad is not kept. An unknown zone, where getZone returns
					// null, is accepted.
					val zoneInfo = AdColony.getZone(zone)
					if (zoneInfo != null && !zoneInfo.isRewarded) {
						agent.onAdFailedToLoad(
							"Zone used for rewarded video is not a rewarded video zone",
							600.0f)
						return
					}
				}
				this.ad = ad
				agent.onAdLoaded()
			}
		}

		override fun onRequestNotFilled(zone: AdColonyZone?) {
			if (this.zone == zone?.zoneID) {
				ad = null
				agent.onAdFailedToLoad("No Fill")
			}
		}
	}
}
