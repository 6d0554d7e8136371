package com.rentarel.adunit

import com.rentarel.manager.AdListener

/** A pair of ad-unit ids registered as an app-level ad listener; equal pairs are the same listener. */
data class AdUnitIds(val first: String, val second: String) : AdListener
