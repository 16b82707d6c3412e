/*
 * Receives a manager's initialization result and, on failure, its error text.
 */
package com.cleversolutions.ads

fun interface OnInitializationListener {
    fun onInitialization(success: Boolean, error: String)
}
