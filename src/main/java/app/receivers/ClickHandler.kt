package app.receivers

import android.view.View
import app.speedtest.SpeedTestFragment
import listener.UiCallback
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

/** Click listener whose action is picked by [kind]; 6 closes a help dialog, 14 is the welcome screen's "Let's go", 16 the location dialog's "Not now". */
class ClickHandler(val owner: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            6 -> (owner as UiCallback).onDismiss()
            14 -> (owner as WelcomeActivity).presenter.onLetsGoClicked()
            16 -> ((owner as OverflowMenuController).owner as SpeedTestFragment).dialogManager?.dismiss()
        }
    }
}
