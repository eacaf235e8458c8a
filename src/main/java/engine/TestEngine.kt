package engine

import model.SpeedTestResult
import org.json.JSONObject
import results.DownloadResult
import results.MeasurementsResult
import results.ResultParser
import results.ServerInfoResult
import results.UploadResult
import state.TestStage

/** Told of each stage the speed test reaches, with the figures so far (SpeedTestFragment's DialogOkListener). */
fun interface StageListener {
    fun onAction(state: TestStage, result: SpeedTestResult)
}

/** The running test's stage and figures. */
class TestState {
    var stage: TestStage? = null
    var speedTestResult = SpeedTestResult()
}

/** The job results' parsers: upload, download, measurements, sent results and server details. */
class ResultParsers {
    val uploadParser: ResultParser<UploadResult> = UploadResult.PARSER
    val downloadParser: ResultParser<DownloadResult> = DownloadResult.PARSER
    val measurementsParser: ResultParser<MeasurementsResult> = MeasurementsResult.PARSER
    /** The results server's reply, kept as it came. */
    val sendResultsParser: ResultParser<JSONObject> = ResultParser { it }
    val serverDetailsParser: ResultParser<ServerInfoResult> = ServerInfoResult.PARSER
}

class TestViewModel(var dialogListener: StageListener?) {
    val testState = TestState()
    val resultParsers = ResultParsers()

    /** COMPLETED once ping, download and upload all have results, else the current stage. */
    fun resolveStage(): TestStage? {
        val result = testState.speedTestResult
        return if (result.hasPing && result.hasDownload && result.hasUpload) TestStage.COMPLETED else testState.stage
    }
}

class TestController(val viewModel: TestViewModel) {
    /** The job types that have completed, in order. */
    val completedJobs = mutableListOf<String>()

    fun handleJobComplete(jobType: String) {
        completedJobs.add(jobType)
    }
}

/** One speed-test run, the session of a SpeedTestUseCase; the controller is null once it has ended. */
class TestEngine(listener: StageListener?) {
    var controller: TestController? = TestController(TestViewModel(listener))
}
