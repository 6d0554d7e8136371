/*
 * Records analytics events for prompt dialogs by attaching callbacks to ChoiceDialog and
 * OptionPicker instances and turning each creation, confirm, choice, tap or index selection into a
 * key/value map. The bind methods register lambdas that capture the dialog and a decoded type
 * label, and those lambdas call sendCreated or a send*Click helper. These helpers read the
 * dialog's button state, its token and the shared ChoiceDialog.consecutiveDoubleCount(), then call
 * trackSession or trackDetails. Both build their map through sendEvent, which passes it to the
 * separate tracker's track method. Optional fields are left out of the map instead of being
 * written as placeholders.
 */
package com.rentarel.analytics

import com.rentarel.strings.StringDecoder
import com.rentarel.dialog.ChoiceDialog
import com.rentarel.dialog.OptionPicker
import com.rentarel.dialogs.StartupManager

object EventTracker {

    private val tag = StringDecoder.decode("", "")

    private fun sendConfirmClick(dialog: ChoiceDialog, type: String, clickTimes: Int, lx: Int, ly: Int, gap: Long) {
        // The ad-cache flag is only looked up when buttons are enabled; otherwise it stays null,
        // and trackDetails then leaves that key out of the event entirely. Confirm and tap clicks
        // check the rewarded state, while choice clicks check the interstitial state.
        val hasAdCache = if (dialog.isButtonsEnabled) StartupManager.isRewardedActive() else null
        trackDetails(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            type,
            dialog.isButtonsEnabled,
            ChoiceDialog.consecutiveDoubleCount(),
            hasAdCache,
            clickTimes,
            dialog.token,
            lx,
            ly,
            StringDecoder.decode("", ""),
            gap
        )
    }

