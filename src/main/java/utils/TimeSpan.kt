package utils

/** Lengths of time in milliseconds. */
enum class TimeSpan(val lengthMillis: Long) {
    MINUTE(60_000L), HOUR(3_600_000L), DAY(86_400_000L)
}
