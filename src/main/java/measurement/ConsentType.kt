package measurement

/** The kinds of analytics consent the consent state (DispatchHelper kind 3) keeps, in their string order. */
enum class ConsentType {
    AD_STORAGE, ANALYTICS_STORAGE
}
