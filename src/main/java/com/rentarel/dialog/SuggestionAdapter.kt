/*
 * Turns a list of form sections into rows, each with a title, a text input and an optional picker.
 * Every bind records the row's input views, with a FieldRule built from their field, in the shared
 * inputViews map. After each text change and each time a row is attached, the adapter checks
 * whether every EditText in that map has text and passes the result to buttonStateListener. Rows
 * whose first field has a select and that have at least two fields show the picker. Tapping it
 * opens a four-option popup, and the chosen option's text and tag are written back onto the
 * picker.
 */
package com.rentarel.dialog

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentarel.catalog.Action
import com.rentarel.catalog.Section
import com.rentarel.crimson.R
import com.rentarel.strings.StringDecoder

/** Recycler adapter that renders input form sections. */
class SuggestionAdapter(
    private val items: List<Section>,
    private val inputViews: HashMap<View, FieldRule>,
    private val buttonStateListener: (Boolean) -> Unit
) : RecyclerView.Adapter<SuggestionAdapter.ViewHolder>() {

    /**
     * Views are looked up lazily on first access and then cached, so a recycled holder performs
     * each findViewById only once.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView by lazy { itemView.findViewById(R.id.t0) }
        val inputView: EditText by lazy { itemView.findViewById(R.id.q) }
        val actionView: TextView by lazy { itemView.findViewById(R.id.y0) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.r, parent, false)
        return ViewHolder(view)
    }

    /**
     * The map is keyed by view, so rebinding a recycled holder replaces that view's FieldRule
     * rather than adding a second entry.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleView.text = items[position].title
        val fields = items[position].fields
        // Sections with null or empty fields get only their title; no listener, hint or map entry
        // is set for them.
        if (fields.isNullOrEmpty()) return

        val actionField = fields[0].select
        holder.inputView.setOnKeyListener(keyListener)

        // The picker branch needs both a select on the first field and a second field, because
        // fields[1] becomes the text input.
        if (fields.size > 1 && actionField != null) {
            // Item with an option picker and an input field.
            holder.actionView.visibility = View.VISIBLE
            holder.actionView.setOnClickListener { v -> toggleSelection(holder, actionField, v) }

            // The picker is registered too, but allInputsFilled skips non-EditText keys, so it
            // never blocks the button.
            inputViews[holder.actionView] = FieldRule(
                fields[0].type,
                fields[0].label,
                fields[0].remember,
                fields[0].regular
            )
            inputViews[holder.inputView] = FieldRule(
                fields[1].type,
                fields[1].label,
                fields[1].remember,
                fields[1].regular
            )

            holder.inputView.setText(fields[1].remember)
            val hintSpan = SpannableString(fields[1].editHint).apply {
                // Long hints are shrunk: a 30-character hint gets 12, a 20-character one gets 14;
                // the true flag makes the size density-independent pixels.
                val size = if (fields[1].editHint.length > 24) 12 else 14
                setSpan(
                    AbsoluteSizeSpan(size, true),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            holder.inputView.hint = hintSpan
            // The picker starts out showing the action's key, the same text as the popup's first
            // option.
            holder.actionView.text = actionField.key
            holder.actionView.tag = StringDecoder.decode("", "")
        } else {
            // Simple text input item.
            holder.actionView.visibility = View.GONE
            holder.inputView.hint = fields[0].editHint
            inputViews[holder.inputView] = FieldRule(
                fields[0].type,
                fields[0].label,
                fields[0].remember,
                fields[0].regular
            )
            holder.inputView.setText(fields[0].remember)

            // Here a hint is only restyled when longer than 25 characters, and then to 14; shorter
            // hints keep the view's default size.
            if (fields[0].editHint.length > 25) {
                val hintSpan = SpannableString(fields[0].editHint).apply {
                    setSpan(
                        AbsoluteSizeSpan(14, true),
                        0,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                holder.inputView.hint = hintSpan
            }
        }

        holder.inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only afterTextChanged matters; the map is re-scanned on every edit so the button
            // follows the current state of every registered input.
            override fun afterTextChanged(s: Editable?) {
                buttonStateListener(allInputsFilled(inputViews))
            }
        })
    }

    override fun getItemCount(): Int = items.size

    /**
     * Re-checks on attach so the button state is right before the user types anything.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        buttonStateListener(allInputsFilled(inputViews))
    }

    /**
     * Returns true when no EditText key has empty or null text, so an empty map also yields true;
     * keys of other view types are ignored.
     */
    private fun allInputsFilled(map: HashMap<View, FieldRule>): Boolean {
        return map.entries.none {
            val view = it.key
            view is EditText && view.text?.isNotEmpty() != true
        }
    }

    /**
     * The picker is marked selected while the popup is open; the dismiss callback sets it back to
     * false, whether the popup closes by an option or by an outside touch.
     */
    private fun toggleSelection(holder: ViewHolder, action: Action, anchor: View) {
        holder.actionView.isSelected = !holder.actionView.isSelected
        showPopup(
            context = anchor.context,
            action = action,
            anchor = anchor,
            onSelect = { text, tag ->
                holder.actionView.text = text
                holder.actionView.tag = tag
            },
            onDismiss = {
                clearSelection(holder)
            }
        )
    }

    private fun clearSelection(holder: ViewHolder) {
        holder.actionView.isSelected = false
    }

    // Hides the soft keyboard when Enter is pressed.
    private val keyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            // The safe cast leaves imm null when the service is not an InputMethodManager, and the
            // event then falls through unconsumed.
            val imm = v.context.getSystemService(StringDecoder.decode("", "")) as? InputMethodManager
            if (imm?.isActive == true) {
                imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                // Consuming the event only when the keyboard was hidden lets Enter reach other
                // handlers otherwise.
                return@OnKeyListener true
            }
        }
        // Any other key or action is left to the view's default handling.
        false
    }

    private fun showPopup(
        context: Context,
        action: Action,
        anchor: View,
        onSelect: (String, String) -> Unit,
        onDismiss: () -> Unit
    ) {
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.w, null)
        // Focusable plus outside-touchable, set below, means a tap outside the popup dismisses it
        // and fires onDismiss.
        val popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val firstOption = popupView.findViewById<TextView>(R.id.n0)
        val secondOption = popupView.findViewById<TextView>(R.id.o0)
        val thirdOption = popupView.findViewById<TextView>(R.id.s0)
        val fourthOption = popupView.findViewById<TextView>(R.id.x0)

        // The four option views show the action's key, value, hint and link in that order, and
        // each click passes the same text back through onSelect.
        firstOption.text = action.key
        secondOption.text = action.value
        thirdOption.text = action.hint
        fourthOption.text = action.link

        firstOption.setOnClickListener { onFirstOptionClicked(onSelect, action, popupWindow, it) }
        secondOption.setOnClickListener { onSecondOptionClicked(onSelect, action, popupWindow, it) }
        thirdOption.setOnClickListener { onThirdOptionClicked(onSelect, action, popupWindow, it) }
        fourthOption.setOnClickListener { onFourthOptionClicked(onSelect, action, popupWindow, it) }

        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setOnDismissListener(onDismiss)
        popupWindow.showAsDropDown(anchor)
    }

    /**
     * Requires the clicked option view to carry a String tag; the cast throws when the tag is null
     * or of another type.
     */
    private fun onFirstOptionClicked(onSelect: (String, String) -> Unit, action: Action, window: PopupWindow, view: View) {
        onSelect(action.key, view.tag as String)
        window.dismiss()
    }

    private fun onSecondOptionClicked(onSelect: (String, String) -> Unit, action: Action, window: PopupWindow, view: View) {
        onSelect(action.value, view.tag as String)
        window.dismiss()
    }

    private fun onThirdOptionClicked(onSelect: (String, String) -> Unit, action: Action, window: PopupWindow, view: View) {
        onSelect(action.hint, view.tag as String)
        window.dismiss()
    }

    private fun onFourthOptionClicked(onSelect: (String, String) -> Unit, action: Action, window: PopupWindow, view: View) {
        onSelect(action.link, view.tag as String)
        window.dismiss()
    }
}
