package com.cleversolutions.ads.android

import android.Manifest
import android.app.Activity
import androidx.annotation.RequiresPermission
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.ManagerBuilderImpl
import com.cleversolutions.internal.ManagerHolder
import com.cleversolutions.internal.SettingsImpl
import com.cleversolutions.internal.ValidationTask
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * The main static class for getting access to the SDK.
 * After initialization use CAS.getManager() to interact with SDK.
 */
object CAS {

    /**
     * Current global settings for use in Mediation Manager
     */
    @JvmStatic
    val settings: AdsSettings = SettingsImpl()

    /**
     * Current global targeting options for use in Mediation Manager
     */
    @JvmStatic
    val targetingOptions: TargetingOptions = TargetingOptions()

    /**
     * Got Current active Manager for interact with SDK.
     * If Manager was not initialized returns null
     */
    @JvmStatic
    val manager: MediationManager?
        get() = ManagerHolder.holder.manager()

    /**
     * Creates a builder for setting up and initializing the Mediation Manager.
     *
     * @param activity the Activity context to be used to initialize the SDK.
     * @return new Builder interface instance
     */
    @JvmStatic
    fun buildManager(activity: Activity): ManagerBuilder {
        // Each call constructs a new builder, so values set on one chain never carry over into
        // another.
        return ManagerBuilderImpl(activity)
    }

    /**
     * Initializes the Manager for interact with CAS.
     *
     * @param activity the Activity context to be used to initialize the SDK.
     * @param managerID the manager ID to be used to initialize the SDK.
     * @param enabledAdTypes bitwise operation flags AD_TYPE_*.
     * You may input only Ad types that needs to be initialized.
     * @param demoAdMode a boolean value indicating whether the SDK should
     * initialize in test mode.
     * @param onInitializationListener the callback to be invoked when the SDK initialization completes.
     *
     * @return initialized MediationsManager with settings.
     */
    @JvmOverloads
    @JvmStatic
    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE])
    fun initialize(activity: Activity, managerID: String?,
                   enabledAdTypes: Int = 15, demoAdMode: Boolean = false,
                   onInitializationListener: OnInitializationListener? = null
    ): MediationManager {
        // The default of 15 sets the four lowest AD_TYPE_* flag bits (0b1111). A null managerID or
        // listener skips that builder call entirely, so the builder keeps whatever it already
        // holds instead of receiving null. Each also block returns the same builder, so every
        // setter is applied before initialize() is reached.
        return buildManager(activity)
                .withEnabledAdTypes(enabledAdTypes)
                .withTestAdMode(demoAdMode)
                .also { managerID?.let { id -> it.withManagerId(id) } }
                .also { onInitializationListener?.let { listener -> it.withInitListener(listener) } }
                .initialize()
    }

    /**
     * Validate library integration in your app.
     *
     * @param activity the Activity used by the validation.
     */
    @JvmStatic
    fun validateIntegration(activity: Activity) {
        // The validation is handed to CASHandler with a zero delay rather than run inline, so this
        // method returns without waiting for the ValidationTask.
        CASHandler.post(0L, ValidationTask(activity))
    }

    /**
     * Current SDK version in string.
     */
    @JvmStatic
    val SDKVersion: String
        get() = "1.9.3"

    /**
     * Every setter returns ManagerBuilder so calls can be chained; initialize() ends the chain and
     * needs the same network permissions as CAS.initialize.
     */
    interface ManagerBuilder {

        /**
         * Sets the Manager ID of your account.
         * @param managerId for using in initialization process.
         */
        fun withManagerId(managerId: String): ManagerBuilder

        /**
         * Sets the enabled types of ads what will be used in the manager.
         * @param adTypes bitwise operation flags AD_TYPE_*.
         * You may input only Ad types that needs to be initialized.
         */
        fun withEnabledAdTypes(adTypes: Int): ManagerBuilder

        /**
         * The initialize mode used for validation ads working in you app.
         * @param test a boolean value indicating whether the SDK should
         * initialize in test mode.
         */
        fun withTestAdMode(test: Boolean): ManagerBuilder

        /**
         * Sets additional key-value pairs information (extras).
         * the ad network will share with the mediation network.
         *
         * @param key the key of extras targeting
         * @param value the value of extras targeting
         */
        fun withMediationExtras(key: String, value: String): ManagerBuilder

        /**
         * Sets an init listener for keep an eye on the Manager initialization.
         * @param listener that will be called when SDK initialization is complete.
         */
        fun withInitListener(listener: OnInitializationListener): ManagerBuilder

        /**
         * For start initialize of manager with setup values.
         *
         * @return initialized MediationsManager with settings.
         */
        @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE])
        fun initialize(): MediationManager
    }
}
