package app.widgets

import android.view.View
import androidx.cardview.widget.CardView

/**
 * Binding of the coverage map's operator filter card: first the change-filter button, second the
 * network-type label, third the card, fourth the operator label, fifth the network-rank button.
 */
class FilterCardBinding(
    val root: CardView,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?
) {
    val card: View get() = third as View
}
