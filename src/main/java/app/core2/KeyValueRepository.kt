/*
 * Declares typed key-value storage for longs, booleans and strings; the one-argument getBoolean
 * reads with false as its default.
 */
package app.core2

interface KeyValueRepository {
    fun getLong(key: String, default: Long): Long
    fun getBoolean(key: String, default: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String): Boolean = getBoolean(key, false)
    fun getString(key: String, default: String?): String?
    fun putString(key: String, value: String)
}
