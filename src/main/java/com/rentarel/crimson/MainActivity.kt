/*
 * Builds a vertical column of buttons in code, each of which opens the shop dialog or a reward
 * prompt from the shared PromptManager. Before that, it routes EventLogger events to EventTracker.
 */
package com.rentarel.crimson

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.rentarel.analytics.PromptManager
import com.rentarel.dialog.WithdrawGoodsDialog
import com.rentarel.dialogs.EventLogger
import com.rentarel.tracker.EventTracker

/**
 * The launcher screen: one button for each screen the app offers.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null value is tracked with an empty map; otherwise the event's own name becomes the
        // map key for its value.
        EventLogger.configure({ this }) { name, value ->
            EventTracker.track(name, if (value == null) emptyMap() else mapOf(name to value))
        }
        val screen = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val prompts = PromptManager.getInstance()
        listOf<Pair<String, () -> Unit>>(
            "Shop" to { WithdrawGoodsDialog(this).show() },
            "Reward" to { prompts.showInitialDefault() },
            "Reward level" to { prompts.showLevel(1) },
            "Reward A" to { prompts.showStateADefault() },
            "Reward B" to { prompts.showStateBDefault() }
        ).forEach { (label, open) ->
            screen.addView(Button(this).apply {
                text = label
                setOnClickListener { open() }
            })
        }
        setContentView(screen)
    }
}
