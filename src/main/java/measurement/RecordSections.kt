/*
 * Plain immutable data classes, one for each section of a measurement record, such as the data
 * settings; MeasurementRecord holds each as an optional property. Nearly every field is nullable
 * with a null default, so a collector sets only what it read and leaves the rest null. The
 * exceptions are ServiceStateInfo's isManual and roaming. These are plain Booleans defaulting to
 * false, so an unread value there cannot be told apart from false.
 */
package measurement

// The sections of a measurement record, with exactly the fields ReportMapper reads (null: not measured).

data class DataSettings(
    val dataEnabled: Boolean? = null,
    val preferredNetworkMode: Int? = null,
    val adaptiveConnectivityEnabled: Boolean? = null,
    val airplaneModeOn: Boolean? = null,
    val tetheringOn: Boolean? = null
)

/**
 * Holds the operator name and numeric code, the registration state and the carrier-aggregation
 * flag. stringValue, cellBandwidths and networkRegistrationInfo are held as strings, and
 * updateTime records when they were read.
 */
data class ServiceStateInfo(
    val operatorAlphaLong: String? = null,
    val operatorNumeric: String? = null,
    val state: Int? = null,
    val isUsingCarrierAggregation: Boolean? = null,
    val stringValue: String? = null,
    val cellBandwidths: String? = null,
    val updateTime: Long? = null,
    val networkRegistrationInfo: String? = null,
    val isManual: Boolean = false,
    val roaming: Boolean = false
)

/**
 * Each permission's state is an Int rather than a Boolean, with null meaning not checked.
 * UploadRecord has matching pm* fields for the same five permissions.
 */
data class PermissionStates(
    val readPhoneState: Int? = null,
    val readBasicPhoneState: Int? = null,
    val fineLocation: Int? = null,
    val coarseLocation: Int? = null,
    val backgroundLocation: Int? = null
)

/**
 * Coordinates, accuracy, speed and provider of one location reading. It keeps three
 * altitude-related figures apart: altitude, mslAltitudeMeters with its accuracy, and
 * altitudeAccuracyMeters. age and time are Longs, and mocking is a nullable flag.
 */
data class LocationInfo(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val altitude: Double? = null,
    val accuracy: Double? = null,
    val age: Long? = null,
    val mocking: Boolean? = null,
    val speed: Double? = null,
    val time: Long? = null,
    val provider: String? = null,
    val mslAltitudeMeters: Double? = null,
    val mslAltitudeAccuracyMeters: Double? = null,
    val altitudeAccuracyMeters: Double? = null
)

/**
 * A single nullable flag, so null (not read) differs from false.
 */
data class LocationSettings(
    val enabled: Boolean? = null
)

/**
 * One subscription's identity fields (id, slotIndex, cardId) plus one Boolean? per role: data,
 * default, SMS and voice. mccmncList is a single string, not a list type.
 */
data class SubscriptionDetails(
    val activeCount: Int? = null,
    val carrierName: String? = null,
    val dataRoaming: Int? = null,
    val displayName: String? = null,
    val id: Int? = null,
    val isDataSim: Boolean? = null,
    val isDefaultSim: Boolean? = null,
    val isSmsSim: Boolean? = null,
    val isVoiceSim: Boolean? = null,
    val mccmncList: String? = null,
    val networkId: Int? = null,
    val slotIndex: Int? = null,
    val cardId: Int? = null,
    val isEmbedded: Boolean? = null,
    val activeDataId: Int? = null,
    val enabled: Boolean? = null
)

/**
 * Telephony and connectivity state. Int fields such as networkTypeInt and dataDisabledReasons hold
 * integer codes, not names. List-like values such as equivalentHomePlmns, dnsServers and
 * premiumCapabilitiesAvailable are each a single string.
 */
data class NetworkState(
    val callState: Int? = null,
    val dataActivity: Int? = null,
    val dataState: Int? = null,
    val isNetworkRoaming: Boolean? = null,
    val isSlicingSupported: Boolean? = null,
    val networkId: Int? = null,
    val networkIdSim: Int? = null,
    val networkName: String? = null,
    val networkNameSim: String? = null,
    val networkTypeInt: Int? = null,
    val voiceNetworkTypeInt: Int? = null,
    val activeModemCount: Int? = null,
    val supportedModemCount: Int? = null,
    val isDataCapable: Boolean? = null,
    val isDataConnectionAllowed: Boolean? = null,
    val dataDisabledReasons: Int? = null,
    val equivalentHomePlmns: String? = null,
    val isActiveNetworkMetered: Boolean? = null,
    val restrictBackgroundStatus: Int? = null,
    val dnsServers: String? = null,
    val premiumCapabilitiesAvailable: String? = null,
    val isMobileDataEnabledByUser: Boolean? = null
)

/**
 * Power and standby state of the app and device. appStandbyBucket is an Int, and UploadRecord
 * carries a field of the same name.
 */
data class AppStateInfo(
    val isAppInactive: Boolean? = null,
    val isForegroundAppProcess: Boolean? = null,
    val isDeviceIdle: Boolean? = null,
    val isPowerSaveMode: Boolean? = null,
    val appStandbyBucket: Int? = null,
    val isIgnoringBatteryOptimizations: Boolean? = null
)

