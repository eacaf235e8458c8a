package encoding

/** How values are written as JSON: per-class object and value encoders, the fallback, and whether nulls are left out. */
class EncoderConfig(
    val objectEncoders: Map<Class<*>, (Any) -> Any?> = emptyMap(),
    val valueEncoders: Map<Class<*>, (Any) -> Any?> = emptyMap(),
    val fallbackEncoder: (Any) -> Any? = { it.toString() },
    val ignoreNulls: Boolean = false
)
