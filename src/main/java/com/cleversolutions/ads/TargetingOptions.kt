package com.cleversolutions.ads

import android.location.Location

/**
 * The user's targeting: age 0 is unset; gender 1 male, 2 female, 0 unset.
 */
class TargetingOptions {
    var age = 0
    var gender = 0
    var location: Location? = null
}
