/*
 * Runs as a plain function. For each adapter class in MediationManagerImpl.ADAPTERS, it creates an
 * instance through the no-argument constructor, logs the network version under the CAS tag and
 * warns when that version compares below the adapter's required one. It then checks three
 * permissions against the given activity.
 */
package com.cleversolutions.internal

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log

/**
 * Logs the version of each network, or that it is not integrated, and the permissions that
 * CAS.initialize needs and the app does not hold.
 */
class ValidationTask(private val activity: Activity) : () -> Unit {

    override fun invoke() {
        for (adapterClass in MediationManagerImpl.ADAPTERS) {
            // Any Throwable from construction or from reading the version is caught here, so one
            // adapter that fails does not stop the check of the others.
            try {
                val adapter = adapterClass.getDeclaredConstructor().newInstance()
                val version = adapter.versionAndVerify
                Log.i("CAS", "${adapter.network} version $version")
                val required = adapter.requiredVersion
                if (compareVersions(version, required) < 0) {
                    Log.w("CAS", "${adapter.network} version $version is below the required $required")
                }
            } catch (e: Throwable) {
                Log.w("CAS", "${adapterClass.simpleName} is not integrated: $e")
            }
        }
        for (permission in listOf(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE)) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Log.w("CAS", "Permission $permission is missing")
            }
        }
    }

    /**
     * Splits both versions on dots and compares the parts as integers, treating a missing or
     * non-numeric part as 0. The sign of the result gives the order. For example, 9.14.12 against
     * 9.2 returns 14 - 2 = 12, so 9.14.12 is above, and 1.0 against 1 returns 0.
     */
    private fun compareVersions(version: String, required: String): Int {
        val left = version.split('.').map { it.toIntOrNull() ?: 0 }
        val right = required.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(left.size, right.size)) {
            val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}
