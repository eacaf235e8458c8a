package app.speedtest

import android.content.Context
import android.net.ConnectivityManager
import app.result.SpeedTestResult
import app.store.ConfigStore
import connection.ConnectionType
import engine.StageListener
import io.sentry.DiContainer
import listener.UiListener
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import state.TestStage
import model.SpeedTestResult as LiveResult

/**
 * The fragment's test-progress sink (stages from the test thread are handled on the main thread:
 * live values and each stage's circle, then the saved result and showTestResults; a failed stage
 * ends the test without a result, back at Start) and the OK of the one-time "run a test" hint.
 */
class DialogOkListener(val fragment: SpeedTestFragment) : StageListener, UiListener {
    override fun onAction(state: TestStage, result: LiveResult) {
        val hasError = state.hasError
        fragment.mainHandler.post { onStage(state, hasError, result) }
    }

    private fun onStage(state: TestStage, hasError: Boolean, live: LiveResult) {
        if (fragment.testState == TestStage.COMPLETED) return
        fragment.testState = state
        if (hasError) {
            DiContainer.logDebug("SpeedtestFragment", "test failed at $state")
            fragment.testState = TestStage.COMPLETED
            fragment.showTestFailed()
            return
        }
        val result = toResult(live)
        fragment.speedTestResult = result
        if (live.hasPing) fragment.updatePingResult()
        if (live.hasDownload) fragment.updateDownloadResult()
        if (live.hasUpload) fragment.updateUploadResult()
        // A figure ends its stage and the next stage's circle flies in: after ping, ping moves to
        // the right; after download, download slides to the left (upload stays in the middle).
        if (live.hasPing && fragment.labelDownload.alpha == 0f) {
            fragment.animatePingToRight()
            fragment.showStageCircle(fragment.circleDownload, fragment.labelDownload)
        }
        if (live.hasDownload && fragment.labelUpload.alpha == 0f) {
            fragment.animateCirclesToLeft()
            fragment.showStageCircle(fragment.circleUpload, fragment.labelUpload)
        }
        if (state == TestStage.UPLOAD_FINISHED) {
            fragment.testState = TestStage.COMPLETED
            val context = fragment.context ?: return
            result.id = SpeedTestDatabase.getInstance(context).speedTestDao().insert(result)
            fragment.showTestResults()
        }
    }

    /** The row saved for a test: latency in ms, speeds in kbit/s, sizes in bytes, durations in ms. */
    private fun toResult(live: LiveResult): SpeedTestResult {
        val result = SpeedTestResult()
        result.timeMillis = System.currentTimeMillis()
        result.minMedianLatency = live.pingMs
        result.downloadSpeedTrimmed = (live.downloadSpeed / 1000).toLong()
        result.uploadSpeedTrimmed = (live.uploadSpeed / 1000).toLong()
        result.downloadSize = live.downloadBytes
        result.uploadSize = live.uploadBytes
        result.downloadTestDuration = live.downloadDuration.toLong()
        result.uploadTestDuration = live.uploadDuration.toLong()
        result.latitude = live.latitude
        result.longitude = live.longitude
        result.internalIp = live.ipAddress
        val info = fragment.connectionInfo
        val mobile = info?.type == ConnectionType.CELLULAR
        result.networkConnectionType = if (mobile) 0 else 1
        result.networkType = info?.networkType ?: -1
        result.networkOperator = info?.carrierName
        result.ssid = info?.ssid ?: live.ssid
        result.name = if (mobile) fragment.getString(R.string.mobile_label) else result.ssid ?: ""
        return result
    }

    override fun onMonsterClick() {
        ConfigStore.getInstance().setShown("pref_monster_dialog_run_speedtest")
        val helper = fragment.dialogHelper ?: app.alert.DialogHelper(fragment.dialogManager).also { fragment.dialogHelper = it }
        helper.setPositiveButton(fragment.getString(R.string.got_it), null)
        helper.show(0, fragment.getString(R.string.app_name), fragment.getString(R.string.monster_dialog_run_message))
    }
}
