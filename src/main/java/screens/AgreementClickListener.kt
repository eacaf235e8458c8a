/*
 * Passes the agreement screen's presenter the consent choice of the clicked button.
 */
package screens

import android.view.View
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity

/** Agreement buttons: 0 Agree, 1 Dismiss. */
class AgreementClickListener(val activity: AgreementActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any kind other than 0 counts as declining.
        activity.presenter.onConsentChosen(kind == 0)
    }
}
