/*
 * Shows a notice built from the revoked coin amount, plus a second line whose links come from a
 * decoded pattern and are handled inside the app instead of opening a URL. setupContent fills both
 * texts, lets Linkify create URLSpans, then swaps each one for a LinkClickSpan covering the same
 * range, so a click shows a toast and logs an event. The positive button only dismisses.
 */
package com.rentarel.dialog

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.rentarel.crimson.R
import com.rentarel.common.ResourceStrings
import com.rentarel.tracker.EventTracker
import com.rentarel.strings.StringDecoder
import java.util.regex.Pattern

class RevokeCoinDialog(context: FragmentActivity,private val revokeCoin:Int): BaseDialog(context) {



    override fun onPositiveAction() {
        dismiss()
    }

    override fun getLayoutRes(): Int = R.layout.e

    override fun getTitleRes(): Int = -1

    override fun setupContent(view: View) {
        val tvContent = view.findViewById<TextView>(R.id.z0)
        val tvRevoke = view.findViewById<TextView>(R.id.t)
        tvContent.text = HtmlCompat.fromHtml(
            ResourceStrings.getString(R.string.U, revokeCoin), HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        tvRevoke.isClickable = true
        // Color.parseColor throws IllegalArgumentException if the decoded text is not a colour it
        // can parse.
        tvRevoke.setLinkTextColor(Color.parseColor(StringDecoder.decode("","")))
        tvRevoke.text =
            HtmlCompat.fromHtml(ResourceStrings.getString(R.string.W, StringDecoder.decode("","")), HtmlCompat.FROM_HTML_MODE_LEGACY);
        // Linkify wraps each regex match in a URLSpan whose URL is the match, prefixed with the
        // given scheme if it does not already start with it. It must run after the text is set.
        Linkify.addLinks(tvRevoke, Pattern.compile(StringDecoder.decode("","")), StringDecoder.decode("",""));

        // Replace the plain URL spans with spans that handle the click in-app
        val spannableStr = SpannableString(tvRevoke.text)
        val urlSpans = spannableStr.getSpans(0, spannableStr.length, URLSpan::class.java)
        for (urlSpan in urlSpans) {
            val start = spannableStr.getSpanStart(urlSpan)
            val end = spannableStr.getSpanEnd(urlSpan)
            // The new span goes over the same range before the URLSpan is removed, so a click
            // reaches onClick instead of launching a view intent for the URL.
            spannableStr.setSpan(LinkClickSpan(urlSpan), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStr.removeSpan(urlSpan)
        }
        tvRevoke.text = spannableStr
        // Without LinkMovementMethod, touches on a ClickableSpan are never dispatched to it.
        tvRevoke.movementMethod = LinkMovementMethod.getInstance()
        setPositiveText(ResourceStrings.loadString(R.string.T))
        EventTracker.trackPairs(StringDecoder.decode("",""))
    }

    private class LinkClickSpan(private val span: URLSpan) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Only a URL equal to the decoded value reacts; a click on any other link does
            // nothing.
            when (span.url) {
                StringDecoder.decode("","") -> {
                    ToastUtils.showLong(R.string.V)
                    EventTracker.trackPairs(StringDecoder.decode("",""))
                }
            }
        }
    }
}
