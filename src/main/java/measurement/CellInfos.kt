/*
 * Plain immutable data classes for the cell, SIM, signal, traffic, sensor and storage sections of
 * a measurement record. Every field is nullable and defaults to null, so a record can be built
 * naming only what was read, and anything unmeasured stays null rather than zero. Being data
 * classes, they get equals, hashCode, copy and toString from their fields.
 */
package measurement

// Typed sections of a measurement record (cells, SIM, signal, traffic, sensors), with the fields ReportMapper reads.

data class LteCellInfo(
    val ci: Int? = null, val pci: Int? = null, val tac: Int? = null, val mcc: String? = null, val mnc: String? = null,
    val earfcn: Int? = null, val asu: Int? = null, val rsrq: Int? = null, val rssnr: Int? = null, val dbm: Int? = null,
    val level: Int? = null, val timingAdvance: Int? = null, val ciConnectionStatus: Int? = null
)

/**
 * WCDMA cell identity (cid, lac, psc, uarfcn) with its signal readings, asu, dbm and level.
 */
data class WcdmaCellInfo(
    val cid: Int? = null, val lac: Int? = null, val mcc: String? = null, val mnc: String? = null, val psc: Int? = null,
    val uarfcn: Int? = null, val asu: Int? = null, val dbm: Int? = null, val level: Int? = null
)

/**
 * CDMA base-station ids and position, plus a separate set of EVDO readings; either set can be null
 * on its own.
 */
data class CdmaCellInfo(
    val bsid: Int? = null, val sysId: Int? = null, val netId: Int? = null, val lat: Int? = null, val lng: Int? = null,
    val asu: Int? = null, val dbm: Int? = null, val ecio: Int? = null, val level: Int? = null, val evdoDbm: Int? = null,
    val evdoEcio: Int? = null, val evdoLevel: Int? = null, val evdoSnr: Int? = null
)

/**
 * Carrier id and name in both the general and the specific form, with the SIM state and APN.
 */
data class SimInfo(
    val carrierId: Int? = null, val carrierName: String? = null, val specificCarrierId: Int? = null,
    val specificCarrierName: String? = null, val state: Int? = null, val groupIdLevel1: String? = null,
    val accessPointName: String? = null
)

/**
 * The physical channel configuration is held as a single string, with the time it was read.
 */
data class PhysicalChannelInfo(val configString: String? = null, val configTimestamp: Long? = null)

/**
 * enabled is a Boolean?, so it has three states: true, false, or null for not read.
 */
data class EsimInfo(val enabled: Boolean? = null, val osVersion: String? = null, val defaultEuiccCardId: Int? = null)

data class DisplayNetworkInfo(val networkType: Int? = null, val overrideNetworkType: Int? = null, val updateTime: Long? = null)

/**
 * Per-technology signal readings (GSM, CDMA, EVDO), plus the full reading as a string and the time
 * it was taken.
 */
data class SignalStrength(
    val gsmSignalStrength: Int? = null, val gsmBitErrorRate: Int? = null, val cdmaDbm: Int? = null, val cdmaEcio: Int? = null,
    val evdoDbm: Int? = null, val evdoEcio: Int? = null, val evdoSnr: Int? = null, val signalStrengthString: String? = null,
    val signalStrengthTime: Long? = null
)

/**
 * Both a single ip and an ips field are held as strings, with the time they were read.
 */
data class PublicIpInfo(val ip: String? = null, val timestamp: Long? = null, val ips: String? = null)

/** Traffic since the last record (delta*) and since boot (tot*), Wi-Fi and cellular. */
data class TrafficStatsInfo(
    val deltaTxBytesWifi: Long? = null, val deltaRxBytesWifi: Long? = null, val deltaTxBytesCell: Long? = null,
    val deltaRxBytesCell: Long? = null, val deltaInterval: Long? = null, val deltaTxDropsWifi: Long? = null,
    val deltaTxPacketsWifi: Long? = null, val deltaTxDropsCell: Long? = null, val deltaTxPacketsCell: Long? = null,
    val deltaRxDropsWifi: Long? = null, val deltaRxPacketsWifi: Long? = null, val deltaRxDropsCell: Long? = null,
    val deltaRxPacketsCell: Long? = null, val totTxDropsWifi: Long? = null, val totTxPacketsWifi: Long? = null,
    val totTxDropsCell: Long? = null, val totTxPacketsCell: Long? = null, val totRxDropsWifi: Long? = null,
    val totRxPacketsWifi: Long? = null, val totRxDropsCell: Long? = null, val totRxPacketsCell: Long? = null,
    val totRxBytesCell: Long? = null, val totRxBytesWifi: Long? = null, val totTxBytesCell: Long? = null,
    val totTxBytesWifi: Long? = null
)

/**
 * The light reading is a Float; its accuracy is an Int.
 */
data class LightSensor(val light: Float? = null, val accuracy: Int? = null)

/**
 * UploadRecord reuses this type as its connectionDetails.
 */
data class ConnectionInfo(val id: String? = null, val startTime: Long? = null)

/**
 * MeasurementRecord holds this section privately and exposes it only through storage().
 */
data class StorageInfo(
    val storageFreeBytes: Long? = null, val storageUsedBytes: Long? = null, val ramFreeBytes: Long? = null, val ramUsedBytes: Long? = null
)
