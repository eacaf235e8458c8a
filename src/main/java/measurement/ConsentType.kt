package measurement

/** Consent kinds. */
enum class ConsentType { ANALYTICS_STORAGE }
