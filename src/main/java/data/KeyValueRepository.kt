/*
 * Stores settings as rows of a key_value table, each holding the key, the value as text and a type
 * name from ValueSerializer, and reads them back as typed values. Each get reads and deserializes
 * the whole table and then looks up one key. put writes through DatabaseConnection.replace, which
 * uses SQLite's replace-on-conflict insert.
 */
package data

import android.content.ContentValues
import database.DatabaseConnection

/** Settings kept in a database's key_value table (the legacy SDK's settings). */
class KeyValueRepository(val database: DatabaseConnection, val serializer: ValueSerializer) :
    app.core2.KeyValueRepository {

    /** Every setting with its value. */
    fun entries(): Map<String, Any?> = database.rows("key_value")
        .associate { it["key"].orEmpty() to serializer.deserialize(it["value"], it["type"]) }

    private fun get(key: String): Any? = entries()[key]

    private fun put(key: String, value: Any) = database.replace("key_value", ContentValues().apply {
        put("key", key)
        put("value", value.toString())
        put("type", serializer.type(value))
    })

    /**
     * A missing key, a value stored as another type or an unparsable long all give default; for
     * example, a row typed "string" with text "5" returns default here.
     */
    override fun getLong(key: String, default: Long): Long = get(key) as? Long ?: default
    override fun getBoolean(key: String, default: Boolean): Boolean = get(key) as? Boolean ?: default
    override fun putBoolean(key: String, value: Boolean) = put(key, value)
    override fun getString(key: String, default: String?): String? = get(key) as? String ?: default
    override fun putString(key: String, value: String) = put(key, value)
}
