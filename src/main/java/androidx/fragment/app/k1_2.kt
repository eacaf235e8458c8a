package androidx.fragment.app

import android.view.View

object k1_2 {
    /** Sets [visibility] on each view of [views]. */
    @JvmStatic
    fun a(visibility: Int, views: ArrayList<*>) {
        for (view in views) (view as View).visibility = visibility
    }
}
