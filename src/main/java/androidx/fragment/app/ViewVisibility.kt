package androidx.fragment.app

import android.view.View

object ViewVisibility {
    /** Sets [visibility] on each view of [views]. */
    @JvmStatic
    fun setVisibility(visibility: Int, views: ArrayList<*>) {
        for (view in views) (view as View).visibility = visibility
    }
}