/**
 * The largest section. It holds two frequency fields, freq and fq, alongside centerFq0, centerFq1
 * and channelWidth. Link speed appears both overall and split into tx and rx Mbps. lastBssid is
 * paired with lastBssidTimestamp, and scanAge is a Long.
 */
data class WifiInfo(
    val bssid: String? = null,
    val freq: Int? = null,
    val ssid: String? = null,
    val hiddenSsid: Boolean? = null,
    val linkSpeed: Int? = null,
    val rssi: Int? = null,
    val ip: String? = null,
    val supplicantState: Int? = null,
    val capabilities: String? = null,
    val centerFq0: Int? = null,
    val centerFq1: Int? = null,
    val channelWidth: Int? = null,
    val fq: Int? = null,
    val is80211mc: Boolean? = null,
    val isPasspoint: Boolean? = null,
    val level: Int? = null,
    val operatorName: String? = null,
    val venueName: String? = null,
    val scanAge: Long? = null,
    val wifiOn: Boolean? = null,
    val standard: Int? = null,
    val subscriptionId: Int? = null,
    val txLinkSpeedMbps: Int? = null,
    val rxLinkSpeedMbps: Int? = null,
    val provisionerCarrierName: String? = null,
    val currentSecurityType: Int? = null,
    val infoString: String? = null,
    val obtainingIpAddressDuration: Long? = null,
    val authenticationDuration: Long? = null,
    val lastBssid: String? = null,
    val lastBssidTimestamp: Long? = null
)

/**
 * DHCP addresses are held as strings, and the lease duration as a Long.
 */
data class DhcpInfo(
    val dns1: String? = null,
    val dns2: String? = null,
    val gateway: String? = null,
    val ip: String? = null,
    val leaseDuration: Long? = null,
    val netmask: String? = null,
    val serverAddress: String? = null
)

/**
 * One nullable Boolean per capability and transport, so null (not read) differs from false. The
 * upstream and downstream bandwidths are Ints, and capabilities holds the full text.
 */
data class NetworkCapabilitiesInfo(
    val isCaptivePortal: Boolean? = null,
    val isCbsAvailable: Boolean? = null,
    val isDunAvailable: Boolean? = null,
    val isEimsAvailable: Boolean? = null,
    val isForegroundApps: Boolean? = null,
    val isFotaAvailable: Boolean? = null,
    val isIaAvailable: Boolean? = null,
    val isImsAvailable: Boolean? = null,
    val isInternetAvailable: Boolean? = null,
    val isMmsAvailable: Boolean? = null,
    val isRcsAvailable: Boolean? = null,
    val isSuplAvailable: Boolean? = null,
    val isWifiP2pAvailable: Boolean? = null,
    val isXcapAvailable: Boolean? = null,
    val isNotCongested: Boolean? = null,
    val isNotMetered: Boolean? = null,
    val isNotRestricted: Boolean? = null,
    val isNotRoaming: Boolean? = null,
    val isNotSuspended: Boolean? = null,
    val isNotVpn: Boolean? = null,
    val isTrusted: Boolean? = null,
    val isValidated: Boolean? = null,
    val isTransportBluetooth: Boolean? = null,
    val isTransportCellular: Boolean? = null,
    val isTransportEthernet: Boolean? = null,
    val isTransportLowpan: Boolean? = null,
    val isTransportVpn: Boolean? = null,
    val isTransportWifi: Boolean? = null,
    val isTransportWifiAware: Boolean? = null,
    val upstreamBandwidthKbps: Int? = null,
    val downstreamBandwidthKbps: Int? = null,
    val isNetworkEnterprise: Boolean? = null,
    val isConnectedToHeadUnit: Boolean? = null,
    val capabilities: String? = null
)

/**
 * Counters (currentAverage, currentNow, chargeCounter, energyCounter) are Longs. level, scale,
 * temp and volt are Ints. present is a Boolean?, so a missing reading stays null.
 */
data class BatteryInfo(
    val level: Int? = null,
    val scale: Int? = null,
    val health: Int? = null,
    val plugged: Int? = null,
    val status: Int? = null,
    val tech: String? = null,
    val temp: Int? = null,
    val volt: Int? = null,
    val present: Boolean? = null,
    val currentAverage: Long? = null,
    val currentNow: Long? = null,
    val chargeCounter: Long? = null,
    val energyCounter: Long? = null,
    val chargingCycleCount: Int? = null
)

/**
 * mcc and mnc are Ints here, while LteCellInfo and WcdmaCellInfo hold them as Strings.
 */
data class GsmCellInfo(
    val cid: Int? = null,
    val lac: Int? = null,
    val mcc: Int? = null,
    val mnc: Int? = null,
    val arfcn: Int? = null,
    val bsic: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null
)

/**
 * Two independent nullable flags: whether the screen is on and whether it is locked.
 */
data class ScreenState(
    val isOn: Boolean? = null,
    val isLocked: Boolean? = null
)
