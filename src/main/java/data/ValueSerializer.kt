package data

/** A setting's value as the text and type kept in a key_value row. */
class ValueSerializer {
    fun type(value: Any): String = when (value) {
        is Boolean -> "boolean"
        is Long -> "long"
        else -> "string"
    }

    fun deserialize(text: String?, type: String?): Any? = when (type) {
        "boolean" -> text?.toBoolean()
        "long" -> text?.toLongOrNull()
        else -> text
    }
}
