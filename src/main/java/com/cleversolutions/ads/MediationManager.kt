package com.cleversolutions.ads

import android.app.Activity

/**
 * The app's way to interact with the SDK once a manager is initialized.
 */
interface MediationManager {
    /** The size asked of banner networks at the next load. */
    var bannerSize: AdSize

    fun loadAd(type: AdType)

    fun isAdReady(type: AdType): Boolean

    fun showAd(activity: Activity, type: AdType, callback: AdCallback?)

    fun hideBanner()
}
