/*
 * Holds the privacy and behaviour options that the SDK reads through CAS.settings. Each of the
 * five nullable or Boolean options with a custom setter calls its own listener method, passing the
 * new value. Assigning a value equal to the current one calls no listener. The remaining options
 * are plain properties.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdsSettings
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The settings behind CAS.settings: each change of an option reaches every listener.
 */
class SettingsImpl : AdsSettings {
    /**
     * A copy-on-write set, so a listener can be added or removed while a notification loop is
     * running, since the loop walks a snapshot. Adding the same listener twice keeps one entry.
     */
    override val optionChangedEvent: MutableCollection<AdsSettings.OptionsListener> =
        CopyOnWriteArraySet()

    override var consent: Boolean? = null
        set(value) {
            if (field == value) return
            // The field is stored before the listeners run, so a listener that reads the option
            // back sees the new value.
            field = value
            optionChangedEvent.forEach { it.onGDPRStateChanged(value) }
        }

    override var doNotSell: Boolean? = null
        set(value) {
            if (field == value) return
            field = value
            optionChangedEvent.forEach { it.onCCPAStateChanged(value) }
        }

    override var isTaggedForChildren: Boolean? = null
        set(value) {
            if (field == value) return
            field = value
            optionChangedEvent.forEach { it.onTaggedForChildrenChanged(value) }
        }

    override var mutedAdSounds = false
        set(value) {
            if (field == value) return
            field = value
            optionChangedEvent.forEach { it.onMuteAdSoundsChanged(value) }
        }

    override var debugMode = false
        set(value) {
            if (field == value) return
            field = value
            optionChangedEvent.forEach { it.onDebugModeChanged(value) }
        }

    /**
     * These four options have no setter logic, so changing them notifies no listener.
     */
    override var testDeviceIDs: Set<String> = emptySet()
    override var bannerRefreshInterval = 30
    override var pluginPlatformName: String? = null
    override var pluginPlatformVersion: String? = null
}
