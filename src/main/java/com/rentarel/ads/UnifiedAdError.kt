/*
 * Holds an error code and an optional message; toString gives Object's default text, not these
 * fields.
 */
package com.rentarel.ads

class UnifiedAdError(val code: Int, val message: String?) {
    override fun toString(): String {
        return super.toString()
    }

}
