package recipe

import org.json.JSONObject

/** What a matched recipe item tells the app: its payload (a JSON object) and its position (-1: never shown). */
class AssistantResult(val position: Int, private val payload: JSONObject) {
    fun payload(): Any = payload
}
