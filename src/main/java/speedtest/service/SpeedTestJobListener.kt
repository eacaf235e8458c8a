/*
 * Translates job-manager callbacks from a speed test into updates of the view model's test state
 * and dialog notifications. Every callback reaches the use case through a weak reference, reads
 * its session as a TestEngine and that engine's controller, and returns silently when either is
 * missing. Parsed task results flow through onResultParsed: the JSON is parsed by job type,
 * matching result fields are copied into the shared SpeedTestResult, the task name picks the next
 * stage, and both are stored before dialogListener hears of it. Task starts reset the result,
 * failures flag the current stage, and job completions go to the controller.
 */
package speedtest.service

import android.text.format.Formatter
import app.tasks.JobListener
import app.throughput.ThroughputJobType
import assistant.AssistantResults
import results.DownloadResult
import results.MeasurementsResult
import results.PingResult
import results.ServerInfoResult
import results.UploadResult
import io.sentry.DiContainer
import java.lang.ref.WeakReference
import org.json.JSONObject
import state.TestStage
import model.SpeedTestResult
import engine.TestEngine

class SpeedTestJobListener(useCase: SpeedTestUseCase) : JobListener() {
    /**
     * Weak, so this listener does not by itself keep the use case alive; once the use case is
     * collected, every callback returns without doing anything.
     */
    val useCaseRef = WeakReference(useCase)

    override fun onJobError(time: Long, jobType: String, error: String) {
        val engine = useCaseRef.get()?.session as TestEngine? ?: return
        val controller = engine.controller ?: return
        DiContainer.logDebug("NewSpeedTestService", "On error for $jobType on $time")
        // A failed SEND_RESULTS job is handed to handleJobComplete just like a successful one;
        // errors of every other job type are only logged.
        if (jobType == "SEND_RESULTS") {
            controller.handleJobComplete(jobType)
        }
    }

    override fun onJobComplete(time: Long, jobType: String, result: String) {
        val engine = useCaseRef.get()?.session as TestEngine? ?: return
        val controller = engine.controller ?: return
        controller.handleJobComplete(jobType)
    }

    override fun onTaskFailed(time: Long, taskName: String) {
        val engine = useCaseRef.get()?.session as TestEngine? ?: return
        val controller = engine.controller ?: return
        val vm = controller.viewModel
        val testState = vm.testState
        val currentState = testState.stage
        // With no stage yet there is nothing to mark, so no dialog update is sent; otherwise the
        // stage object itself is flagged and sent again with the result gathered so far.
        if (currentState != null) {
            currentState.setError(true)
            vm.dialogListener?.onAction(currentState, testState.speedTestResult)
        }
    }

