package handlers

import actions.ActivityAction
import android.app.Activity
import listener.UiListener

/** Helper-figure callback a screen sets when it resumes; kind 1 opens the screen's help as ActivityAction kind 7 does. */
class ActivityHandler(val activity: Activity, val kind: Int) : UiListener {
    override fun onMonsterClick() {
        if (kind == 1) ActivityAction(activity, 7).onMonsterClick()
    }
}
