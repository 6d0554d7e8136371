package com.rentarel.yb

/** Base of the app's string-valued types. */
abstract class StringValuedType
