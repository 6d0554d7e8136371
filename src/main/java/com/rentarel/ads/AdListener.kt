/*
 * Callbacks for the life of a shown ad, each given the AdSession that describes it.
 */
package com.rentarel.ads

interface AdListener {
    fun onShow(session: AdSession)
    fun onClick(session: AdSession)
    fun onClose(session: AdSession)
    fun onShowFailed(session: AdSession)
}
