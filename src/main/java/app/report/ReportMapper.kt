/*
 * Flattens three kinds of collected data into flat key-value payloads with upper-case keys: a
 * MeasurementRecord, an UploadRecord, or a DeviceInfo. Which one is built is fixed per instance by
 * the constructor's kind, and transform hands its single input to the matching builder, which
 * casts it to the type it expects. The first two builders fill a HashMap and the third fills a
 * JSONObject. Every Boolean is stored as 1 or 0, and each permission state is converted by a
 * second, injected Transformer. The companion helpers fill one group of related keys each, and all
 * of them write into the map that buildReport passes in.
 */
package app.report

import app.config.DeviceInfo
import app.evrovia.Transformer
import app.util.MapUtils
import measurement.CdmaCellInfo
import measurement.DisplayNetworkInfo
import measurement.EsimInfo
import measurement.LightSensor
import measurement.LteCellInfo
import measurement.MeasurementRecord
import measurement.PhysicalChannelInfo
import measurement.PublicIpInfo
import measurement.SignalStrength
import measurement.SimInfo
import measurement.StorageInfo
import measurement.TrafficStatsInfo
import measurement.UploadRecord
import measurement.WcdmaCellInfo
import measurement.ConnectionInfo
import org.json.JSONObject

/**
 * A Transformer whose output shape depends on kind: 0 gives the measurement map, 1 gives the
 * upload map, and any other value gives the device JSON. permissionMapper is the only collaborator
 * and is called once for each permission field. The class keeps no other state, so one instance
 * can be reused for any number of inputs of its kind.
 */
