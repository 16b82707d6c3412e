/*
 * Robolectric tests of the SDK's main paths. They cover initialization in demo mode and with an
 * unknown id, and load and show of each ad type for eight networks. They also check that settings
 * and targeting reach network SDK classes, that bidding placements load and that validation logs
 * as expected. JUnit builds a new instance, and so a new activity, for each test. Managers are set
 * up and awaited through initManager, loadAndWait and showAndWait, which all poll the main looper
 * until a condition holds.
 */
package com.cleversolutions.internal

import android.view.ViewGroup
import com.adcolony.sdk.AdColony
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.inmobi.sdk.InMobiSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val activity = newActivity()

    /**
     * CAS.settings and CAS.targetingOptions are process-wide, so without this reset a value such
     * as consent = true would carry into the next test.
     */
    @After
    fun resetOptions() {
        CAS.settings.apply {
            consent = null
            doNotSell = null
            isTaggedForChildren = null
            mutedAdSounds = false
            debugMode = false
        }
        CAS.targetingOptions.apply {
            age = 0
            gender = 0
        }
    }

    @Test
    fun managerInitializesInDemoModeAndFailsWithoutSettings() {
        val manager = initManager(activity, "demo", demo = true)
        assertSame(manager, CAS.manager)
        // Each of the eight networks is expected to log "<network>: Initialized" under the CAS tag
        // after demo initialization.
        val logs = ShadowLog.getLogsForTag("CAS").map { it.msg }
        for (network in listOf("AdColony", "AdMob", "AppLovin", "Chartboost", "InMobi", "IronSource",
                "StartApp", "SuperAwesome")) {
            assertTrue(network, "$network: Initialized" in logs)
        }

        var answer: String? = null
        // Called directly rather than through initManager, because initManager asserts success and
        // this id is expected to fail.
        CAS.initialize(activity, "missing", onInitializationListener = { success, error ->
            answer = "$success $error"
        })
        // The listener answers asynchronously, so the looper must run before answer is set.
        idleUntil { answer != null }
        assertEquals("false Settings not found", answer)
    }

    @Test
    fun everyNetworkLoadsAndShowsEachAdType() {
        // Banners are added to the activity's content frame, so its child count shows whether a
        // banner is on screen.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        for (network in listOf("AdColony", "AdMob", "AppLovin", "Chartboost", "InMobi", "IronSource",
                "StartApp", "SuperAwesome")) {
            val manager = initManager(activity, network)
            loadAndWait(manager, AdType.Interstitial)
            val interstitial = showAndWait(manager, activity, AdType.Interstitial)
            assertTrue(network, interstitial.containsAll(listOf("shown", "closed")))
            // Only a rewarded ad completes; InMobi's stand-in can't tell its placements apart.
            if (network != "InMobi") assertFalse(network, "completed" in interstitial)
            loadAndWait(manager, AdType.Rewarded)
            val rewarded = showAndWait(manager, activity, AdType.Rewarded)
            // showAndWait returns once closed arrives, and completed can come later, so the test
            // waits for it before comparing.
            idleUntil { "completed" in rewarded }
            assertEquals(network, setOf("shown", "completed", "closed"), rewarded.toSet())

            loadAndWait(manager, AdType.Banner)
            showAndWait(manager, activity, AdType.Banner)
            // Exactly one banner view is in the content frame while it is shown.
            assertEquals(network, 1, content.childCount)
            manager.hideBanner()
            // Hiding removes the view on a later looper turn.
            idleUntil { content.childCount == 0 }
        }
    }

    @Test
    fun settingsReachAnInitializedNetworkAndExtrasWin() {
        CAS.settings.consent = true
        // Consent is already true, yet the AL_gdpr extra of 0 is what AppLovin receives at
        // initialization.
        initManager(activity, "AppLovin", extras = mapOf("AL_gdpr" to "0"))
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent)

        // The same settings object is kept so that the later changes are checked on it.
        val sdkSettings = AppLovinSdk.instances["key"]!!.settings
        // SettingsImpl ignores an assignment equal to the current value, so consent is flipped to
        // false and back to make a real change that reaches the initialized network.
        CAS.settings.consent = false
        CAS.settings.consent = true
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent)
        CAS.settings.doNotSell = false
        assertEquals(false, AppLovinPrivacySettings.doNotSell)
        CAS.settings.isTaggedForChildren = true
        assertEquals(true, AppLovinPrivacySettings.isAgeRestrictedUser)
        CAS.settings.mutedAdSounds = true
        assertTrue(sdkSettings.muted)
        CAS.settings.debugMode = true
        assertTrue(sdkSettings.verboseLogging)

        // AdMob's requests take its own AM_ extras over the settings.
        val adMob = initManager(activity, "AdMob", extras = mapOf("AM_gdpr" to "1", "AM_ccpa" to "1"))
        // With consent false, the request built below is still expected to carry no npa key,
        // because of the AM_gdpr extra.
        CAS.settings.consent = false
        loadAndWait(adMob, AdType.Banner)
        showAndWait(adMob, activity, AdType.Banner)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The shown AdView keeps the AdRequest it loaded, so the AdMobAdapter extras bundle
        // reveals what was sent.
        val extras = (content.getChildAt(0) as AdView).request.extras[AdMobAdapter::class.java]!!
        assertNull(extras.getString("npa"))
        // doNotSell is still false from above, yet AM_ccpa of 1 gives rdp 1.
        assertEquals(1, extras.getInt("rdp"))
    }

    @Test
    fun targetingReachesANetworkAtInit() {
        // Targeting is read when the network initializes, so it must be set before initManager.
        // Gender 2 is expected to reach InMobi as FEMALE.
        CAS.targetingOptions.age = 25
        CAS.targetingOptions.gender = 2
        initManager(activity, "InMobi")
        assertEquals(25, InMobiSdk.age)
        assertEquals(InMobiSdk.Gender.FEMALE, InMobiSdk.gender)
    }

    @Test
    fun biddingPlacementsLoadThroughBridgesAndRtbFetchesFirst() {
        val adColony = initManager(activity, "bidding")
        // The bidding settings are expected to configure AdColony with the zone zbi.
        assertTrue(AdColony.getZone("zbi") != null)
        loadAndWait(adColony, AdType.Interstitial)
        loadAndWait(adColony, AdType.Rewarded)
        val rewarded = showAndWait(adColony, activity, AdType.Rewarded)
        idleUntil { "completed" in rewarded }

        val inMobi = initManager(activity, "rtb")
        loadAndWait(inMobi, AdType.Interstitial)
        // The rewarded bid of the stand-in is below its floor of 5.
        inMobi.loadAd(AdType.Rewarded)
        // A bid below the floor never makes the ad ready, so the test waits for the log line
        // instead of for isAdReady.
        idleUntil { ShadowLog.getLogsForTag("CAS").any { "below the floor" in it.msg } }
        assertFalse(inMobi.isAdReady(AdType.Rewarded))
    }

    @Test
    fun validationLogsVersionsAndMissingPermissions() {
        CAS.validateIntegration(activity)
        // In ValidationTask, the permission checks follow the adapter loop, so three permission
        // lines mean every version line has already been logged.
        idleUntil { ShadowLog.getLogsForTag("CAS").count { "Permission" in it.msg } == 3 }
        val logs = ShadowLog.getLogsForTag("CAS").map { it.msg }
        assertTrue("AppLovin version 9.14.12" in logs)
        // The pattern matches a word followed by " version " at the start. The "is below the
        // required" warnings match it too, while "is not integrated" lines do not, so the count
        // covers version lines and version warnings together.
        assertEquals(8, logs.count { Regex("^\\w+ version ").containsMatchIn(it) })
        assertTrue("Permission android.permission.INTERNET is missing" in logs)
    }
}
