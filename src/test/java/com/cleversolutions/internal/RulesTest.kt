/*
 * Robolectric tests of the manager's timing and choice rules. They cover waterfall fallback with a
 * per-network retry delay, banner refresh while shown, AppLovin error-code mapping, banner size
 * selection, initialization held back by a locked network and expiry of a loaded ad. Time moves
 * only through advance, which runs the main looper's clock forward. Most checks count exact CAS
 * log lines with logged, so counts build up over the steps of one test.
 */
package com.cleversolutions.internal

import android.graphics.Point
import android.os.Looper
import android.view.ViewGroup
import com.adcolony.sdk.AdColony
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.internal.adcolony.AppLovinAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val activity = newActivity()

    /**
     * Counts exact-match messages under the CAS tag, including every one logged so far in the
     * test.
     */
    private fun logged(message: String) = ShadowLog.getLogsForTag("CAS").count { it.msg == message }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task that falls
     * due.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Records each load failure as "message delay" without calling the superclass, so the tests
     * can read failures directly.
     */
    private class RecordingBannerAgent : MediationBannerAgent() {
        val failures = ArrayList<String>()

        override fun onAdFailedToLoad(message: String?, delaySeconds: Float) {
            failures += "$message $delaySeconds"
        }
    }

    @Test
    fun waterfallFallsThroughAndSkipsANetworkInItsRetryDelay() {
        val manager = initManager(activity, "waterfall")
        AdColony.getZone("zr")!!.rewarded = false
        // AdColony's zone is not rewarded: it fails for 600 seconds and AdMob fills instead.
        loadAndWait(manager, AdType.Rewarded)
        assertEquals(1, logged("AdMob Rewarded: Loaded"))
        showAndWait(manager, activity, AdType.Rewarded)

        // The zone is rewarded again, but AdColony is still inside its 600-second delay, so the
        // count of its requests stays at 1 and another network fills.
        AdColony.getZone("zr")!!.rewarded = true
        loadAndWait(manager, AdType.Rewarded)
        assertEquals(1, logged("AdColony Rewarded: Request"))
        showAndWait(manager, activity, AdType.Rewarded)

        // 601 seconds is past the delay, so AdColony is asked again and this time loads.
        advance(601)
        loadAndWait(manager, AdType.Rewarded)
        assertEquals(1, logged("AdColony Rewarded: Loaded"))
    }

    @Test
    fun bannerRefreshesInTheAskedSizeWhileShown() {
        val manager = initManager(activity, "waterfall")
        manager.bannerSize = AdSize.MEDIUM_RECTANGLE
        loadAndWait(manager, AdType.Banner)
        // AppLovin rejects the 300x250 request with Wrong size, so a later network in the
        // waterfall fills.
        assertEquals(1, logged("AppLovin Banner: Load failed: Wrong size"))
        val callback = RecordingCallback()
        manager.showAd(activity, AdType.Banner, callback)
        idleUntil { callback.events == listOf("shown") }

        // 31 seconds is past the default refresh interval of 30 in SettingsImpl, so the shown
        // banner reloads and its callback gets a second shown.
        advance(31)
        idleUntil { callback.events == listOf("shown", "shown") }
        assertEquals(2, logged("StartApp Banner: Request"))
        manager.hideBanner()
        // 61 seconds would cover two more refreshes, but the request count stays at 2, so refresh
        // stops once the banner is hidden.
        advance(61)
        assertEquals(2, logged("StartApp Banner: Request"))

        // InMobi builds a new view per load: the refreshed one replaces the shown one.
        val inMobi = initManager(activity, "InMobi")
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        loadAndWait(inMobi, AdType.Banner)
        showAndWait(inMobi, activity, AdType.Banner)
        advance(31)
        idleUntil { logged("InMobi Banner: Loaded") == 2 }
        // Still one child, so the refreshed view took the place of the old one rather than being
        // added beside it.
        assertEquals(1, content.childCount)
        inMobi.hideBanner()
        idleUntil { content.childCount == 0 }
    }

    @Test
    fun appLovinMapsLoadErrorCodes() {
        val agent = RecordingBannerAgent()
        val adapter = AppLovinAdapter()
        for (code in listOf(204, -7, -22, -102, -103, -800, -900, -5)) adapter.reportLoadError(agent, code)
        // Delays are in seconds. A timeout or a lost network retries at once, a no-fill after 60
        // and setup or response errors after 120. An unmapped code such as -5 keeps its number
        // with delay 0.
        assertEquals(listOf("No Fill 60.0", "Invalid Zone 120.0", "SDK Disabled 120.0",
            "Fetch ad timeout 0.0", "No net 0.0", "Invalid response or wrong OS 120.0",
            "Invalid URL 120.0", "UNSPECIFIED_ERROR -5 0.0"), agent.failures)
    }

    @Test
    fun bannerSizeIsChosenAmongThoseThatFit() {
        val agent = RecordingBannerAgent()
        agent.setSize(AdSize.LEADERBOARD)
        // Index 1, the 728x90 entry, is chosen for LEADERBOARD, and loadedSize records it.
        assertEquals(1, agent.findClosestSize(arrayOf(Point(320, 50), Point(728, 90))))
        assertEquals(AdSize.LEADERBOARD, agent.loadedSize)

        agent.setSize(AdSize(400, 300, true))
        // A 400x300 request validates to index 2, and the loaded size becomes 300x250.
        assertTrue(agent.validateSize())
        assertEquals(2, agent.loadedSizeIndex)
        assertEquals(AdSize(300, 250, true), agent.loadedSize)

        agent.setSize(AdSize.MEDIUM_RECTANGLE)
        // Neither offered size is chosen for a medium rectangle, so the result is -1 and a failure
        // is recorded.
        assertEquals(-1, agent.findClosestSize(arrayOf(Point(320, 50), Point(728, 90))))
        agent.setSize(AdSize(200, 40))
        assertFalse(agent.validateSize())
        // One failure comes from the -1 search and one from the failed validation, both reported
        // with a zero delay.
        assertEquals(listOf("Wrong size 0.0", "Wrong size 0.0"), agent.failures)
    }

    @Test
    fun lockedNetworkInitializesOnceUnlocked() {
        // The manager is built directly rather than through CAS, so the activity is handed to
        // ManagerHolder by hand first.
        ManagerHolder.contextHolder.setActivity(activity)
        var answer: String? = null
        val manager = MediationManagerImpl("IronSource", 7, false, emptyMap()) { success, error ->
            answer = "$success $error"
        }
        // Locked before start, so IronSource initialization waits.
        manager.lockNetwork("IronSource")
        manager.start()
        // Twenty seconds of looper time pass with no answer while the network stays locked.
        repeat(20) { advance(1) }
        assertNull(answer)
        manager.unlockNetwork("IronSource")
        idleUntil { answer != null }
        assertEquals("true ", answer)
    }

    @Test
    fun adLoadedOverAnHourAgoExpires() {
        val manager = initManager(activity, "AppLovin")
        loadAndWait(manager, AdType.Interstitial)
        // 3601 seconds is just over an hour, so the interstitial has expired. It is no longer
        // ready, and showing it fails with No Fill.
        advance(3601)
        assertFalse(manager.isAdReady(AdType.Interstitial))
        val callback = RecordingCallback()
        manager.showAd(activity, AdType.Interstitial, callback)
        idleUntil { callback.events == listOf("failed No Fill") }
    }
}
