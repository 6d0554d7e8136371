package com.rentarel.adsource

/** Information an ad source can give about itself; no source in the app gives any. */
class AdSourceInfo
