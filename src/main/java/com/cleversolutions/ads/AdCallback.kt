package com.cleversolutions.ads

/**
 * The events of one shown ad.
 */
interface AdCallback {
    fun onShown()
    fun onShowFailed(message: String)
    fun onClicked()
    fun onComplete()
    fun onClosed()
}
