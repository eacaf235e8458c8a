package views

import android.view.View

/** Applies window insets to a view and gives the insets left over. */
interface InsetsListener {
    fun onApplyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper
}
