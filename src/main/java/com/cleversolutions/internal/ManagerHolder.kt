/*
 * Shares across the SDK the manager last built and the contexts that adapters and agents use. The
 * activity is held weakly so the holder doesn't keep it alive, while the application is kept
 * strongly. Both are set whenever a manager is built or an ad is shown.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.ContextService
import java.lang.ref.WeakReference

/**
 * Keeps the manager last initialized and the contexts that the networks work in.
 */
object ManagerHolder {
    @JvmField
    val holder = Holder()

    @JvmField
    val contextHolder = ContextHolder()

    class Holder {
        // Volatile so the manager set on one thread is seen by readers on others.
        @Volatile
        internal var current: MediationManager? = null

        fun manager(): MediationManager? = current
    }

    /**
     * A weak reference to the current activity, plus the application.
     */
    class ContextHolder : ContextService {
        @Volatile
        private var activityRef = WeakReference<Activity>(null)
        @Volatile
        private var app: Application? = null

        fun setActivity(activity: Activity) {
            activityRef = WeakReference(activity)
            app = activity.application
        }

        override fun getContext(): Context =
            getContextOrNull() ?: throw IllegalStateException("No context")

        /**
         * Prefers the live activity and falls back to the application once the activity is gone.
         */
        override fun getContextOrNull(): Context? = getActivityOrNull() ?: app

        override fun getActivity(): Activity =
            getActivityOrNull() ?: throw IllegalStateException("No activity")

        override fun getActivityOrNull(): Activity? = activityRef.get()

        override fun getApplication(): Application =
            app ?: throw IllegalStateException("No application")
    }
}
