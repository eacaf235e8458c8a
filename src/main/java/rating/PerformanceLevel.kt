package rating

/** How good a result is. */
enum class PerformanceLevel { POOR, ROCKET }
