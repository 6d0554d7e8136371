package com.rentarel.ads

 interface StringCallback<T : com.rentarel.ads.AdAdapter> {
    fun onSuccess(info: String)

    fun onFailure(info: String)
}
