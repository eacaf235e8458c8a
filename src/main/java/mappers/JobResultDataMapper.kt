package mappers

import app.evrovia.Transformer
import app.throughput.JobResultReporter
import app.throughput.TaskJobResult
import job.TaskResultInput
import measurement.MeasurementRecord
import measurement.ResultListener
import org.json.JSONObject
import java.io.IOException
import java.lang.reflect.Modifier
import java.net.HttpURLConnection
import java.net.URL

/**
 * A job's result as the report's fields, and its dispatch (also resultmap.ResultMapper, the target of
 * DispatchHelper kind 25). The fields are those of the result's measurement record through
 * [reportMapper] (ReportMapper kind 0; a result that is no record gets one with its ids and time), its
 * task (taskId, taskName), then the result's own plain fields (those a TaskJobResult carries; a failure's
 * name as "failure") and its JSON. A reported result is POSTed as a JSON object to
 * [endpoint] (setting result.endpoint.url), and [listener] (a DispatchHelper on the response logger)
 * hears how that went.
 */
open class JobResultDataMapper @JvmOverloads constructor(
    private val reportMapper: Transformer,
    private val listener: ResultListener?,
    private val endpoint: String = System.getProperty("result.endpoint.url", "http://127.0.0.1:8094/results")
) : JobResultReporter {

    fun toValueMap(result: TaskResultInput): MutableMap<String, Any?> = toValueMap(result.jobType, result)

    private fun toValueMap(jobType: String, result: Any): MutableMap<String, Any?> {
        val record = result as? MeasurementRecord ?: (result as? TaskResultInput)?.let {
            MeasurementRecord(it.id, it.taskId, it.taskName, it.jobType, it.dataEndpoint, it.timeOfResult)
        } ?: MeasurementRecord(0L, 0L, "", jobType, endpoint, System.currentTimeMillis())
        @Suppress("UNCHECKED_CAST")
        val map = reportMapper.transform(record) as MutableMap<String, Any?>
        map["taskId"] = record.taskId
        map["taskName"] = record.taskName
        val fields = (result as? TaskJobResult)?.result ?: result
        if (fields is String) {
            map["failure"] = fields
        } else if (fields !is MeasurementRecord) {
            for (field in fields.javaClass.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                field.isAccessible = true
                val value = field.get(fields)
                if (value is String || value is Number || value is Boolean) map[field.name] = value
            }
        }
        val own = JSONObject()
        (result as? TaskResultInput)?.writeJson(own)
        for (key in own.keys()) map[key] = own.get(key)
        return map
    }

    override fun onJobComplete(jobType: String, result: Any) {
        val body = JSONObject(toValueMap(jobType, result) as Map<*, *>).toString().toByteArray()
        try {
            val connection = URL(endpoint).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            val response = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() }
            listener?.logEvent(endpoint, code, null, response, connection.headerFields)
        } catch (e: IOException) {
            listener?.logEvent(endpoint, -1, e, null, null)
        }
    }
}
