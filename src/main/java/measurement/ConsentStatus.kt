package measurement

/** Where a consent setting came from; one character each in the consent string (DispatchHelper kind 3). */
enum class ConsentStatus(private val code: Char) {
    UNSET('-'), API('0'), TCF('1'), MANIFEST('2'), INITIALIZATION('3');

    companion object {
        @JvmStatic
        fun toCode(status: ConsentStatus): Char = status.code

        /** An unknown character reads as UNSET. */
        @JvmStatic
        fun fromCode(code: Char): ConsentStatus = values().firstOrNull { it.code == code } ?: UNSET
    }
}
