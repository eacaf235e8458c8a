package app.util

/** Names that EnumLookup.fromName maps to; UNKNOWN for null or unmatched names. */
enum class NamedEnum {
    UNKNOWN
}
