package engine

import model.SpeedTestResult
import org.json.JSONObject
import results.DownloadResult
import results.MeasurementsResult
import results.ResultParser
import results.ServerInfoResult
import results.UploadResult
import state.CellType

/** Told of each stage the speed test reaches, with the figures so far (SpeedTestFragment's DialogOkListener). */
fun interface StageListener {
    fun onAction(state: CellType, result: SpeedTestResult)
}

/** The running test's stage and figures. */
class TestState {
    var cellType: CellType? = null
    var speedTestResult = SpeedTestResult()
}

/** The job results' parsers, by job: 1 upload, 4 download, 15 measurements, 17 sent results, 20 server details. */
class ResultParsers {
    val parser1: ResultParser<UploadResult> = UploadResult.PARSER
    val parser4: ResultParser<DownloadResult> = DownloadResult.PARSER
    val parser15: ResultParser<MeasurementsResult> = MeasurementsResult.PARSER
    /** The results server's reply, kept as it came. */
    val parser17: ResultParser<JSONObject> = ResultParser { it }
    val parser20: ResultParser<ServerInfoResult> = ServerInfoResult.PARSER
}

class TestViewModel(var dialogListener: StageListener?) {
    val connectionState = TestState()
    val resultParsers = ResultParsers()

    /** COMPLETED once ping, download and upload all have results, else the current stage. */
    fun resolveCellType(): CellType? {
        val result = connectionState.speedTestResult
        return if (result.hasPing && result.hasDownload && result.hasUpload) CellType.COMPLETED else connectionState.cellType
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
