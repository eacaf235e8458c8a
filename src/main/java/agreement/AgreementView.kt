package agreement

import android.app.Activity
import android.content.Intent
import android.view.View
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity

/** The agreement screen as its presenter drives it; an Activity implements it as it is. */
interface AgreementView {
    fun showProgress(shown: Boolean) {
        val activity = this as Activity
        activity.findViewById<View>(R.id.loadingProgress).visibility = if (shown) View.VISIBLE else View.GONE
        activity.findViewById<View>(R.id.buttonAgree).isEnabled = !shown
    }

    fun openMainScreen() {
        val activity = this as Activity
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
