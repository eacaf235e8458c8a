package androidx.fragment.app

import io.sentry.JsonObjectReader
import io.sentry.NextJsonValue

/** Value readers picked by [kind]; 22 reads a JSON number of [reader] as an Int, else a Double, else a Long. */
class JsonNumberValue(val kind: Int, val owner: Any?, val reader: Any?) : NextJsonValue {
    override fun nextValue(): Any? {
        val json = reader as JsonObjectReader
        try {
            return json.nextInt()
        } catch (e: Exception) {
        }
        try {
            return json.nextDouble()
        } catch (e: Exception) {
        }
        return json.nextLong()
    }
}
