package com.rentarel.ads

class AdError2(val code: Int, val message: String?) {
    override fun toString(): String {
        return super.toString()
    }

}
