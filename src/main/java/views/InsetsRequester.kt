/*
 * Static entry point asking a view to have window insets dispatched again.
 */
package views

import android.view.View

object InsetsRequester {
    @JvmStatic
    fun requestApplyInsets(view: View) = view.requestApplyInsets()
}
