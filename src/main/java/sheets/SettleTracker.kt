package sheets

import android.view.View
import androidx.activity.TargetRunnable
import androidx.core.view.ViewCompat

/**
 * Drives a side sheet's settle animation: [settleTo] posts TargetRunnable code 19 on the next animation
 * frame of [view], at most one at a time; code 19 re-posts until the drag helper stops moving.
 */
class SettleTracker(val behavior: Any, private val view: View) {
    var targetState = 0
    var posted = false

    fun settleTo(state: Int) {
        targetState = state
        if (!posted) {
            ViewCompat.postOnAnimation(view, TargetRunnable(this, 19))
            posted = true
        }
    }
}
