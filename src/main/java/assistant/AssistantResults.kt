package assistant

import org.json.JSONObject
import results.PingResult

/**
 * Reads the results of the connectivity assistant's jobs by job: 13 latency into a PingResult; the
 * others (pairing, servers, meetings, ...) fill no speed-test figure and are kept as they came.
 */
object AssistantResults {
    @JvmStatic fun parse2(data: JSONObject): Any? = data
    @JvmStatic fun parse3(data: JSONObject): Any? = data
    @JvmStatic fun parse5(data: JSONObject): Any? = data
    @JvmStatic fun parse6(data: JSONObject): Any? = data
    @JvmStatic fun parse7(data: JSONObject): Any? = data
    @JvmStatic fun parse8(data: JSONObject): Any? = data
    @JvmStatic fun parse9(data: JSONObject): Any? = data
    @JvmStatic fun parse10(data: JSONObject): Any? = data
    @JvmStatic fun parse11(data: JSONObject): Any? = data
    @JvmStatic fun parse12(data: JSONObject): Any? = data
    @JvmStatic fun parse13(data: JSONObject): Any? = PingResult.PARSER.parse(data)
    @JvmStatic fun parse14(data: JSONObject): Any? = data
    @JvmStatic fun parse16(data: JSONObject): Any? = data
    @JvmStatic fun parse18(data: JSONObject): Any? = data
    @JvmStatic fun parse19(data: JSONObject): Any? = data
}
