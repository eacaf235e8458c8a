/*
 * Maps a name to its NamedEnum constant; a null or unknown name gives UNKNOWN.
 */
package app.util

object EnumLookup {
    fun fromName(name: String?) = NamedEnum.values().firstOrNull {
        it.name == name
    } ?: NamedEnum.UNKNOWN
}
