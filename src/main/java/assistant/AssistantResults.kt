package assistant

import org.json.JSONObject
import results.PingResult

/**
 * Reads the results of the connectivity assistant's jobs, one reader per job: latency into a
 * PingResult; the others (pairing, servers, meetings, ...) fill no speed-test figure and are kept as
 * they came.
 */
object AssistantResults {
    @JvmStatic fun parseMeetings(data: JSONObject): Any? = data
    @JvmStatic fun parsePeerClients(data: JSONObject): Any? = data
    @JvmStatic fun parseStartMeeting(data: JSONObject): Any? = data
    @JvmStatic fun parseJoinMeeting(data: JSONObject): Any? = data
    @JvmStatic fun parseAcceptServer(data: JSONObject): Any? = data
    @JvmStatic fun parsePairClient(data: JSONObject): Any? = data
    @JvmStatic fun parseReverseSpeed(data: JSONObject): Any? = data
    @JvmStatic fun parseRegisterClient(data: JSONObject): Any? = data
    @JvmStatic fun parseUploadSpeedHttp(data: JSONObject): Any? = data
    @JvmStatic fun parseConnectionSpeed(data: JSONObject): Any? = data
    @JvmStatic fun parseLatency(data: JSONObject): Any? = PingResult.PARSER.parse(data)
    @JvmStatic fun parseSpeedTestServerRandom(data: JSONObject): Any? = data
    @JvmStatic fun parseGetMeeting(data: JSONObject): Any? = data
    @JvmStatic fun parseGetServer(data: JSONObject): Any? = data
    @JvmStatic fun parseStartServer(data: JSONObject): Any? = data
}
