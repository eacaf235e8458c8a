package screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity

/** App chooser buttons: 0 "Request more apps" (an e-mail), 1 "Test performance" (save and leave, result 2). */
class ChooserClickListener(val activity: AppChooserActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.request_more_apps_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.request_more_apps_subject))
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No e-mail app: nothing to hand the request to.
                }
            }
            1 -> activity.saveSelection(true)
        }
    }
}
