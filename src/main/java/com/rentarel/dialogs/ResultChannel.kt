/*
 * Process-wide shared flow through which RewardResult events reach collectors.
 */
package com.rentarel.dialogs

import kotlinx.coroutines.flow.MutableSharedFlow

object ResultChannel {

    val events: MutableSharedFlow<RewardResult> = MutableSharedFlow(extraBufferCapacity = 1)
}
