package measurement

/** The facts sent with an upload (ReportMapper kind 1). */
data class UploadRecord(
    val cohortId: String? = null,
    val appVrsCode: Int? = null,
    val dcVrsCode: Int? = null,
    val dbVrsCode: Int? = null,
    val androidVrs: String? = null,
    val androidSdk: Int? = null,
    val clientVrsCode: Int? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: String? = null,
    val configHash: String? = null,
    val time: Long? = null,
    val networkRoaming: Boolean = false,
    val pmReadPhoneState: Int? = null,
    val pmReadBasicPhoneState: Int? = null,
    val pmAccessFineLocation: Int? = null,
    val pmAccessCoarseLocation: Int? = null,
    val pmAccessBackgroundLocation: Int? = null,
    val exoplayerVersion: String? = null,
    val exoplayerDashAvailable: Boolean? = null,
    val exoplayerDashInferredVersion: String? = null,
    val exoplayerHlsAvailable: Boolean? = null,
    val exoplayerHlsInferredVersion: String? = null,
    val kotlinVersion: String? = null,
    val androidMinSdk: Int? = null,
    val appStandbyBucket: Int? = null,
    val sdkDataUsageInfo: String? = null,
    val connectionDetails: ConnectionInfo? = null,
    val accessPointName: String? = null,
    val simCarrierId: Int? = null
)
