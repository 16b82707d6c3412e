package com.cleversolutions.ads

/**
 * The types of ads; the flag of each type for CAS.initialize is `1 shl ordinal`.
 */
enum class AdType {
    Banner, Interstitial, Rewarded;

    /**
     * The prefix of every settings key of this type.
     */
    fun toPrefix(): String = when (this) {
        Banner -> "banner"
        Interstitial -> "inter"
        Rewarded -> "reward"
    }

    companion object {
        const val AD_TYPE_BANNER = 1
        const val AD_TYPE_INTERSTITIAL = 2
        const val AD_TYPE_REWARDED = 4
    }
}
