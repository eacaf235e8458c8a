package common

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import actions.ActivityAction
import meteor.test.and.grade.internet.connection.speed.R

object AppUtils {
    /** Puts the app theme in place before the screen is created. */
    @JvmStatic
    fun prepare(activity: Activity) = activity.setTheme(R.style.AppTheme)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = app.util.AppUtils.dpToPx(context, dp)

    @JvmStatic
    fun parseHtml(html: String): Spanned = app.util.AppUtils.formatHtml(html)

    /** Routes each link of [text] through [action] first; links it does not take open as usual. */
    @JvmStatic
    fun linkify(text: CharSequence, action: ActivityAction): CharSequence {
        val result = SpannableStringBuilder(text)
        for (span in result.getSpans(0, result.length, URLSpan::class.java)) {
            val start = result.getSpanStart(span)
            val end = result.getSpanEnd(span)
            result.removeSpan(span)
            result.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (!action.onLinkClicked(span.url)) span.onClick(widget)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }
}
