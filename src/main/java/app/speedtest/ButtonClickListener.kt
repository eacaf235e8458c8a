package app.speedtest

import android.content.Intent
import android.view.View
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity

/** The fragment's buttons: 0 Start, 1 Start again, 2 Share, 3 Add more apps, 4 close the card, 5 refresh (test again). */
class ButtonClickListener(val fragment: SpeedTestFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0, 1, 5 -> {
                if (kind == 5) fragment.refreshLayout.visibility = View.GONE
                fragment.onStartTestClicked()
            }
            3 -> fragment.startActivityForResult(Intent(fragment.requireContext(), AppChooserActivity::class.java), 1)
            4 -> fragment.cardSpeedTest.visibility = View.GONE
        }
    }
}
