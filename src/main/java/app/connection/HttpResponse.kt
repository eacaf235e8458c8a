package app.connection

import java.util.TreeMap

/** A response's status and headers; header names are looked up without regard to case. */
class HttpResponse(val statusCode: Int?, headerFields: Map<String?, List<String>>?) {
    val headers: Map<String, List<String>>? = headerFields?.let { fields ->
        TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply {
            for ((name, values) in fields) if (name != null) put(name, values)
        }
    }
}
