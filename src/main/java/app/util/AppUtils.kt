package app.util

import android.content.Context
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Circle

/** Small view helpers: HTML text, dp to px, hiding the keyboard. */
object AppUtils {
    @JvmField
    val random = java.util.Random()

    @JvmStatic
    fun formatHtml(html: String): android.text.Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int = Math.round(dp * context!!.resources.displayMetrics.density)

    /** True while the fragment is added to a live activity, so its views and resources can be used. */
    @JvmStatic
    fun isActive(fragment: Fragment): Boolean =
        fragment.isAdded && !fragment.isRemoving && fragment.activity?.isFinishing == false && fragment.view != null

    /** Shows a speed in kbit/s on the circle, as Mbit/s text and as its part of [maxValue]. */
    @JvmStatic
    fun applyCircleValue(context: Context, circle: Circle, maxValue: Float, kbps: Long) {
        circle.setMaxValue(maxValue)
        circle.setValue(kbps.toFloat())
        circle.valueText = context.getString(R.string.speed_mbps, kbps / 1000.0)
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
