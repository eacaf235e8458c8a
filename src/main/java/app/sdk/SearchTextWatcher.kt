package app.sdk

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/** Search field watcher (kind 2): the clear button shows only while there is text. */
class SearchTextWatcher(val searchCardView: SearchCardView, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        (searchCardView.binding.logger as View).visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