    private fun sendTapClick(dialog: ChoiceDialog, type: String, clickTimes: Int, lx: Int, ly: Int, gap: Long) {
        // Unlike the other click helpers, the id sent with a tap is whatever dialog.choose returns
        // for the two decoded strings, not a fixed string.
        val id = dialog.choose(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val hasAdCache = if (dialog.isButtonsEnabled) StartupManager.isRewardedActive() else null
        trackDetails(
            StringDecoder.decode("", ""),
            id,
            type,
            dialog.isButtonsEnabled,
            ChoiceDialog.consecutiveDoubleCount(),
            hasAdCache,
            clickTimes,
            dialog.token,
            lx,
            ly,
            StringDecoder.decode("", ""),
            gap
        )
    }

    private fun sendChoiceClick(dialog: ChoiceDialog, type: String, clickTimes: Int, lx: Int, ly: Int, gap: Long) {
        val hasAdCache = if (dialog.isButtonsEnabled) StartupManager.isInterstitialActive() else null
        trackDetails(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            type,
            dialog.isButtonsEnabled,
            ChoiceDialog.consecutiveDoubleCount(),
            hasAdCache,
            clickTimes,
            dialog.token,
            lx,
            ly,
            StringDecoder.decode("", ""),
            gap
        )
    }

    /**
     * Creation events go through trackSession, so they carry only type, button state, the double
     * count and the token, with no click or position fields.
     */
    private fun sendCreated(dialog: ChoiceDialog, type: String) {
        trackSession(
            StringDecoder.decode("", ""),
            type,
            ChoiceDialog.consecutiveDoubleCount(),
            dialog.isButtonsEnabled,
            dialog.token
        )
    }
    /**
     * Each call builds a fresh map, so fields never carry over between events. The call is fully
     * qualified because the receiving tracker object has the same simple name as this one.
     */
    private fun sendEvent(eventName: String, block: MutableMap<String, Any>.() -> Unit) {
        val map = mutableMapOf<String, Any>()
        block(map)
        com.rentarel.tracker.EventTracker.track(eventName, map)
    }
    fun trackEmpty() {
        sendEvent(StringDecoder.decode("", "")) {
            put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
    }

    fun trackFlag(flag: Boolean) {
        sendEvent(StringDecoder.decode("", "")) {
            put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            put(
                StringDecoder.decode("", ""),
                if (flag) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            )
        }
    }

    /**
     * All four fields are always written. The map key order here is ad before count, the reverse
     * of the parameter order.
     */
    fun trackSession(eventName: String, type: String, count: Int, ad: Boolean, token: String) {
        sendEvent(eventName) {
            put(StringDecoder.decode("", ""), type)
            put(StringDecoder.decode("", ""), ad)
            put(StringDecoder.decode("", ""), count)
            put(StringDecoder.decode("", ""), token)
        }
    }

    /**
     * The id, type, button state, count, click count and session token are always sent. The other
     * fields are optional and are added only when present.
     */
    fun trackDetails(
        eventName: String,
        id: String,
        type: String,
        ad: Boolean,
        count: Int,
        hasAdCache: Boolean?,
        clickTimes: Int,
        session: String,
        lx: Int = -1,
        ly: Int = -1,
        style: String? = null,
        gap: Long? = null
    ) {
        sendEvent(eventName) {
            put(StringDecoder.decode("", ""), type)
            put(StringDecoder.decode("", ""), ad)
            put(StringDecoder.decode("", ""), id)
            put(StringDecoder.decode("", ""), count)
            hasAdCache?.let { put(StringDecoder.decode("", ""), it) }
            put(StringDecoder.decode("", ""), clickTimes)
            put(StringDecoder.decode("", ""), session)
            // A coordinate of -1 is treated as absent and is not written, whether it came from the
            // default or from a caller. For example, lx = 120 and ly = -1 send only the lx field.
            if (lx != -1) put(StringDecoder.decode("", ""), lx)
            if (ly != -1) put(StringDecoder.decode("", ""), ly)
            if (style != null) put(StringDecoder.decode("", ""), style)
            gap?.let {
                // gaps longer than 30 minutes are reported as -2
                put(
                    StringDecoder.decode("", ""),
                    if (it > 1_800_000L) -2L else it
                )
            }
        }
    }

    /**
     * Every listener captures this same dialog, so each event reads the dialog's button state and
     * token at click time, not at bind time.
     */
    fun bindStateAPrompt(dialog: ChoiceDialog) {
        dialog.setCreatedCallback { sendCreated(dialog, StringDecoder.decode("", "")) }
        dialog.setConfirmListener { clickTimes, lx, ly, gap -> sendConfirmClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
        dialog.setChoiceListener { clickTimes, lx, ly, gap -> sendChoiceClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
        dialog.setTapListener { clickTimes, lx, ly, gap -> sendTapClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
    }

    fun bindStateBPrompt(dialog: ChoiceDialog) {
        dialog.setCreatedCallback { sendCreated(dialog, StringDecoder.decode("", "")) }
        dialog.setConfirmListener { clickTimes, lx, ly, gap -> sendConfirmClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
        dialog.setChoiceListener { clickTimes, lx, ly, gap -> sendChoiceClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
        dialog.setTapListener { clickTimes, lx, ly, gap -> sendTapClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
    }

    /**
     * OptionPicker is passed where ChoiceDialog is expected, so it must be usable as a
     * ChoiceDialog.
     */
    internal fun bindInitialPrompt(picker: OptionPicker) {
        picker.setCreatedCallback { sendCreated(picker, StringDecoder.decode("", "")) }
        picker.setChoiceListener { clickTimes, lx, ly, gap -> sendChoiceClick(picker, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
        // The selected index is sent in the click-count slot. The ad-cache flag is passed as null,
        // and coordinates, style and gap are left at their defaults, so none of those keys appear
        // in this event.
        picker.setIndexSelectedListener { index ->
            trackDetails(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                picker.isButtonsEnabled,
                ChoiceDialog.consecutiveDoubleCount(),
                null,
                index,
                picker.token
            )
        }
        picker.setTapListener { clickTimes, lx, ly, gap -> sendTapClick(picker, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
        picker.setConfirmListener { clickTimes, lx, ly, gap -> sendConfirmClick(picker, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
    }

    /**
     * Registers the same four callbacks as the state prompts, but sets the choice listener before
     * the confirm listener.
     */
    fun bindLevelPrompt(dialog: ChoiceDialog) {
        dialog.setCreatedCallback { sendCreated(dialog, StringDecoder.decode("", "")) }
        dialog.setChoiceListener { clickTimes, lx, ly, gap -> sendChoiceClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
        dialog.setConfirmListener { clickTimes, lx, ly, gap -> sendConfirmClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
        dialog.setTapListener { clickTimes, lx, ly, gap -> sendTapClick(dialog, StringDecoder.decode("", ""), clickTimes, lx, ly, gap) }
    }

    /**
     * Sends a single-field event through the same path as trackEmpty.
     */
    fun trackMinimal() {
        sendEvent(StringDecoder.decode("", "")) {
            put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
    }
}
