/*
 * A singleton object with no members, usable only by its identity.
 */
package com.rentarel.deviceinfo

object Sentinel
