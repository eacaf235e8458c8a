/*
 * Holds one device snapshot as a flat, immutable data class. The six overridden TaskResultInput
 * fields identify the job result, and every field after them is optional. time and name default to
 * timeOfResult and jobType. androidSdk and androidVrs default to the running device's
 * Build.VERSION values. As a result, a record built from only the required fields still carries
 * its time, its name and the OS version. The section types are defined in RecordSections.kt and
 * CellInfos.kt.
 */
package measurement

import android.os.Build
import job.TaskResultInput

/**
 * One measurement of the device's state, also a job result (ReportMapper kind 0 maps it to the report's
 * fields; the assistant judges a batch by its records). A null section was not measured.
 */
data class MeasurementRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val time: Long? = timeOfResult,
    val name: String? = jobType,
    val androidSdk: Int? = Build.VERSION.SDK_INT,
    val androidVrs: String? = Build.VERSION.RELEASE,
    val appVrsCode: Int? = null,
    val dcVrsCode: Int? = null,
    val dbVrsCode: Int? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: String? = null,
    val configHash: String? = null,
    val cohortId: String? = null,
    val networkConnectionType: Int? = null,
    val cellsInfo: String? = null,
    val experimental: String? = null,
    val elapsedRealTime: Long? = null,
    val audioMode: Int? = null,
    val dataSettings: DataSettings? = null,
    val serviceState: ServiceStateInfo? = null,
    val permissionStates: PermissionStates? = null,
    val locationInfo: LocationInfo? = null,
    val locationSettings: LocationSettings? = null,
    val subscriptionInfo: SubscriptionDetails? = null,
    val networkState: NetworkState? = null,
    val appStateInfo: AppStateInfo? = null,
    val wifiInfo: WifiInfo? = null,
    val dhcpInfo: DhcpInfo? = null,
    val networkCapabilities: NetworkCapabilitiesInfo? = null,
    val batteryInfo: BatteryInfo? = null,
    val gsmCellInfo: GsmCellInfo? = null,
    val screenState: ScreenState? = null,
    val lteCellInfo: LteCellInfo? = null,
    val cdmaCellInfo: CdmaCellInfo? = null,
    val wcdmaCellInfo: WcdmaCellInfo? = null,
    val simInfo: SimInfo? = null,
    val esimInfo: EsimInfo? = null,
    val signalStrength: SignalStrength? = null,
    val displayNetworkInfo: DisplayNetworkInfo? = null,
    val publicIpInfo: PublicIpInfo? = null,
    val trafficStats: TrafficStatsInfo? = null,
    val physicalChannelInfo: PhysicalChannelInfo? = null,
    val connectionInfo: ConnectionInfo? = null,
    private val storageInfo: StorageInfo? = null,
    private val lightSensor: LightSensor? = null,
    private val connected: Boolean? = null
) : TaskResultInput() {
    // storageInfo, lightSensor and connected are private constructor properties, so these getters
    // are the only way to read them. As data class properties, they still take part in equals,
    // hashCode, copy and toString.
    fun storage(): StorageInfo? = storageInfo

    fun light(): LightSensor? = lightSensor

    // The value is a Boolean?, so null means connectivity was not recorded, which is distinct from
    // false.
    fun isConnected(): Boolean? = connected
}
