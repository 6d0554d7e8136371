/*
 * Single-method callback that receives a Boolean flag about a deeplink click.
 */
package com.rentarel.mraid

interface DeeplinkClickListener {
    fun onDeeplinkClick(clicked: Boolean)
}
