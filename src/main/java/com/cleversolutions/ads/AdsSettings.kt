package com.cleversolutions.ads

/**
 * The global settings that every Mediation Manager hands to the networks.
 */
interface AdsSettings {
    /** GDPR user consent; null when unknown. */
    var consent: Boolean?
    /** CCPA: the user asked not to sell data; null when unknown. */
    var doNotSell: Boolean?
    /** COPPA: the user is a child; null when unknown. */
    var isTaggedForChildren: Boolean?
    var mutedAdSounds: Boolean
    var debugMode: Boolean
    var testDeviceIDs: Set<String>
    /** Seconds between banner refreshes. */
    var bannerRefreshInterval: Int
    var pluginPlatformName: String?
    var pluginPlatformVersion: String?

    /** The listeners told of each change of the options above. */
    val optionChangedEvent: MutableCollection<OptionsListener>

    interface OptionsListener {
        fun onGDPRStateChanged(consent: Boolean?)
        fun onCCPAStateChanged(doNotSell: Boolean?)
        fun onTaggedForChildrenChanged(isTaggedForChildren: Boolean?)
        fun onMuteAdSoundsChanged(muted: Boolean)
        fun onDebugModeChanged(enabled: Boolean)
    }
}
