/*
 * Collects free text in a dialog whose positive button stays disabled until the field is
 * non-empty. On confirm, the text goes to EventTracker and is then wrapped in a one-field JSON
 * object and reported through CherryServiceWrapper. AuthCodeChecker sorts the reply: it either
 * closes the dialog with a toast or leaves it open with an error toast.
 */
package com.rentarel.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.rentarel.common.AuthCodeChecker
import com.rentarel.crimson.R
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.strings.StringDecoder
import com.rentarel.tracker.EventTracker
import com.rentarel.common.ResourceUtils
import org.json.JSONException
import org.json.JSONObject

class InputDialog(context: FragmentActivity) : BaseDialog(context) {

    /**
     * Assigned in setupContent, so onPositiveAction must not run before the content has been set
     * up.
     */
    private lateinit var inputEditText: EditText

    override fun onPositiveAction() {
        // 获取输入框里面的内容，进行埋点
        val content = inputEditText.text.toString()
        EventTracker.trackPairs(StringDecoder.decode("", ""), StringDecoder.decode("", "") to content)
        try {
            val jsonObject = JSONObject()
            jsonObject.put(StringDecoder.decode("", ""), content)
            CherryServiceWrapper.dataReport(
                StringDecoder.decode("", ""), jsonObject.toString()
            ) {
                // Results 0 and 1 both close the dialog, each with its own message. Any other
                // result keeps it open, so the user can retry.
                when (AuthCodeChecker.check(it, StringDecoder.decode("", ""))) {
                    0 -> {
                        dismiss()
                        ToastUtils.showLong(R.string.d)
                    }
                    1 -> {
                        dismiss()
                        ToastUtils.showLong(R.string.c)
                    }
                    else -> ToastUtils.showLong(R.string.b)
                }
            }
        } catch (e: JSONException) {
            // A JSON failure while building the body shows the same error toast as an unrecognised
            // reply, and nothing is reported.
            e.printStackTrace()
            ToastUtils.showLong(R.string.b)
        }
    }

    override fun getLayoutRes() = R.layout.g

    override fun getTitleRes() = -1

    override fun setupContent(content: View) {
        setPositiveText(ResourceUtils.getString(R.string.a))
        setPositiveEnabled(false)
        inputEditText = findViewById(R.id.r)
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setPositiveEnabled(s?.isNotEmpty() == true)
            }
        })
    }

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
}
