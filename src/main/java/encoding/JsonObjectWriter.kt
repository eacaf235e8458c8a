package encoding

import org.json.JSONArray
import org.json.JSONObject
import java.io.Writer

/** Writes values as JSON text to [output], each through its class's encoder, else org.json, else the fallback. */
class JsonObjectWriter(
    val output: Writer,
    private val objectEncoders: Map<Class<*>, (Any) -> Any?>,
    private val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    private val fallbackEncoder: (Any) -> Any?,
    private val ignoreNulls: Boolean
) {
    private val parts = ArrayList<String>()

    fun add(value: Any?): JsonObjectWriter {
        if (value == null && ignoreNulls) return this
        parts.add(encode(value))
        return this
    }

    private fun encode(value: Any?): String {
        if (value == null) return "null"
        val encoder = objectEncoders[value.javaClass] ?: valueEncoders[value.javaClass]
        val encoded = if (encoder != null) encoder(value) else value
        return when (val wrapped = JSONObject.wrap(encoded)) {
            null -> JSONObject.quote(fallbackEncoder(value).toString())
            is String -> JSONObject.quote(wrapped)
            is JSONObject, is JSONArray -> wrapped.toString()
            else -> wrapped.toString()
        }
    }

    /** Writes what was added: one value as itself, several as an array. */
    fun finish() {
        output.write(if (parts.size == 1) parts[0] else parts.joinToString(",", "[", "]"))
        parts.clear()
    }
}
