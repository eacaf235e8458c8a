package app.base

import android.app.Activity
import android.view.View

/** Kind 0: the toolbar's navigation closes the screen. */
class NavigationClickListener(val activity: Activity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) = activity.finish()
}
