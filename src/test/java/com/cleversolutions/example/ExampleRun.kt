/*
 * Under Robolectric, the example only advances while the test drives the main looper. The loop
 * moves the looper clock forward in 100 ms steps, which matches the activity's poll interval, and
 * sleeps briefly in real time between steps.
 */
package com.cleversolutions.example

import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Starts the example activity, runs its loopers until it is done and prints its log.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        // Prints android.util.Log output, including the CAS tag, to standard output during the
        // run.
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // The deadline uses wall-clock time, while idleFor moves only the looper's own clock.
        val deadline = System.currentTimeMillis() + 30_000
        while (!activity.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        println(activity.log.joinToString("\n", "--- Example log ---\n"))
        assertTrue(activity.done)
    }
}
