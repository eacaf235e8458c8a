package app.rating

/**
 * Rates a figure: latency in ms (lower is better), download and upload in kbit/s (higher is better).
 * The bounds are the lowest value of each level (latency: the highest).
 */
class PerformanceClassifier {
    fun classify(value: Long, type: TestType): PerformanceLevel = when (type) {
        TestType.LATENCY -> when {
            value <= 30 -> PerformanceLevel.GREAT
            value <= 80 -> PerformanceLevel.GOOD
            value <= 150 -> PerformanceLevel.AVERAGE
            else -> PerformanceLevel.POOR
        }
        TestType.DOWNLOAD -> byThroughput(value, 2_000, 10_000, 50_000)
        TestType.UPLOAD -> byThroughput(value, 1_000, 5_000, 20_000)
    }

    private fun byThroughput(kbps: Long, average: Long, good: Long, great: Long): PerformanceLevel = when {
        kbps >= great -> PerformanceLevel.GREAT
        kbps >= good -> PerformanceLevel.GOOD
        kbps >= average -> PerformanceLevel.AVERAGE
        else -> PerformanceLevel.POOR
    }
}
