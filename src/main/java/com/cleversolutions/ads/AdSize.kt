/*
 * Converts a banner size in dp to pixels using the display density, and offers the three standard
 * sizes that banner agents choose among.
 */
package com.cleversolutions.ads

import android.content.Context

/**
 * The size of a banner in dp.
 */
data class AdSize(val width: Int, val height: Int, val isAdaptive: Boolean = false) {

    /**
     * Truncates toward zero: 50 dp at density 2.625 gives 131 px.
     */
    fun widthPixels(context: Context): Int = (width * context.resources.displayMetrics.density).toInt()

    fun heightPixels(context: Context): Int = (height * context.resources.displayMetrics.density).toInt()

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
        @JvmField
        val LEADERBOARD = AdSize(728, 90)
        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
