/*
 * Groups speed-test tuning values: download and upload durations split into background, foreground
 * and foreground-on-Wi-Fi, thread counts, kilobyte thresholds, timeouts, ping settings, and
 * per-CDN chunking values. Server choice is left to the nested TestConfig.
 */
package app.config

data class SpeedTestConfig(
    val downloadDurationBg: Int,
    val downloadDurationFg: Int,
    val downloadDurationFgWifi: Int,
    val uploadDurationFgWifi: Int,
    val downloadThreads: Int,
    val downloadThresholdInKilobytes: Long,
    val downloadTimeout: Int,
    val numPings: Int,
    val pingMaxDuration: Int,
    val pingTimeout: Int,
    val pingWaitTime: Long,
    val uploadDurationBg: Int,
    val uploadDurationFg: Int,
    val uploadThreads: Int,
    val uploadThresholdInKilobytes: Long,
    val uploadTimeout: Int,
    val cloudfrontChunkingMethod: Int,
    val cloudfrontChunkSize: Int,
    val cloudflareChunkingMethod: Int,
    val cloudflareChunkSize: Int,
    val testConfig: TestConfig
)
