package tracing

/** Trace marks (tracing is off here: no-op). */
object Tracer {
    @JvmStatic
    fun trace() {
    }
}
