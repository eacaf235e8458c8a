/*
 * Passes the field's IME actions to the card when it has a listener.
 */
package app.search

import android.view.KeyEvent
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/** Hands the search field's IME action to the card's editorActionListener. */
class SearchEditorActionListener(val searchCardView: SearchCardView) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // With no listener set, false lets the field's default IME handling run. With one set, the
        // action always counts as consumed.
        val listener = searchCardView.editorActionListener ?: return false
        listener(view, actionId, event)
        return true
    }
}
