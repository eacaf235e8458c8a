/*
 * Drives the CONNECTIVITY_ASSISTANT job that JobFactory builds over a SharedJobDataRepository
 * holding stored CORE records for task 7, with one recipe supplied through ConfigRepository. run
 * rebuilds the whole dependency graph on every call, and broadcastResult reads the last broadcast
 * that the shadowed application recorded. The first test varies the Wi-Fi RSSI and the rule's
 * bound so the recipe does or does not match. The second passes a JobResultDataMapper as reporter
 * so the result is posted to a local SpeedTestServer or to a closed port, and Responses captures
 * what the logger was given.
 */
package assistant

import android.app.Application
import app.core2.ActiveConfig
import app.core2.ConfigRepository
import app.core2.LocationRepository
import app.core2.LocationSettings
import app.core2.MeasurementSettings
import app.core2.NrStateConfig
import app.core2.ReportSettings
import app.core2.SdkSettings
import app.core2.SharedJobDataRepository
import app.core2.TaskRulesConfig
import app.core2.TriggerRules
import app.database.statement.EventRecorder
import app.factory.JobFactory
import app.jobs.JobIdFactory
import app.measure.MeasurementHelper
import app.network.detector.ContinuousNetworkDetector
import app.network.detector.ServiceStateDetector
import app.network.state.ConnectionRepository
import app.report.ReportMapper
import app.telemetry.DispatchHelper
import app.throughput.JobConfig
import app.throughput.JobResultReporter
import app.throughput.JobTestConfig
import app.video.SourceDependencies
import com.google.android.exoplayer2.JobDependencies
import filters.FilterRule
import io.sentry.hints.LambdaMapper
import mappers.JobResultDataMapper
import measurement.EventLogger
import measurement.MeasurementRecord
import measurement.WifiInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recipe.AssistantResult
import recipe.RecipeGroup
import recipe.RecipeItem
import recipe.RecipeSettings
import speedserver.SpeedTestServer
import java.net.ConnectException
import java.net.ServerSocket

