package mappers

import app.evrovia.Transformer
import app.throughput.JobResultReporter
import job.TaskResultInput
import measurement.MeasurementRecord
import measurement.ResultListener
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * A job's result as the report's fields, and its dispatch (also resultmap.ResultMapper, the target of
 * DispatchHelper kind 25). The fields are those of its measurement record through [reportMapper]
 * (ReportMapper kind 0; a result that is no record gets one of its own ids and time) plus the result's
 * own JSON. A reported result is POSTed as a JSON object to its data endpoint, and [listener] (a
 * DispatchHelper on the response logger) hears how that went.
 */
open class JobResultDataMapper(private val reportMapper: Transformer, private val listener: ResultListener?) : JobResultReporter {

    fun toValueMap(result: TaskResultInput): MutableMap<String, Any?> {
        val record = result as? MeasurementRecord
            ?: MeasurementRecord(result.id, result.taskId, result.taskName, result.jobType, result.dataEndpoint, result.timeOfResult)
        @Suppress("UNCHECKED_CAST")
        val map = reportMapper.transform(record) as MutableMap<String, Any?>
        val own = JSONObject()
        result.writeJson(own)
        for (key in own.keys()) map[key] = own.get(key)
        return map
    }

    override fun onJobComplete(jobType: String, result: Any) {
        val input = result as TaskResultInput
        val url = input.dataEndpoint
        val body = JSONObject(toValueMap(input) as Map<*, *>).toString().toByteArray()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            val response = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() }
            listener?.logEvent(url, code, null, response, connection.headerFields)
        } catch (e: IOException) {
            listener?.logEvent(url, -1, e, null, null)
        }
    }
}
