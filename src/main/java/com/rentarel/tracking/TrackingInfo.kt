/*
 * Issues a new random UUID on each call, so each dialog gets its own id.
 */
package com.rentarel.tracking

import java.util.UUID

object TrackingInfo {

    /** A fresh id that ties together the events of one dialog. */
    fun source(): String = UUID.randomUUID().toString()
}
