/*
 * Feeds the network-generation triggers: mmWave from the display info, and one trigger type per
 * NetworkGenerationState, all in the connection-changed category.
 */
package app.trigger

import app.telephony.TelephonyInfo

class NetworkGenerationDataSource(val telephonyInfo: TelephonyInfo) : TriggerDataSource() {
    fun isMmWaveEnabled(): Boolean = telephonyInfo.isMmWave()

    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.CONNECTION_CHANGED_TRIGGER

    override fun getTriggerTypes(): List<TriggerType> = NetworkGenerationState.values().map { it.triggerType }
}
