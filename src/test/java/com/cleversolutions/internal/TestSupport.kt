package com.cleversolutions.internal

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, and gives the background thread time, until the condition holds.
 */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }
}

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/**
 * Initializes a manager from cas_settings_<id>.json (or in demo mode) and waits for its answer.
 */
fun initManager(activity: Activity, id: String, demo: Boolean = false,
                extras: Map<String, String> = emptyMap()): MediationManager {
    var answer: String? = null
    val builder = CAS.buildManager(activity).withManagerId(id).withTestAdMode(demo)
        .withInitListener { success, error -> answer = "$success $error" }
    extras.forEach { (key, value) -> builder.withMediationExtras(key, value) }
    val manager = builder.initialize()
    idleUntil { answer != null }
    assertEquals("true ", answer)
    return manager
}

class RecordingCallback : AdCallback {
    val events = ArrayList<String>()
    override fun onShown() { events += "shown" }
    override fun onShowFailed(message: String) { events += "failed $message" }
    override fun onClicked() { events += "clicked" }
    override fun onComplete() { events += "completed" }
    override fun onClosed() { events += "closed" }
}

fun loadAndWait(manager: MediationManager, type: AdType) {
    manager.loadAd(type)
    idleUntil { manager.isAdReady(type) }
}

/**
 * Shows the ready ad of the type and waits until it closes (for a banner: until it shows).
 */
fun showAndWait(manager: MediationManager, activity: Activity, type: AdType): List<String> {
    val callback = RecordingCallback()
    manager.showAd(activity, type, callback)
    idleUntil { (if (type == AdType.Banner) "shown" else "closed") in callback.events }
    return callback.events
}
