/*
 * Collects the options for one manager. On initialize it records the activity, builds the manager,
 * makes it the current one in ManagerHolder and starts it.
 */
package com.cleversolutions.internal

import android.app.Activity
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS

class ManagerBuilderImpl(private val activity: Activity) : CAS.ManagerBuilder {
    private var managerId = ""
    /**
     * 1 or 2 or 4 gives 7, enabling all three ad types by default.
     */
    private var adTypes = AdType.AD_TYPE_BANNER or AdType.AD_TYPE_INTERSTITIAL or AdType.AD_TYPE_REWARDED
    private var testMode = false
    private val extras = HashMap<String, String>()
    private var listener: OnInitializationListener? = null

    override fun withManagerId(managerId: String) = apply { this.managerId = managerId }

    override fun withEnabledAdTypes(adTypes: Int) = apply { this.adTypes = adTypes }

    override fun withTestAdMode(test: Boolean) = apply { testMode = test }

    override fun withMediationExtras(key: String, value: String) = apply { extras[key] = value }

    override fun withInitListener(listener: OnInitializationListener) = apply { this.listener = listener }

    override fun initialize(): MediationManager {
        ManagerHolder.contextHolder.setActivity(activity)
        // The extras are copied, so later withMediationExtras calls on this builder don't reach
        // the manager.
        val manager = MediationManagerImpl(managerId, adTypes, testMode, HashMap(extras), listener)
        ManagerHolder.holder.current = manager
        // start only posts its work to the main thread, so the manager is returned before any
        // network initializes.
        manager.start()
        return manager
    }
}
