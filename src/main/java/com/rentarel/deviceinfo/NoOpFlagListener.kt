package com.rentarel.deviceinfo

class NoOpFlagListener : DeviceStateListener {
    override fun onChanged(changed: Boolean) = Unit
}
