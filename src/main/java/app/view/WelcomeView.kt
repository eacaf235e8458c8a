package app.view

import android.app.Activity
import android.content.Intent
import android.view.View
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity

/** The welcome screen as its presenter drives it; an Activity implements it as it is. */
interface WelcomeView {
    fun showConfigLoading(loading: Boolean) {
        (this as Activity).findViewById<View>(R.id.loadingConfigProgress)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun openAgreement() {
        val activity = this as Activity
        activity.startActivity(Intent(activity, AgreementActivity::class.java))
        activity.finish()
    }
}
