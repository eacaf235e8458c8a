package androidx.activity

import android.text.format.DateUtils
import app.result.SpeedResultPresenter
import meteor.test.and.grade.internet.connection.speed.Application

/** Merged runnable by [kind]: 27 refreshes a SpeedResultPresenter's relative date, then again a minute later. */
class k_2(@JvmField val q: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            27 -> {
                val presenter = q as SpeedResultPresenter
                val result = presenter.result ?: return
                presenter.relativeTime = DateUtils.getRelativeDateTimeString(
                    Application.instance.applicationContext, result.timeMillis,
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
                ).toString()
                presenter.handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS)
            }
        }
    }
}