class ReportMapper (
    private val permissionMapper: Transformer,
    private val kind:Int
) : Transformer {

    /**
     * Stateless helpers used only by buildReport. Each one takes a nullable group object and the
     * map being built. The null-safe calls mean a missing group gives null for every field in it,
     * and that null is handed to MapUtils.putIfNotNull under the same key it would otherwise have
     * had.
     */
    companion object {
        /**
         * Writes the LTE cell identity fields under LTE_ keys and the LTE signal readings under
         * CS_LTE_ keys. The connection status goes under LTE_CI_CONNECTION_STATUS. With lte ==
         * null, all thirteen calls receive null.
         */
        private fun putLteFields(lte: LteCellInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "LTE_CI", lte?.ci)
            MapUtils.putIfNotNull(map, "LTE_PCI", lte?.pci)
            MapUtils.putIfNotNull(map, "LTE_TAC", lte?.tac)
            MapUtils.putIfNotNull(map, "LTE_MCC", lte?.mcc)
            MapUtils.putIfNotNull(map, "LTE_MNC", lte?.mnc)
            MapUtils.putIfNotNull(map, "LTE_EARFCN", lte?.earfcn)
            MapUtils.putIfNotNull(map, "CS_LTE_ASU", lte?.asu)
            MapUtils.putIfNotNull(map, "CS_LTE_RSRQ", lte?.rsrq)
            MapUtils.putIfNotNull(map, "CS_LTE_RSSNR", lte?.rssnr)
            MapUtils.putIfNotNull(map, "CS_LTE_DBM", lte?.dbm)
            MapUtils.putIfNotNull(map, "CS_LTE_LEVEL", lte?.level)
            MapUtils.putIfNotNull(map, "CS_LTE_TIMING_ADVANCE", lte?.timingAdvance)
            MapUtils.putIfNotNull(map, "LTE_CI_CONNECTION_STATUS", lte?.ciConnectionStatus)
        }

        /**
         * Writes the WCDMA identity fields under WCDMA_ keys and the signal readings under
         * CS_WCDMA_ keys. It follows the same null handling as the LTE helper.
         */
        private fun putWcdmaFields(wcdma: WcdmaCellInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "WCDMA_CID", wcdma?.cid)
            MapUtils.putIfNotNull(map, "WCDMA_LAC", wcdma?.lac)
            MapUtils.putIfNotNull(map, "WCDMA_MCC", wcdma?.mcc)
            MapUtils.putIfNotNull(map, "WCDMA_MNC", wcdma?.mnc)
            MapUtils.putIfNotNull(map, "WCDMA_PSC", wcdma?.psc)
            MapUtils.putIfNotNull(map, "WCDMA_UARFCN", wcdma?.uarfcn)
            MapUtils.putIfNotNull(map, "CS_WCDMA_ASU", wcdma?.asu)
            MapUtils.putIfNotNull(map, "CS_WCDMA_DBM", wcdma?.dbm)
            MapUtils.putIfNotNull(map, "CS_WCDMA_LEVEL", wcdma?.level)
        }

        /**
         * Writes CDMA identity and position fields under CDMA_ keys. CDMA and EVDO signal readings
         * go under CS_CDMA_ and CS_EVDO_ keys, which keeps them apart from the CDMA_DBM and
         * EVDO_DBM keys written by putSignalFields.
         */
        private fun putCdmaFields(cdma: CdmaCellInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "CDMA_BSID", cdma?.bsid)
            MapUtils.putIfNotNull(map, "CDMA_SYS_ID", cdma?.sysId)
            MapUtils.putIfNotNull(map, "CDMA_NET_ID", cdma?.netId)
            MapUtils.putIfNotNull(map, "CDMA_LAT", cdma?.lat)
            MapUtils.putIfNotNull(map, "CDMA_LNG", cdma?.lng)
            MapUtils.putIfNotNull(map, "CS_CDMA_ASU", cdma?.asu)
            MapUtils.putIfNotNull(map, "CS_CDMA_DBM", cdma?.dbm)
            MapUtils.putIfNotNull(map, "CS_CDMA_ECIO", cdma?.ecio)
            MapUtils.putIfNotNull(map, "CS_CDMA_LEVEL", cdma?.level)
            MapUtils.putIfNotNull(map, "CS_EVDO_DBM", cdma?.evdoDbm)
            MapUtils.putIfNotNull(map, "CS_EVDO_ECIO", cdma?.evdoEcio)
            MapUtils.putIfNotNull(map, "CS_EVDO_LEVEL", cdma?.evdoLevel)
            MapUtils.putIfNotNull(map, "CS_EVDO_SNR", cdma?.evdoSnr)
        }

        /**
         * Writes SIM carrier and state fields. ACCESS_POINT_NAME is taken from the SIM group here,
         * and the upload map reads it from a top-level field of UploadRecord instead.
         */
        private fun putSimFields(sim: SimInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "SIM_CARRIER_ID", sim?.carrierId)
            MapUtils.putIfNotNull(map, "SIM_CARRIER_NAME", sim?.carrierName)
            MapUtils.putIfNotNull(map, "SIM_SPECIFIC_CARRIER_ID", sim?.specificCarrierId)
            MapUtils.putIfNotNull(map, "SIM_SPECIFIC_CARRIER_NAME", sim?.specificCarrierName)
            MapUtils.putIfNotNull(map, "SIM_STATE", sim?.state)
            MapUtils.putIfNotNull(map, "SIM_GROUP_ID_LEVEL1", sim?.groupIdLevel1)
            MapUtils.putIfNotNull(map, "ACCESS_POINT_NAME", sim?.accessPointName)
        }

        /**
         * Copies the physical channel configuration string and its timestamp unchanged.
         */
        private fun putPhysicalChannelFields(channel: PhysicalChannelInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_STRING", channel?.configString)
            MapUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", channel?.configTimestamp)
        }

        /**
         * Writes eSIM state. Only the enabled flag needs conversion; the other two values are
         * copied as they are.
         */
        private fun putEsimFields(esim: EsimInfo?, map: HashMap<String, Any?>) {
            // The flag becomes 1 for true and 0 for false. If esim or its enabled flag is null,
            // the helper gets null rather than 0.
            MapUtils.putIfNotNull(map, "IS_ESIM_ENABLED", esim?.enabled?.let { if (it) 1 else 0 })
            MapUtils.putIfNotNull(map, "ESIM_OS_VERSION", esim?.osVersion)
            MapUtils.putIfNotNull(map, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.defaultEuiccCardId)
        }

        /**
         * Copies the displayed network type, the override type and the time they were last
         * updated.
         */
        private fun putDisplayFields(display: DisplayNetworkInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_INT", display?.networkType)
            MapUtils.putIfNotNull(map, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", display?.overrideNetworkType)
            MapUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", display?.updateTime)
        }

        /**
         * Writes the summary signal readings under keys without the CS_ prefix, so they sit beside
         * the per-technology readings from the cell helpers without replacing them.
         */
        private fun putSignalFields(signal: SignalStrength?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "GSM_SIGNAL_STRENGTH", signal?.gsmSignalStrength)
            MapUtils.putIfNotNull(map, "GSM_BIT_ERROR_RATE", signal?.gsmBitErrorRate)
            MapUtils.putIfNotNull(map, "CDMA_DBM", signal?.cdmaDbm)
            MapUtils.putIfNotNull(map, "CDMA_ECIO", signal?.cdmaEcio)
            MapUtils.putIfNotNull(map, "EVDO_DBM", signal?.evdoDbm)
            MapUtils.putIfNotNull(map, "EVDO_ECIO", signal?.evdoEcio)
            MapUtils.putIfNotNull(map, "EVDO_SNR", signal?.evdoSnr)
            MapUtils.putIfNotNull(map, "SIGNAL_STRENGTH_STRING", signal?.signalStrengthString)
            MapUtils.putIfNotNull(map, "SIGNAL_STRENGTH_TIME", signal?.signalStrengthTime)
        }

        /**
         * Writes the last seen public IP, its timestamp and the ips collection exactly as held by
         * PublicIpInfo.
         */
        private fun putPublicIpFields(publicIp: PublicIpInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "LAST_PUBLIC_IP", publicIp?.ip)
            MapUtils.putIfNotNull(map, "LAST_PUBLIC_IP_TIMESTAMP", publicIp?.timestamp)
            MapUtils.putIfNotNull(map, "LAST_PUBLIC_IPS", publicIp?.ips)
        }

        /**
         * Writes 25 traffic counters. DT_DELTA_ keys hold the per-interval values, with
         * DT_DELTA_INTERVAL giving that interval, and DT_TOT_ keys hold the running totals, each
         * split into Wi-Fi and cellular. Nothing is computed here; every value is copied from
         * TrafficStatsInfo.
         */
        private fun putTrafficFields(traffic: TrafficStatsInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "DT_DELTA_TX_BYTES_WIFI", traffic?.deltaTxBytesWifi)
            MapUtils.putIfNotNull(map, "DT_DELTA_RX_BYTES_WIFI", traffic?.deltaRxBytesWifi)
            MapUtils.putIfNotNull(map, "DT_DELTA_TX_BYTES_CELL", traffic?.deltaTxBytesCell)
            MapUtils.putIfNotNull(map, "DT_DELTA_RX_BYTES_CELL", traffic?.deltaRxBytesCell)
            MapUtils.putIfNotNull(map, "DT_DELTA_INTERVAL", traffic?.deltaInterval)
            MapUtils.putIfNotNull(map, "DT_DELTA_TX_DROPS_WIFI", traffic?.deltaTxDropsWifi)
            MapUtils.putIfNotNull(map, "DT_DELTA_TX_PACKETS_WIFI", traffic?.deltaTxPacketsWifi)
            MapUtils.putIfNotNull(map, "DT_DELTA_TX_DROPS_CELL", traffic?.deltaTxDropsCell)
            MapUtils.putIfNotNull(map, "DT_DELTA_TX_PACKETS_CELL", traffic?.deltaTxPacketsCell)
            MapUtils.putIfNotNull(map, "DT_DELTA_RX_DROPS_WIFI", traffic?.deltaRxDropsWifi)
            MapUtils.putIfNotNull(map, "DT_DELTA_RX_PACKETS_WIFI", traffic?.deltaRxPacketsWifi)
            MapUtils.putIfNotNull(map, "DT_DELTA_RX_DROPS_CELL", traffic?.deltaRxDropsCell)
            MapUtils.putIfNotNull(map, "DT_DELTA_RX_PACKETS_CELL", traffic?.deltaRxPacketsCell)
            MapUtils.putIfNotNull(map, "DT_TOT_TX_DROPS_WIFI", traffic?.totTxDropsWifi)
            MapUtils.putIfNotNull(map, "DT_TOT_TX_PACKETS_WIFI", traffic?.totTxPacketsWifi)
            MapUtils.putIfNotNull(map, "DT_TOT_TX_DROPS_CELL", traffic?.totTxDropsCell)
            MapUtils.putIfNotNull(map, "DT_TOT_TX_PACKETS_CELL", traffic?.totTxPacketsCell)
            MapUtils.putIfNotNull(map, "DT_TOT_RX_DROPS_WIFI", traffic?.totRxDropsWifi)
            MapUtils.putIfNotNull(map, "DT_TOT_RX_PACKETS_WIFI", traffic?.totRxPacketsWifi)
            MapUtils.putIfNotNull(map, "DT_TOT_RX_DROPS_CELL", traffic?.totRxDropsCell)
            MapUtils.putIfNotNull(map, "DT_TOT_RX_PACKETS_CELL", traffic?.totRxPacketsCell)
            MapUtils.putIfNotNull(map, "DT_TOT_RX_BYTES_CELL", traffic?.totRxBytesCell)
            MapUtils.putIfNotNull(map, "DT_TOT_RX_BYTES_WIFI", traffic?.totRxBytesWifi)
            MapUtils.putIfNotNull(map, "DT_TOT_TX_BYTES_CELL", traffic?.totTxBytesCell)
            MapUtils.putIfNotNull(map, "DT_TOT_TX_BYTES_WIFI", traffic?.totTxBytesWifi)
        }

        /**
         * Copies the light reading and its accuracy.
         */
        private fun putLightFields(light: LightSensor?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "LIGHT", light?.light)
            MapUtils.putIfNotNull(map, "LIGHT_ACC", light?.accuracy)
        }

        /**
         * Writes the connection id and start time under the same two keys that buildUploadRecord
         * uses for its connection details.
         */
        private fun putConnectionFields(conn: ConnectionInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "CONNECTION_ID", conn?.id)
            MapUtils.putIfNotNull(map, "CONNECTION_START_TIME", conn?.startTime)
        }

        /**
         * Copies free and used bytes for storage and for RAM. The device totals are written
         * separately, by buildDeviceInfo.
         */
        private fun putStorageFields(storage: StorageInfo?, map: HashMap<String, Any?>) {
            MapUtils.putIfNotNull(map, "DEVICE_STORAGE_FREE_BYTES", storage?.storageFreeBytes)
            MapUtils.putIfNotNull(map, "DEVICE_STORAGE_USED_BYTES", storage?.storageUsedBytes)
            MapUtils.putIfNotNull(map, "DEVICE_RAM_FREE_BYTES", storage?.ramFreeBytes)
            MapUtils.putIfNotNull(map, "DEVICE_RAM_USED_BYTES", storage?.ramUsedBytes)
        }
    }


    /**
     * Returns a HashMap for kind 0 or 1 and a JSONObject for any other kind, so callers must know
     * which kind they built before they use the result. The input is not checked here; a wrong
     * type fails inside the chosen builder.
     */
    override fun transform(input: Any?): Any? {

       // Negative numbers and anything above 1 all fall through to buildDeviceInfo.
       return when(kind){
            0->buildReport(input)
           1-> buildUploadRecord(input)
           else ->buildDeviceInfo(input)
        }
    }

    /**
     * Builds the measurement map group by group. Root fields are assigned directly, while optional
     * groups are read through null-safe calls and passed to MapUtils.putIfNotNull. A few groups
     * are gated by explicit null checks.
     */
    private fun buildReport(input: Any?): HashMap<String, Any?> {
        // The cast throws if input is null or is not a MeasurementRecord; nothing is caught in
        // this method.
        val record = input as MeasurementRecord
        // HashMap keeps no insertion order, so the grouping below has no effect on the order in
        // which a consumer iterates the keys.
        val map = HashMap<String, Any?>()

        // Root / common
        map["_id"] = record.id
        // These root fields use plain assignment, so each key is stored even when its value is
        // null; HashMap accepts null values.
        map["TIME"] = record.time
        map["NAME"] = record.name

        map["ANDROID_SDK"] = record.androidSdk
        MapUtils.putIfNotNull(map, "ANDROID_VRS", record.androidVrs)

        // One value feeds both APP_VRS_CODE and CLIENT_VRS_CODE. In the upload map these two keys
        // come from two separate fields of UploadRecord.
        val appVrs = record.appVrsCode
        map["APP_VRS_CODE"] = appVrs
        map["CLIENT_VRS_CODE"] = appVrs
        map["APP_VRS_CODE"] = appVrs

        map["DC_VRS_CODE"] = record.dcVrsCode
        map["DB_VRS_CODE"] = record.dbVrsCode

        map["REPORT_CONFIG_REVISION"] = record.reportConfigRevision
        map["REPORT_CONFIG_ID"] = record.reportConfigId
        map["CONFIG_HASH"] = record.configHash
        map["COHORT_ID"] = record.cohortId

        // NETWORK_CONNECTION_TYPE is always stored. CELLS_INFO goes through putIfNotNull because
        // the record may not carry it.
        map["NETWORK_CONNECTION_TYPE"] = record.networkConnectionType
        MapUtils.putIfNotNull(map, "CELLS_INFO", record.cellsInfo)

        // DataSettings
        val dataSettings = record.dataSettings
        // This is the Boolean encoding used across the file. dataEnabled = true gives 1, false
        // gives 0, and a null flag or a null dataSettings gives null.
        MapUtils.putIfNotNull(map, "DATA_ENABLED", dataSettings?.dataEnabled?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "PREFERRED_NETWORK_MODE", dataSettings?.preferredNetworkMode)
        MapUtils.putIfNotNull(map, "ADAPTIVE_CONNECTIVITY_ENABLED", dataSettings?.adaptiveConnectivityEnabled?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "IS_AIRPLANE_MODE_ON", dataSettings?.airplaneModeOn?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "IS_TETHERING", dataSettings?.tetheringOn?.let { if (it) 1 else 0 })

        // ServiceStateInfo
        val serviceState = record.serviceState
        // Here the let runs on the service state object itself, so isManual and roaming are read
        // directly. The result is null only when serviceState is null; otherwise it is 1 or 0.
        MapUtils.putIfNotNull(map, "SS_IS_MANUAL", serviceState?.let { if (it.isManual) 1 else 0 })
        MapUtils.putIfNotNull(map, "SS_OPERATOR_ALPHA_LNG", serviceState?.operatorAlphaLong)
        MapUtils.putIfNotNull(map, "SS_OPERATOR_NUM", serviceState?.operatorNumeric)
        MapUtils.putIfNotNull(map, "SS_ROAMING", serviceState?.let { if (it.roaming) 1 else 0 })
        MapUtils.putIfNotNull(map, "SS_STATE", serviceState?.state)
        MapUtils.putIfNotNull(map, "SS_IS_USING_CARRIER_AGGREGATION", serviceState?.isUsingCarrierAggregation?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "SS_STRING_VALUE", serviceState?.stringValue)
        MapUtils.putIfNotNull(map, "SS_CELL_BANDWIDTHS", serviceState?.cellBandwidths)
        MapUtils.putIfNotNull(map, "SS_UPDATE_TIME", serviceState?.updateTime)
        MapUtils.putIfNotNull(map, "NETWORK_REGISTRATION_INFO", serviceState?.networkRegistrationInfo)

        // PermissionStates (optional)
        val permissionStates = record.permissionStates
        // The permission keys are written only when the record has a permission group. With no
        // group, all five keys are absent from the map instead of mapped to null.
        if (permissionStates != null) {
            // Each result of permissionMapper is stored exactly as returned, including null. In
            // buildDeviceInfo the same kind of result is required to be a Number.
            map["PM_READ_PHONE_STATE"] = permissionMapper.transform(permissionStates.readPhoneState)
            map["PM_READ_BASIC_PHONE_STATE"] = permissionMapper.transform(permissionStates.readBasicPhoneState)
            map["PM_ACCESS_FINE_LOCATION"] = permissionMapper.transform(permissionStates.fineLocation)
            map["PM_ACCESS_COARSE_LOCATION"] = permissionMapper.transform(permissionStates.coarseLocation)
            map["PM_ACCESS_BACKGROUND_LOCATION"] = permissionMapper.transform(permissionStates.backgroundLocation)
        }

        // LocationInfo (set only if both lat & lon present)
        val locationInfo = record.locationInfo
        if (locationInfo != null) {
            val lat = locationInfo.latitude
            val lon = locationInfo.longitude
            // If either coordinate is missing, even a present altitude, accuracy or provider is
            // left out, so every location key is absent together. For example, latitude 48.1 with
            // longitude null writes none of the twelve keys.
            if (lat != null && lon != null) {
                MapUtils.putIfNotNull(map, "ALTITUDE", locationInfo.altitude)
                MapUtils.putIfNotNull(map, "LATITUDE", lat)
                MapUtils.putIfNotNull(map, "LONGITUDE", lon)
                MapUtils.putIfNotNull(map, "LOC_ACCURACY", locationInfo.accuracy)
                MapUtils.putIfNotNull(map, "LOC_AGE", locationInfo.age)
                MapUtils.putIfNotNull(map, "LOC_MOCKING_ENABLED", locationInfo.mocking?.let { if (it) 1 else 0 })
                MapUtils.putIfNotNull(map, "LOC_SPEED", locationInfo.speed)
                MapUtils.putIfNotNull(map, "LOC_TIME", locationInfo.time)
                MapUtils.putIfNotNull(map, "LOC_PROVIDER", locationInfo.provider)
                MapUtils.putIfNotNull(map, "LOC_MSL_ALTITUDE_METERS", locationInfo.mslAltitudeMeters)
                MapUtils.putIfNotNull(map, "LOC_MSL_ALTITUDE_ACCURACY_METERS", locationInfo.mslAltitudeAccuracyMeters)
                MapUtils.putIfNotNull(map, "ALTITUDE_ACCURACY_METERS", locationInfo.altitudeAccuracyMeters)
            }
        }

        // LocationSettings
        val locSettings = record.locationSettings
        // LOC_ENABLED is the only key in this group. It follows the usual 1/0/null encoding, and
        // the outer check only avoids reading from a null object.
        if (locSettings != null) {
            MapUtils.putIfNotNull(map, "LOC_ENABLED", locSettings.enabled?.let { if (it) 1 else 0 })
        }

        // SubscriptionDetails
        val sub = record.subscriptionInfo
        // Subscription fields use the SB_ prefix. The is... flags become 1 or 0, and every other
        // field is copied unchanged.
        MapUtils.putIfNotNull(map, "SB_ACTIVE_COUNT", sub?.activeCount)
        MapUtils.putIfNotNull(map, "SB_CARRIER_NAME", sub?.carrierName)
        MapUtils.putIfNotNull(map, "SB_DATA_ROAMING", sub?.dataRoaming)
        MapUtils.putIfNotNull(map, "SB_DISPLAY_NAME", sub?.displayName)
        MapUtils.putIfNotNull(map, "SB_ID", sub?.id)
        MapUtils.putIfNotNull(map, "SB_IS_DATA_SIM", sub?.isDataSim?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "SB_IS_DEFAULT_SIM", sub?.isDefaultSim?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "SB_IS_SMS_SIM", sub?.isSmsSim?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "SB_IS_VOICE_SIM", sub?.isVoiceSim?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "SB_MCCMNC_LIST", sub?.mccmncList)
        MapUtils.putIfNotNull(map, "SB_NETWORK_ID", sub?.networkId)
        MapUtils.putIfNotNull(map, "SB_SLOT_INDEX", sub?.slotIndex)
        MapUtils.putIfNotNull(map, "SB_CARD_ID", sub?.cardId)
        MapUtils.putIfNotNull(map, "SB_IS_EMBEDDED", sub?.isEmbedded?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "SB_ACTIVE_DATA_ID", sub?.activeDataId)

        // NetworkState
        val net = record.networkState
        // Network and telephony state. Counts, type codes and lists such as DNS_SERVERS and
        // EQUIVALENT_HOME_PLMNS are copied as they are, and only the Boolean properties are
        // converted to 1 or 0.
        MapUtils.putIfNotNull(map, "CALL_STATE", net?.callState)
        MapUtils.putIfNotNull(map, "DATA_ACTIVITY", net?.dataActivity)
        MapUtils.putIfNotNull(map, "DATA_STATE", net?.dataState)
        MapUtils.putIfNotNull(map, "IS_NETWORK_ROAMING", net?.isNetworkRoaming?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "CAPABILITY_SLICING_SUPPORTED", net?.isSlicingSupported?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "NETWORK_ID", net?.networkId)
        MapUtils.putIfNotNull(map, "NETWORK_ID_SIM", net?.networkIdSim)
        MapUtils.putIfNotNull(map, "NETWORK_NAME", net?.networkName)
        MapUtils.putIfNotNull(map, "NETWORK_NAME_SIM", net?.networkNameSim)
        MapUtils.putIfNotNull(map, "NETWORK_TYPE_INT", net?.networkTypeInt)
        MapUtils.putIfNotNull(map, "VOICE_NETWORK_TYPE_INT", net?.voiceNetworkTypeInt)

        MapUtils.putIfNotNull(map, "ACTIVE_MODEM_COUNT", net?.activeModemCount)
        MapUtils.putIfNotNull(map, "SUPPORTED_MODEM_COUNT", net?.supportedModemCount)
        MapUtils.putIfNotNull(map, "IS_DATA_CAPABLE", net?.isDataCapable?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "IS_DATA_CONNECTION_ALLOWED", net?.isDataConnectionAllowed?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "DATA_DISABLED_REASONS", net?.dataDisabledReasons)
        MapUtils.putIfNotNull(map, "EQUIVALENT_HOME_PLMNS", net?.equivalentHomePlmns)
        MapUtils.putIfNotNull(map, "IS_ACTIVE_NETWORK_METERED", net?.isActiveNetworkMetered?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "RESTRICT_BACKGROUND_STATUS", net?.restrictBackgroundStatus)
        MapUtils.putIfNotNull(map, "DNS_SERVERS", net?.dnsServers)
        MapUtils.putIfNotNull(map, "PREMIUM_CAPABILITIES_AVAILABLE_FOR_PURCHASE", net?.premiumCapabilitiesAvailable)
        MapUtils.putIfNotNull(map, "IS_MOBILE_DATE_ENABLED_BY_USER", net?.isMobileDataEnabledByUser?.let { if (it) 1 else 0 })

        // AppStateInfo
        val appState = record.appStateInfo
        // App and power state flags become 1 or 0. APP_STANDBY_BUCKET is copied unchanged, and the
        // upload map also carries a key of that name, taken from UploadRecord.
        MapUtils.putIfNotNull(map, "IS_APP_INACTIVE", appState?.isAppInactive?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "FOREGROUND_APP_PROCESS", appState?.isForegroundAppProcess?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "IS_DEVICE_IDLE", appState?.isDeviceIdle?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "IS_POWER_SAVE_MODE", appState?.isPowerSaveMode?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "APP_STANDBY_BUCKET", appState?.appStandbyBucket)
        MapUtils.putIfNotNull(map, "IS_IGNORING_BATTERY_OPTIMIZATIONS", appState?.isIgnoringBatteryOptimizations?.let { if (it) 1 else 0 })

        // Experimental
        MapUtils.putIfNotNull(map, "EXPERIMENTAL", record.experimental)

        // WifiInfo
        val wifi = record.wifiInfo
        // Wi-Fi fields use the WF_ prefix, except WIFI_ON and the LAST_WF_ pair. Only hiddenSsid,
        // is80211mc, isPasspoint and wifiOn are converted to 1 or 0.
        MapUtils.putIfNotNull(map, "WF_BSSID", wifi?.bssid)
        MapUtils.putIfNotNull(map, "WF_FREQ", wifi?.freq)
        MapUtils.putIfNotNull(map, "WF_SSID", wifi?.ssid)
        MapUtils.putIfNotNull(map, "WF_HIDDEN_SSID", wifi?.hiddenSsid?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "WF_LINK_SPD", wifi?.linkSpeed)
        MapUtils.putIfNotNull(map, "WF_RSSI", wifi?.rssi)
        MapUtils.putIfNotNull(map, "WF_IP", wifi?.ip)
        MapUtils.putIfNotNull(map, "WF_SUPPLICANT_STATE", wifi?.supplicantState)

        MapUtils.putIfNotNull(map, "WF_CAPABILITIES", wifi?.capabilities)
        MapUtils.putIfNotNull(map, "WF_CENTER_FQ_0", wifi?.centerFq0)
        MapUtils.putIfNotNull(map, "WF_CENTER_FQ_1", wifi?.centerFq1)
        MapUtils.putIfNotNull(map, "WF_CHANNEL_WD", wifi?.channelWidth)
        MapUtils.putIfNotNull(map, "WF_FQ", wifi?.fq)
        MapUtils.putIfNotNull(map, "WF_80211MC", wifi?.is80211mc?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "WF_PASSPOINT", wifi?.isPasspoint?.let { if (it) 1 else 0 })

        MapUtils.putIfNotNull(map, "WF_LEVEL", wifi?.level)
        MapUtils.putIfNotNull(map, "WF_OPERATOR_NAME", wifi?.operatorName)
        MapUtils.putIfNotNull(map, "WF_VENUE_NAME", wifi?.venueName)
        MapUtils.putIfNotNull(map, "WF_SCAN_AGE", wifi?.scanAge)
        MapUtils.putIfNotNull(map, "WIFI_ON", wifi?.wifiOn?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "WF_STANDARD", wifi?.standard)
        MapUtils.putIfNotNull(map, "WF_SUBSCRIPTION_ID", wifi?.subscriptionId)
        MapUtils.putIfNotNull(map, "WF_TX_LINK_SPEED_MBPS", wifi?.txLinkSpeedMbps)
        MapUtils.putIfNotNull(map, "WF_RX_LINK_SPEED_MBPS", wifi?.rxLinkSpeedMbps)
        MapUtils.putIfNotNull(map, "WF_PROVISIONER_CARRIER_NAME", wifi?.provisionerCarrierName)
        MapUtils.putIfNotNull(map, "WF_CURRENT_SECURITY_TYPE", wifi?.currentSecurityType)
        MapUtils.putIfNotNull(map, "WF_INFO_STRING", wifi?.infoString)
        MapUtils.putIfNotNull(map, "WF_OBTAINING_IP_ADDRESS_DURATION", wifi?.obtainingIpAddressDuration)
        MapUtils.putIfNotNull(map, "WF_AUTHENTICATION_DURATION", wifi?.authenticationDuration)
        MapUtils.putIfNotNull(map, "LAST_WF_BSSID", wifi?.lastBssid)
        MapUtils.putIfNotNull(map, "LAST_WF_BSSID_TIMESTAMP", wifi?.lastBssidTimestamp)

        // DhcpInfo
        val dhcp = record.dhcpInfo
        // DHCP values are copied in whatever form DhcpInfo holds them; no address formatting is
        // done here.
        MapUtils.putIfNotNull(map, "DHCP_DNS1", dhcp?.dns1)
        MapUtils.putIfNotNull(map, "DHCP_DNS2", dhcp?.dns2)
        MapUtils.putIfNotNull(map, "DHCP_GATEWAY", dhcp?.gateway)
        MapUtils.putIfNotNull(map, "DHCP_IP", dhcp?.ip)
        MapUtils.putIfNotNull(map, "DHCP_LEASE_DUR", dhcp?.leaseDuration)
        MapUtils.putIfNotNull(map, "DHCP_NETMASK", dhcp?.netmask)
        MapUtils.putIfNotNull(map, "DHCP_SERVER_ADDR", dhcp?.serverAddress)

        // NetworkCapabilitiesInfo (Boolean flags as 1/0)
        val capabilities = record.networkCapabilities
            // A local version of the 1/0/null encoding: asInt(true) = 1, asInt(false) = 0,
            // asInt(null) = null. It is visible only inside buildReport.
            fun asInt(flag: Boolean?) = flag?.let { if (it) 1 else 0 }

            MapUtils.putIfNotNull(map, "NC_IS_CAPTIVE_PORTAL", asInt(capabilities?.isCaptivePortal))
            MapUtils.putIfNotNull(map, "NC_IS_CBS_AVAILABLE", asInt(capabilities?.isCbsAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_DUN_AVAILABLE", asInt(capabilities?.isDunAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_EIMS_AVAILABLE", asInt(capabilities?.isEimsAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_FOREGROUND_APPS", asInt(capabilities?.isForegroundApps))
            MapUtils.putIfNotNull(map, "NC_IS_FOTA_AVAILABLE", asInt(capabilities?.isFotaAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_IA_AVAILABLE", asInt(capabilities?.isIaAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_IMS_AVAILABLE", asInt(capabilities?.isImsAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_INTERNET_AVAILABLE", asInt(capabilities?.isInternetAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_MMS_AVAILABLE", asInt(capabilities?.isMmsAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_RCS_AVAILABLE", asInt(capabilities?.isRcsAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_SUPL_AVAILABLE", asInt(capabilities?.isSuplAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_WIFI_P2P_AVAILABLE", asInt(capabilities?.isWifiP2pAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_XCAP_AVAILABLE", asInt(capabilities?.isXcapAvailable))
            MapUtils.putIfNotNull(map, "NC_IS_NOT_CONGESTED", asInt(capabilities?.isNotCongested))
            MapUtils.putIfNotNull(map, "NC_IS_NOT_METERED", asInt(capabilities?.isNotMetered))
            MapUtils.putIfNotNull(map, "NC_IS_NOT_RESTRICTED", asInt(capabilities?.isNotRestricted))
            MapUtils.putIfNotNull(map, "NC_IS_NOT_ROAMING", asInt(capabilities?.isNotRoaming))
            MapUtils.putIfNotNull(map, "NC_IS_NOT_SUSPENDED", asInt(capabilities?.isNotSuspended))
            MapUtils.putIfNotNull(map, "NC_IS_NOT_VPN", asInt(capabilities?.isNotVpn))
            MapUtils.putIfNotNull(map, "NC_IS_TRUSTED", asInt(capabilities?.isTrusted))
            MapUtils.putIfNotNull(map, "NC_IS_VALIDATED", asInt(capabilities?.isValidated))
            MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_BLUETOOTH", asInt(capabilities?.isTransportBluetooth))
            MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_CELLULAR", asInt(capabilities?.isTransportCellular))
            MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_ETHERNET", asInt(capabilities?.isTransportEthernet))
            MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_LOWPAN", asInt(capabilities?.isTransportLowpan))
            MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_VPN", asInt(capabilities?.isTransportVpn))
            MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_WIFI", asInt(capabilities?.isTransportWifi))
            MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_WIFI_AWARE", asInt(capabilities?.isTransportWifiAware))
            // The two bandwidth figures are numbers, not flags, so they bypass asInt.
            MapUtils.putIfNotNull(map, "NC_UPSTREAM_BANDWIDTH_KBPS", capabilities?.upstreamBandwidthKbps)
            MapUtils.putIfNotNull(map, "NC_DOWNSTREAM_BANDWIDTH_KBPS", capabilities?.downstreamBandwidthKbps)
            MapUtils.putIfNotNull(map, "NC_IS_NETWORK_ENTERPRISE", asInt(capabilities?.isNetworkEnterprise))
            MapUtils.putIfNotNull(map, "NC_IS_CONNECTED_TO_HEAD_UNIT", asInt(capabilities?.isConnectedToHeadUnit))
            // NC_CAPABILITIES holds the capabilities value itself, next to the flags split out
            // above.
            MapUtils.putIfNotNull(map, "NC_CAPABILITIES", capabilities?.capabilities)

        // BatteryInfo
        val battery = record.batteryInfo
        // Battery readings are copied unchanged; only the present flag, further down, is converted
        // to 1 or 0.
        MapUtils.putIfNotNull(map, "BT_LEVEL", battery?.level)
        MapUtils.putIfNotNull(map, "BT_SCALE", battery?.scale)
        MapUtils.putIfNotNull(map, "BT_HEALTH", battery?.health)
        MapUtils.putIfNotNull(map, "BT_PLUGGED", battery?.plugged)
        MapUtils.putIfNotNull(map, "BT_STATUS", battery?.status)
        MapUtils.putIfNotNull(map, "BT_TECH", battery?.tech)
        MapUtils.putIfNotNull(map, "BT_TEMP", battery?.temp)
        MapUtils.putIfNotNull(map, "BT_VOLT", battery?.volt)

        MapUtils.putIfNotNull(map, "BT_PRESENT", battery?.present?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "BT_CURRENT_AVERAGE", battery?.currentAverage)
        MapUtils.putIfNotNull(map, "BT_CURRENT_NOW", battery?.currentNow)
        MapUtils.putIfNotNull(map, "BT_CHARGE_COUNTER", battery?.chargeCounter)
        MapUtils.putIfNotNull(map, "BT_ENERGY_COUNTER", battery?.energyCounter)
        MapUtils.putIfNotNull(map, "BT_CHARGING_CYCLE_COUNT", battery?.chargingCycleCount)


        // GsmCellInfo
        val gsm = record.gsmCellInfo
        // GSM identity fields use the GSM_ prefix and its signal readings CS_GSM_, the same split
        // the LTE, WCDMA and CDMA helpers use. GSM is written inline rather than through a helper.
        MapUtils.putIfNotNull(map, "GSM_CID", gsm?.cid)
        MapUtils.putIfNotNull(map, "GSM_LAC", gsm?.lac)
        MapUtils.putIfNotNull(map, "GSM_MCC", gsm?.mcc)
        MapUtils.putIfNotNull(map, "GSM_MNC", gsm?.mnc)
        MapUtils.putIfNotNull(map, "GSM_ARFCN", gsm?.arfcn)
        MapUtils.putIfNotNull(map, "GSM_BSIC", gsm?.bsic)
        MapUtils.putIfNotNull(map, "CS_GSM_ASU", gsm?.asu)
        MapUtils.putIfNotNull(map, "CS_GSM_DBM", gsm?.dbm)
        MapUtils.putIfNotNull(map, "CS_GSM_LEVEL", gsm?.level)

        // LTE / CDMA / WCDMA / SIM (helpers)
        putLteFields(record.lteCellInfo, map)
        putCdmaFields(record.cdmaCellInfo, map)
        putWcdmaFields(record.wcdmaCellInfo, map)
        // The SIM helper is the one that writes ACCESS_POINT_NAME into this map.
        putSimFields(record.simInfo, map)

        // ScreenState
        val scr = record.screenState
        // Both screen flags follow the usual encoding, and a missing screen state gives null for
        // both.
        MapUtils.putIfNotNull(map, "SCREEN_ON", scr?.isOn?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "SCREEN_LOCKED", scr?.isLocked?.let { if (it) 1 else 0 })

        // eSIM
        putEsimFields(record.esimInfo, map)

        // SignalStrength
        putSignalFields(record.signalStrength, map)

        // DisplayNetworkInfo
        putDisplayFields(record.displayNetworkInfo, map)

        // PublicIpInfo
        putPublicIpFields(record.publicIpInfo, map)

        // TrafficStatsInfo
        putTrafficFields(record.trafficStats, map)

        // PhysicalChannelInfo
        putPhysicalChannelFields(record.physicalChannelInfo, map)

        // Timings / audio
        MapUtils.putIfNotNull(map, "ELAPSED_REAL_TIME", record.elapsedRealTime)
        // The audio mode is copied unchanged.
        MapUtils.putIfNotNull(map, "AUDIO_MODE", record.audioMode)

        // ConnectionInfo
        putConnectionFields(record.connectionInfo, map)

        // StorageInfo
        putStorageFields(record.storage(), map)

        // LightSensor
        putLightFields(record.light(), map)

        // isConnected (Boolean -> 1/0)
        MapUtils.putIfNotNull(map, "IS_CONNECTED", record.isConnected()?.let { if (it) 1 else 0 })

        // The caller receives the same HashMap that the helpers filled. Nothing is copied or made
        // read-only.
        return map

    }

    /**
     * Builds the smaller upload map from an UploadRecord. The return type is Map, but the object
     * is the HashMap built here. The cast throws on null or on any other type.
     */
    private fun buildUploadRecord(input: Any?): Map<String, Any?> {
        val record = input as UploadRecord
        val map = HashMap<String, Any?>()
        // These keys use plain assignment, so all of them are present in every upload map, even
        // when a value is null.
        map["COHORT_ID"] = record.cohortId
        map["APP_VRS_CODE"] = record.appVrsCode
        map["DC_VRS_CODE"] = record.dcVrsCode
        map["DB_VRS_CODE"] = record.dbVrsCode
        map["ANDROID_VRS"] = record.androidVrs
        map["ANDROID_SDK"] = record.androidSdk
        map["CLIENT_VRS_CODE"] = record.clientVrsCode
        map["REPORT_CONFIG_REVISION"] = record.reportConfigRevision
        map["REPORT_CONFIG_ID"] = record.reportConfigId
        map["CONFIG_HASH"] = record.configHash
        map["TIME"] = record.time
        // networkRoaming is read without a null check and becomes 1 or 0, so NETWORK_ROAMING is
        // always 1 or 0 in this map.
        map["NETWORK_ROAMING"] = if (record.networkRoaming) 1 else 0
        // As in buildReport, the mapper's results are stored as returned. Here the five keys are
        // always present, because the fields are read straight from the record.
        map["PM_READ_PHONE_STATE"] = permissionMapper.transform(record.pmReadPhoneState)
        map["PM_READ_BASIC_PHONE_STATE"] = permissionMapper.transform(record.pmReadBasicPhoneState)
        map["PM_ACCESS_FINE_LOCATION"] = permissionMapper.transform(record.pmAccessFineLocation)
        map["PM_ACCESS_COARSE_LOCATION"] = permissionMapper.transform(record.pmAccessCoarseLocation)
        map["PM_ACCESS_BACKGROUND_LOCATION"] = permissionMapper.transform(record.pmAccessBackgroundLocation)
        MapUtils.putIfNotNull(map, "EXOPLAYER_VERSION", record.exoplayerVersion)
        // The DASH and HLS availability flags become 1 or 0, or null when unknown. The inferred
        // versions are copied unchanged.
        MapUtils.putIfNotNull(map, "EXOPLAYER_DASH_AVAILABLE", record.exoplayerDashAvailable?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "EXOPLAYER_DASH_INFERRED_VERSION", record.exoplayerDashInferredVersion)
        MapUtils.putIfNotNull(map, "EXOPLAYER_HLS_AVAILABLE", record.exoplayerHlsAvailable?.let { if (it) 1 else 0 })
        MapUtils.putIfNotNull(map, "EXOPLAYER_HLS_INFERRED_VERSION", record.exoplayerHlsInferredVersion)
        MapUtils.putIfNotNull(map, "KOTLIN_VERSION", record.kotlinVersion)
        MapUtils.putIfNotNull(map, "ANDROID_MIN_SDK", record.androidMinSdk)
        MapUtils.putIfNotNull(map, "APP_STANDBY_BUCKET", record.appStandbyBucket)
        MapUtils.putIfNotNull(map, "SDK_DATA_USAGE_INFO", record.sdkDataUsageInfo)

        // Connection details fill the same CONNECTION_ID and CONNECTION_START_TIME keys as
        // putConnectionFields, read from a differently named field.
        val connectionDetails = record.connectionDetails
        MapUtils.putIfNotNull(map, "CONNECTION_ID", connectionDetails?.id)
        MapUtils.putIfNotNull(map, "CONNECTION_START_TIME", connectionDetails?.startTime)

        // In this map ACCESS_POINT_NAME and SIM_CARRIER_ID come from top-level record fields, not
        // from a SimInfo group.
        MapUtils.putIfNotNull(map, "ACCESS_POINT_NAME", record.accessPointName)
        MapUtils.putIfNotNull(map, "SIM_CARRIER_ID", record.simCarrierId)
        return map
    }

    /**
     * Builds the device description as a JSONObject, mixing plain put, the putIfNotNull extension
     * on JSONObject, and a few fixed values.
     */
    private fun buildDeviceInfo(input: Any?): JSONObject{

        // The cast throws on null or on anything other than DeviceInfo.
        val deviceInfo = input as DeviceInfo
        val device = JSONObject()
        // JSONObject.put with a null value removes the key instead of storing JSON null. So if any
        // of these fields is null, its key is missing from the output.
        device.put("MODEL", deviceInfo.model)
        device.put("MANUFACTURER", deviceInfo.manufacturer)
        device.put("TOS_APP_VERSION_CODE", deviceInfo.tosAppVersionCode)
        device.put("PHONE_TYPE", deviceInfo.phoneType)
        device.put("TOS_TIME", deviceInfo.tosTime)



        device.put("CLIENT_CODE", deviceInfo.clientCode)
        device.put("DEVICE_ID_TIME", deviceInfo.deviceIdTime)
        device.put("PACKAGE_NAME", deviceInfo.packageName)
        device.put("ANDROID_TARGET_SDK", deviceInfo.androidTargetSdk)
        // putIfNotNull is called as an extension on JSONObject, separate from the MapUtils helper
        // used for the maps.
        device.putIfNotNull("MANUFACTURER_CODE", deviceInfo.manufacturerCode)
        device.putIfNotNull("TOS_NETWORK_ID", deviceInfo.tosNetworkId)
        device.putIfNotNull("TOS_NETWORK_ID_SIM", deviceInfo.tosNetworkIdSim)
        device.putIfNotNull("TYPE_ALLOCATION_CODE", deviceInfo.typeAllocationCode)

        // Each permission result is cast to Number and narrowed with toInt(). A null result or a
        // non-numeric result throws here, which ends the whole build. A Long or Double result is
        // truncated to an Int.
        device.put("PM_READ_PHONE_STATE", (permissionMapper.transform(deviceInfo.pmReadPhoneState) as Number).toInt())
        device.put("PM_READ_BASIC_PHONE_STATE", (permissionMapper.transform(deviceInfo.pmReadBasicPhoneState) as Number).toInt())
        device.put("PM_ACCESS_FINE_LOCATION", (permissionMapper.transform(deviceInfo.pmAccessFineLocation) as Number).toInt())
        device.put("PM_ACCESS_COARSE_LOCATION", (permissionMapper.transform(deviceInfo.pmAccessCoarseLocation) as Number).toInt())
        device.put("PM_ACCESS_BACKGROUND_LOCATION", (permissionMapper.transform(deviceInfo.pmAccessBackgroundLocation) as Number).toInt())
        // These three flags are read without a null check and always stored as 1 or 0.
        device.put("IS_CORE_ENABLED", if (deviceInfo.isCoreEnabled) 1 else 0)
        device.put("IS_SPEED_CELL_ENABLED", if (deviceInfo.isSpeedCellEnabled) 1 else 0)
        device.put("IS_SPEED_WIFI_ENABLED", if (deviceInfo.isSpeedWifiEnabled) 1 else 0)
        device.put("TOS_GOOGLE_PLAY_SERVICES_VERSION", deviceInfo.tosGooglePlayServicesVersion)
        device.putIfNotNull("TOS_SB_NETWORK_ID", deviceInfo.tosSbNetworkId)
        device.putIfNotNull("TOS_NETWORK_NAME", deviceInfo.tosNetworkName)
        device.putIfNotNull("TOS_NETWORK_NAME_SIM", deviceInfo.tosNetworkNameSim)
        device.putIfNotNull("TOS_LATITUDE", deviceInfo.tosLatitude)
        device.putIfNotNull("TOS_LONGITUDE", deviceInfo.tosLongitude)
        // The elvis operator makes the value non-null. A missing phone count becomes -1, and a
        // count of 2 stays 2.
        device.putIfNotNull("PHONE_COUNT", deviceInfo.phoneCount ?: -1)

        // SDK_GENERATION is a fixed value and does not depend on the input.
        device.put("SDK_GENERATION", 5)
        device.putIfNotNull("SOC_MANUFACTURER", deviceInfo.socManufacturer)
        device.putIfNotNull("SOC_MODEL", deviceInfo.socModel)
        device.putIfNotNull("SKU", deviceInfo.sku)
        device.putIfNotNull("ODM_SKU", deviceInfo.odmSku)
        device.putIfNotNull("TAGS", deviceInfo.tags)
        device.putIfNotNull("DEVICE_RAM_TOTAL_BYTES", deviceInfo.deviceRamTotalBytes)
        device.putIfNotNull("DEVICE_STORAGE_TOTAL_BYTES", deviceInfo.deviceStorageTotalBytes)
        device.putIfNotNull("DEVICE_LANGUAGE", deviceInfo.deviceLanguage)
        device.putIfNotNull("DEVICE_COUNTRY_CODE", deviceInfo.deviceCountryCode)
        device.putIfNotNull("DEVICE_USER_AGENT", deviceInfo.deviceUserAgent)
        device.putIfNotNull("SCREEN_WIDTH_LANDSCAPE", deviceInfo.screenWidthLandscape)
        device.putIfNotNull("SCREEN_HEIGHT_LANDSCAPE", deviceInfo.screenHeightLandscape)
        device.putIfNotNull("HARDWARE", deviceInfo.hardware)
        // SDK_PROCESS and SDK_PID are also fixed values, written the same way for every
        // DeviceInfo.
        device.put("SDK_PROCESS", 0)
        device.put("SDK_PID", 16)

        // Returns the JSONObject itself. Its keys are whatever the puts above left in place after
        // null removals.
        return device
    }
}
