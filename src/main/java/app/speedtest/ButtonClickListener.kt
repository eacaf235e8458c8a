/*
 * Dispatches a click on one of the speed-test fragment's buttons by the kind it was built with.
 * The three start kinds all go through the fragment's onStartTestClicked, and sharing lays out a
 * result card off screen and hands it to ShareImageTask.
 */
package app.speedtest

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.TargetRunnable
import meteor.test.and.grade.internet.connection.speed.R
import sharing.ShareImageTask
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity

/** The fragment's buttons: 0 Start, 1 Start again, 2 Share, 3 Add more apps, 4 close the card, 5 refresh (test again). */
class ButtonClickListener(val fragment: SpeedTestFragment, val kind: Int) : View.OnClickListener {
    /** Shares the result's three figures as a 1080 by 600 image (TargetRunnable code 28). */
    private fun share() {
        // With no result yet, sharing does nothing.
        val result = fragment.speedTestResult ?: return
        val context = fragment.requireContext()
        val card = LayoutInflater.from(context).inflate(R.layout.share_result, null) as ViewGroup
        // Speeds are divided by 1000.0 before formatting, so a stored 25000 is shown as 25.0.
        card.findViewById<TextView>(R.id.shareDownload).text = context.getString(R.string.speed_mbps, result.download / 1000.0)
        card.findViewById<TextView>(R.id.shareUpload).text = context.getString(R.string.speed_mbps, result.upload / 1000.0)
        card.findViewById<TextView>(R.id.sharePing).text = context.getString(R.string.ping_ms, result.latency)
        // The inflated card has no parent, so it is measured and laid out by hand at exactly 1080
        // by 600; without this its width and height would still be 0 when passed on.
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        card.layout(0, 0, 1080, 600)
        TargetRunnable(ShareImageTask(context, card, card.width, card.height), 28).run()
    }

    override fun onClick(view: View?) {
        when (kind) {
            0, 1, 5 -> {
                // Refresh also hides the refresh layout, then starts like the other start buttons.
                if (kind == 5) fragment.refreshLayout.visibility = View.GONE
                fragment.onStartTestClicked()
            }
            2 -> share()
            3 -> fragment.startActivityForResult(Intent(fragment.requireContext(), AppChooserActivity::class.java), 1)
            4 -> fragment.cardSpeedTest.visibility = View.GONE
        }
    }
}
