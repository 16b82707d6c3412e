package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.cleversolutions.internal.ManagerHolder

/**
 * Runs the SDK's work: [post] on the background "CAS" thread, [main] on the main looper.
 */
object CASHandler {
    private val thread = HandlerThread("CAS").apply { start() }
    private val handler = Handler(thread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(delay: Long = 0L, action: () -> Unit) {
        handler.postDelayed(action, delay)
    }

    @JvmStatic
    fun main(delay: Long = 0L, action: () -> Unit) {
        mainHandler.postDelayed(action, delay)
    }

    /**
     * True when the device has a network, or when it can't tell.
     */
    @JvmStatic
    fun isNetworkConnected(): Boolean {
        return try {
            val context = ManagerHolder.contextHolder.getContextOrNull() ?: return true
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            manager.activeNetworkInfo?.isConnected ?: false
        } catch (e: Throwable) {
            true
        }
    }
}
