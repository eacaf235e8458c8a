package app.util

import android.content.Context
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Small view helpers: HTML text, dp to px, hiding the keyboard. */
object AppUtils {
    @JvmField
    val random = java.util.Random()

    @JvmStatic
    fun formatHtml(html: String): CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = Math.round(dp * context.resources.displayMetrics.density)

    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
