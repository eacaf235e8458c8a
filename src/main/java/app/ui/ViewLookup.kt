package app.ui

import android.view.View
import app.util.AndroidUtils

/** Finds a child view by id, as the view bindings do. */
object ViewLookup {
    @JvmStatic
    fun findChild(rootView: View, id: Int): View? = AndroidUtils.findChildViewById(rootView, id)
}
