package b7

import android.view.View
import app.util.AndroidUtils

/** View-binding helper: finds a child view by id (ViewBindings.findChildViewById). */
object ViewBindings {
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? = AndroidUtils.findChildViewById(rootView, id)
}
