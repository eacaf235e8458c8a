package app.rating

/** How good one measured figure is, worst first; ROCKET only for a rocket-speed result (ResultRatings.isRocket). */
enum class PerformanceLevel { POOR, AVERAGE, GOOD, GREAT, ROCKET }
