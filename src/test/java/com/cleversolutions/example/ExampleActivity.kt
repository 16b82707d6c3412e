/*
 * Chains three ads from inside the initialization callback. Each loadAndShow starts a load, polls
 * readiness every 100 ms on the main looper, shows the ad and runs the next step from its
 * callbacks. The last step hides the banner and sets done, which ExampleRun polls. Every message
 * goes into log in the order it happens.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS

/**
 * An app's use of the SDK: initializes a manager in demo mode, then loads and shows an
 * interstitial, a rewarded ad and a banner, logging each callback.
 */
class ExampleActivity : Activity() {
    val log = ArrayList<String>()
    /**
     * Read by the test runner to stop looping. It is set only after the banner has been hidden.
     */
    var done = false
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var manager: MediationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        manager = CAS.initialize(this, "demo",
            AdType.AD_TYPE_BANNER or AdType.AD_TYPE_INTERSTITIAL or AdType.AD_TYPE_REWARDED,
            demoAdMode = true) { success, error ->
            say("Manager initialized: $success $error")
            // The chain starts whatever success and error report, because the callback does not
            // check them.
            loadAndShow(AdType.Interstitial) {
                loadAndShow(AdType.Rewarded) {
                    loadAndShow(AdType.Banner) {
                        manager.hideBanner()
                        say("Banner hidden")
                        done = true
                    }
                }
            }
        }
    }

    private fun say(message: String) {
        log.add(message)
    }

    private fun loadAndShow(type: AdType, next: () -> Unit) {
        say("$type load")
        manager.loadAd(type)
        // The first readiness check runs on a later main-looper turn, not inside loadAd.
        handler.post(object : Runnable {
            override fun run() {
                if (!manager.isAdReady(type)) {
                    // Reposts this same Runnable, so the check repeats every 100 ms until the ad
                    // is ready.
                    handler.postDelayed(this, 100)
                    return
                }
                say("$type ready")
                manager.showAd(this@ExampleActivity, type, object : AdCallback {
                    override fun onShown() {
                        say("$type shown")
                        // A banner stays until it is hidden, so the next step starts once it shows.
                        if (type == AdType.Banner) next()
                    }

                    // A failed show does not call next, so the chain stops there and done stays
                    // false.
                    override fun onShowFailed(message: String) = say("$type show failed: $message")

                    override fun onClicked() = say("$type clicked")

                    override fun onComplete() = say("$type completed")

                    // For an interstitial or rewarded ad, closing is what moves the chain to the
                    // next type.
                    override fun onClosed() {
                        say("$type closed")
                        next()
                    }
                })
            }
        })
    }
}