/**
 * The assistant made by JobFactory: its recipe rules over the task's stored results (each mapped through
 * ReportMapper), its broadcast, and its report sent by JobResultDataMapper to the result endpoint.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectivityAssistantJobTest {
    /**
     * The Robolectric application: broadcasts sent through it are read back with shadowOf in
     * broadcastResult.
     */
    private val app = RuntimeEnvironment.getApplication() as Application
    /**
     * A LambdaMapper that returns its input unchanged. Each ReportMapper in this class gets it.
     */
    private val identity = LambdaMapper { it }

    /** Response logger that keeps what it was told. */
    private class Responses : EventLogger() {
        /**
         * codes and errors grow together, one entry per handleResponse call, so index i of both
         * comes from the same response.
         */
        val codes = ArrayList<Int>()
        val errors = ArrayList<Throwable?>()
        /**
         * Keeps only the code and the error. The url, body and headers are ignored.
         */
        override fun handleResponse(url: String, code: Int, error: Throwable?, response: ByteArray?, headers: Map<*, *>?) {
            codes.add(code)
            errors.add(error)
        }
    }

    /**
     * Two stored CORE records (a repeated type counts once): Wi-Fi RSSI and one registered LTE cell at
     * -90 dBm; the recipe wants RSSI > rssiAbove (-70) and an LTE cell above -100 dBm.
     */
    private fun run(rssi: Int, reporter: JobResultReporter?, rssiAbove: Any = -70) {
        // A fresh store on every call, so records from an earlier run never reach a later one.
        val store = SharedJobDataRepository()
        val record = MeasurementRecord(1L, 7L, "assist", "CORE", "", 1000L, wifiInfo = WifiInfo(rssi = rssi),
            cellsInfo = """[{"registered":true,"type":"LTE","dbm":-90}]""")
        // The same record is stored twice with a new id, both under key 7, the task id that
        // execute receives below.
        store.newJobResultStore[7L] = listOf(record, record.copy(id = 2L))
        // The first list holds the RSSI rule and the second the LTE rule. The stored cell is at
        // -90, and -90 > -100 holds in every call, so the RSSI rule alone decides the outcome.
        val recipe = RecipeItem(
            listOf(FilterRule(rssiAbove, "core.WF_RSSI", ">")),
            listOf(FilterRule(-100, "core.CELLS_INFO.LTE.dbm", ">")),
            AssistantResult(0, JSONObject("""{"advice":"good"}"""))
        )
        val presenter = SourceDependencies()
        presenter.jobResultRepo = store
        // Trigger rules and report settings are empty. The RecipeSettings carrying the single
        // recipe is the part the assistant reads here.
        presenter.configRepo = ConfigRepository(
            ActiveConfig(TaskRulesConfig(TriggerRules(emptyList())), MeasurementSettings(ReportSettings(""), NrStateConfig(emptyList()))),
            SdkSettings(LocationSettings(), RecipeSettings(RecipeGroup(listOf(recipe))))
        )
        presenter.dispatchHelper = DispatchHelper(JobResultDataMapper(ReportMapper(identity, 0), null))
        val dependencies = JobDependencies()
        dependencies.d = presenter
        // The config lambda returns a default JobTestConfig, and reporter is null in the first
        // test, where only the broadcast is checked.
        val factory = JobFactory(app, dependencies, MeasurementHelper(), object : JobIdFactory {}, EventRecorder(),
            ContinuousNetworkDetector(), ServiceStateDetector(), LocationRepository(), ConnectionRepository(), { JobConfig(JobTestConfig()) }, reporter)
        // !! asserts that the factory knows this job name. Task id 7 selects the stored records.
        factory.createJob("CONNECTIVITY_ASSISTANT", "assist")!!.execute(7L, "assist", "", false)
    }

    private fun broadcastResult(): JSONObject {
        // last() takes the newest broadcast. Earlier runs' broadcasts stay in the list, so each
        // check reads only its own run.
        val intent = shadowOf(app).broadcastIntents.last()
        assertEquals("sdk.assistant.action.new_result_received", intent.action)
        assertEquals("assist", intent.getStringExtra("ASSISTANT_TASK_NAME"))
        return JSONObject(intent.getStringExtra("ASSISTANT_RESULT")!!)
    }

    @Test
    fun aMatchingRecipeIsBroadcastAndOneFailingRuleGivesNoResult() {
        // -60 > -70 holds, so the recipe's payload is broadcast.
        run(-60, null)
        assertEquals("""[{"advice":"good"}]""", broadcastResult().getJSONArray("ASSISTANT_JOB_RESULT").toString())

        // -80 > -70 fails, and a broadcast still arrives with an empty array.
        run(-80, null)
        assertEquals(0, broadcastResult().getJSONArray("ASSISTANT_JOB_RESULT").length())

        // an integer reading against a decimal bound is compared as numbers
        run(-70, null, -70.5)
        // Worked example: -70 > -70.5 is true, so the payload comes back.
        assertEquals("""[{"advice":"good"}]""", broadcastResult().getJSONArray("ASSISTANT_JOB_RESULT").toString())
    }

    @Test
    fun theReportReachesTheResultEndpointOrItsErrorTheLogger() {
        val server = SpeedTestServer.start()
        val responses = Responses()
        try {
            // DispatchHelper hands each HTTP outcome to responses, and the report goes to the
            // server's /results path.
            run(-60, JobResultDataMapper(ReportMapper(identity, 0), DispatchHelper(responses, 0), server.url("/results")))
        } finally {
            server.stop()
        }
        // One POST, answered with 200, and the server stored exactly one body.
        assertEquals(listOf(200), responses.codes)
        assertEquals(1, server.results.size)
        val body = JSONObject(server.results[0])
        assertEquals("CONNECTIVITY_ASSISTANT", body.getString("NAME"))
        // The body's ANDROID_SDK equals the API level Robolectric runs at.
        assertEquals(RuntimeEnvironment.getApiLevel(), body.getInt("ANDROID_SDK"))
        assertEquals(7L, body.getLong("taskId"))
        // The report carries the same value under _id and under id.
        assertEquals(body.getLong("_id"), body.getLong("id"))
        assertEquals(JSONArray("""[{"advice":"good"}]""").toString(), body.getJSONArray("ASSISTANT_JOB_RESULT").toString())
        assertTrue(body.getString("ASSISTANT_ENTITY_ID").isNotEmpty())

        // Nothing listens on the port: the logger gets no code and the connection error.
        val closedPort = ServerSocket(0).use { it.localPort }
        run(-60, JobResultDataMapper(ReportMapper(identity, 0), DispatchHelper(responses, 0), "http://127.0.0.1:$closedPort/results"))
        // Index 1, because entry 0 holds the first POST's 200. The code is -1 when no response
        // came back.
        assertEquals(-1, responses.codes[1])
        assertTrue(responses.errors[1] is ConnectException)
    }
}
