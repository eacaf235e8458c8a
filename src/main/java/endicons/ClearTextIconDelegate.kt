package endicons

import android.view.View

/** The clear-text end icon of a text field: fades in while there is text, out when it is empty. */
class ClearTextIconDelegate(private val icon: View) {
    fun animateIcon(show: Boolean) {
        if (show) icon.visibility = View.VISIBLE
        icon.animate().alpha(if (show) 1f else 0f).setDuration(100L)
            .withEndAction { if (!show) icon.visibility = View.GONE }
    }
}
