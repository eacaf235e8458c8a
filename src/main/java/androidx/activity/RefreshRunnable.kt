package androidx.activity

import android.text.format.DateUtils
import app.result.SpeedResultPresenter
import app.traffic.TrafficStatsMonitor
import measurement.AppMeasurementService
import meteor.test.and.grade.internet.connection.speed.Application

/**
 * A merged runnable: the case number chosen at construction picks what run() does with the target.
 * Case 14: the measurement service's triggers are available; 23 runs a TrafficStatsMonitor's
 * sampling loop; 27 refreshes a SpeedResultPresenter's relative date, then again a minute later.
 */
class RefreshRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            14 -> (target as AppMeasurementService).onTriggersAvailable()
            23 -> (target as TrafficStatsMonitor).run()
            27 -> {
                val presenter = target as SpeedResultPresenter
                val result = presenter.result ?: return
                presenter.relativeTime = DateUtils.getRelativeDateTimeString(
                    Application.instance.applicationContext, result.timeMillis,
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
                ).toString()
                presenter.handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS)
            }
            else -> throw IllegalArgumentException("RefreshRunnable case $kind")
        }
    }
}
