/*
 * Hides the keyboard from the text view on every editor action, whatever its id or key event.
 */
package app.coveragemap2

import android.view.KeyEvent
import android.widget.TextView

import app.util.AppUtils

object HideKeyboardHandler : (TextView, Int, KeyEvent?) -> Unit {
    override fun invoke(textView: TextView, actionId: Int, event: KeyEvent?) {
        AppUtils.hideKeyboard(textView)
    }
}