    override fun onResultParsed(time: Long, taskName: String, taskResult: String) {
        val engine = useCaseRef.get()?.session as TestEngine? ?: return
        val controller = engine.controller ?: return
        if (taskResult == null) return
        val vm = controller.viewModel
        val factory = vm.resultParsers

        val throughputType = ThroughputJobType.find(taskName)
        // Built outside the try, so a JSONException from malformed text propagates instead of
        // becoming a null result.
        val data = JSONObject(taskResult)

        var parsedResult: Any? = null
        // Any parser exception leaves parsedResult null: no result field is written, but the stage
        // update below still runs.
        try {
            parsedResult = when (throughputType) {
                // Download, upload, send-results, measurements and server-details use the view
                // model's parser factory; all other types use AssistantResults.
                ThroughputJobType.DOWNLOAD_SPEED -> factory.downloadParser.parse(data)
                ThroughputJobType.UPLOAD_SPEED -> factory.uploadParser.parse(data)
                ThroughputJobType.PAIR_CLIENT -> AssistantResults.parsePairClient(data)
                ThroughputJobType.REGISTER_CLIENT -> AssistantResults.parseRegisterClient(data)
                ThroughputJobType.PEER_CLIENTS -> AssistantResults.parsePeerClients(data)
                ThroughputJobType.GET_SERVER -> AssistantResults.parseGetServer(data)
                ThroughputJobType.ACCEPT_SERVER -> AssistantResults.parseAcceptServer(data)
                ThroughputJobType.START_SERVER -> AssistantResults.parseStartServer(data)
                ThroughputJobType.REVERSE_SPEED -> AssistantResults.parseReverseSpeed(data)
                ThroughputJobType.SPEED_TEST_SERVER_RANDOM -> AssistantResults.parseSpeedTestServerRandom(data)
                ThroughputJobType.UPLOAD_SPEED_HTTP -> AssistantResults.parseUploadSpeedHttp(data)
                ThroughputJobType.MEETINGS -> AssistantResults.parseMeetings(data)
                ThroughputJobType.START_MEETING -> AssistantResults.parseStartMeeting(data)
                ThroughputJobType.LATENCY -> AssistantResults.parseLatency(data)
                ThroughputJobType.CONNECTION_SPEED -> AssistantResults.parseConnectionSpeed(data)
                ThroughputJobType.JOIN_MEETING -> AssistantResults.parseJoinMeeting(data)
                ThroughputJobType.SEND_RESULTS -> factory.sendResultsParser.parse(data)
                ThroughputJobType.GET_MEETING -> AssistantResults.parseGetMeeting(data)
                ThroughputJobType.MEASUREMENTS -> factory.measurementsParser.parse(data)
                ThroughputJobType.SERVER_DETAILS -> factory.serverDetailsParser.parse(data)
                else -> null
            }
        } catch (e: Exception) {
            parsedResult = null
        }

        // Keyed on the raw task name rather than the parsed type; only these four names give a
        // stage, and any other name gives null.
        val newState: TestStage? = when (taskName) {
            ThroughputJobType.LATENCY.name -> TestStage.PING_RUNNING
            ThroughputJobType.DOWNLOAD_SPEED.name -> TestStage.DOWNLOAD_RUNNING
            ThroughputJobType.UPLOAD_SPEED.name -> TestStage.UPLOAD_RUNNING
            ThroughputJobType.SEND_RESULTS.name -> TestStage.COMPLETED
            else -> null
        }

        val testState = vm.testState
        val resultData = testState.speedTestResult
        // Only these five result classes write into resultData; any other value, including null,
        // leaves it untouched.
        when (parsedResult) {
            is MeasurementsResult -> {
                val measurements = parsedResult.measurements
                // Prefer the measurement of the default subscription, else take the first one
                val measurement = measurements.find { it.subscriptionInfo?.isDefault == true } ?: measurements.first()
                resultData.measurementId = measurement.measurementId
                // A missing network state stores -1 as the signal level.
                resultData.signalLevel = measurement.networkState?.signalLevel ?: -1
                // formatIpAddress reads the int least significant byte first, so 0x0100A8C0
                // becomes 192.168.0.1.
                measurement.wifiInfo?.ipAddress?.let { addr ->
                    Formatter.formatIpAddress(addr)?.let { resultData.ipAddress = it }
                }
                // Unlike the optional fields around it, networkType is always overwritten, with an
                // empty string when there is no network state, while ssid and location keep
                // earlier values when absent.
                resultData.networkType = measurement.networkState?.networkTypeName ?: ""
                measurement.wifiInfo?.ssid?.let { resultData.ssid = it }
                measurement.locationInfo?.latitude?.let { resultData.latitude = it }
                measurement.locationInfo?.longitude?.let { resultData.longitude = it }
            }
            is ServerInfoResult -> {
                parsedResult.serverAddress?.let { resultData.serverAddress = it }
            }
            is DownloadResult -> {
                resultData.hasDownload = true
                resultData.downloadSpeed = parsedResult.speed
                resultData.downloadDuration = parsedResult.duration
                resultData.downloadBytes = parsedResult.bytes
            }
            is UploadResult -> {
                resultData.hasUpload = true
                resultData.uploadSpeed = parsedResult.speed
                resultData.uploadDuration = parsedResult.duration
                resultData.uploadBytes = parsedResult.bytes
            }
            is PingResult -> {
                resultData.hasPing = true
                // A missing latency is stored as 0 while hasPing is still set.
                resultData.pingMs = parsedResult.latency ?: 0
            }
        }

        // COMPLETED is replaced by what the view model resolves. DOWNLOAD_RUNNING is shown as
        // DOWNLOAD_PREPARING when there is no current cell or ping has finished, otherwise as
        // DOWNLOAD_RUNNING.
        val finalState = when (newState) {
            // The stage after SEND_RESULTS is whatever the view model resolves from its own state.
            TestStage.COMPLETED -> vm.resolveStage()
            TestStage.DOWNLOAD_RUNNING -> {
                val currentState = testState.stage
                when (currentState) {
                    null -> TestStage.DOWNLOAD_PREPARING
                    TestStage.PING_FINISHED -> TestStage.DOWNLOAD_PREPARING
                    TestStage.PING_PREPARING -> TestStage.DOWNLOAD_RUNNING
                    else -> TestStage.DOWNLOAD_RUNNING
                }
            }
            else -> newState
        }

        testState.speedTestResult = resultData
        // Stored even when null, so any task outside the four mapped names clears the stage, and
        // then no dialog update follows.
        testState.stage = finalState
        if (finalState != null) {
            vm.dialogListener?.onAction(finalState, resultData)
        }
    }

    override fun onTaskStarted(time: Long, taskName: String) {
        val engine = useCaseRef.get()?.session as TestEngine? ?: return
        val controller = engine.controller ?: return
        val vm = controller.viewModel
        // Each task start, whatever its name, replaces the accumulated result and announces
        // PING_RUNNING; the dialog gets its own empty instance rather than the stored one, and
        // testState.stage is not changed here.
        vm.testState.speedTestResult = SpeedTestResult()
        vm.dialogListener?.onAction(TestStage.PING_RUNNING, SpeedTestResult())
    }

    override fun onUploadJobDone(time: Long, jobType: String, result: String) {
        val engine = useCaseRef.get()?.session as TestEngine? ?: return
        val controller = engine.controller ?: return
        // Only the UPLOAD_SPEED job ends the upload stage. The dialog is notified before the stage
        // is stored, so code reading testState.stage inside onAction still sees the previous
        // stage.
        if (jobType == ThroughputJobType.UPLOAD_SPEED.name) {
            val vm = controller.viewModel
            val testState = vm.testState
            vm.dialogListener?.onAction(TestStage.UPLOAD_FINISHED, testState.speedTestResult)
            testState.stage = TestStage.UPLOAD_FINISHED
        }
    }
}
