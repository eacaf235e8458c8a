/*
 * Static entry point reading a view's resolved layout direction for Java callers.
 */
package views

import android.view.View

object LayoutDirectionHelper {
    /** 0 left-to-right, 1 right-to-left. */
    @JvmStatic
    fun layoutDirection(view: View): Int = view.layoutDirection
}
