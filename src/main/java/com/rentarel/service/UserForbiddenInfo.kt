package com.rentarel.service

import com.rentarel.ads.NetworkSession

/** The user id and the ad networks the backend bans for this user (each until its time). */
data class UserForbiddenInfo(val userId: Int, val forbiddenInfos: List<NetworkSession>)
