/*
 * Routes taps on the search card's buttons by kind.
 */
package app.search

import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/** The search card's buttons: 0 exit (closeClick), 1 clear the text. */
class SearchClickListener(val searchCardView: SearchCardView, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // A null closeClick makes the exit tap do nothing. Every kind other than 0 clears the
            // text.
            0 -> searchCardView.closeClick?.invoke()
            else -> (searchCardView.binding.observers as AppCompatAutoCompleteTextView).setText("")
        }
    }
}
