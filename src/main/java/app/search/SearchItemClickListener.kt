/*
 * Passes the tapped suggestion to the card's itemClick.
 */
package app.search

import android.view.View
import android.widget.AdapterView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/** Hands the picked suggestion to the card's itemClick. */
class SearchItemClickListener(val searchCardView: SearchCardView) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // A null item at that position is dropped. Nothing happens when no itemClick is set.
        val item = parent.getItemAtPosition(position) ?: return
        searchCardView.itemClick?.invoke(item)
    }
}
