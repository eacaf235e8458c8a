package results

import org.json.JSONObject

/** A job's JSON result read into its fields (JobManager's keys: latency; speed, duration, bytes). */
fun interface ResultParser<T> {
    fun parse(data: JSONObject): T
}

/** A download job's result: speed in bits per second, duration in ms. */
class DownloadResult(val speed: Double, val duration: Double, val bytes: Long) {
    companion object {
        @JvmField
        val PARSER = ResultParser { DownloadResult(it.getDouble("speed"), it.getDouble("duration"), it.getLong("bytes")) }
    }
}

/** An upload job's result: speed in bits per second, duration in ms. */
class UploadResult(val speed: Double, val duration: Double, val bytes: Long) {
    companion object {
        @JvmField
        val PARSER = ResultParser { UploadResult(it.getDouble("speed"), it.getDouble("duration"), it.getLong("bytes")) }
    }
}

/** A latency job's result in whole ms, or null without a latency. */
class PingResult(val latency: Long?) {
    companion object {
        @JvmField
        val PARSER = ResultParser { PingResult(if (it.has("latency")) Math.round(it.getDouble("latency")) else null) }
    }
}

/** The address of the server that ran the test. */
class ServerInfoResult(val serverAddress: String?) {
    companion object {
        @JvmField
        val PARSER = ResultParser { ServerInfoResult(it.optString("serverAddress").ifEmpty { null }) }
    }
}
