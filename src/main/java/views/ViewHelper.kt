package views

import android.view.View
import java.util.WeakHashMap

/** View helpers (the ViewCompat role); [viewMap] holds each view's insets listener. */
object ViewHelper {
    @JvmStatic
    val viewMap = WeakHashMap<View, InsetsListener>()

    /** Hands the insets to the view's listener, if it has one. */
    @JvmStatic
    fun dispatchApplyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper =
        viewMap[view]?.onApplyWindowInsets(view, insets) ?: insets

    @JvmStatic
    fun offsetLeftAndRight(view: View, offset: Int) = view.offsetLeftAndRight(offset)
}
