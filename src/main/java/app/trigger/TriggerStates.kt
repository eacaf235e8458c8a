/*
 * Pairs each observed device state with the TriggerType it raises, so a state that a data source
 * sees maps straight to its trigger. Each enum has one constant per state and carries the matching
 * TriggerType in triggerType. The standby bucket enum also carries the platform's raw bucket
 * number.
 */
package app.trigger

import android.app.usage.UsageStatsManager

/**
 * Each generation has a connected and a disconnected constant; the 5G extras after them are not
 * all paired.
 */
enum class NetworkGenerationState(val triggerType: TriggerType) {
    TWO_G_CONNECTED(TriggerType.TWO_G_CONNECTED), TWO_G_DISCONNECTED(TriggerType.TWO_G_DISCONNECTED),
    THREE_G_CONNECTED(TriggerType.THREE_G_CONNECTED), THREE_G_DISCONNECTED(TriggerType.THREE_G_DISCONNECTED),
    FOUR_G_CONNECTED(TriggerType.FOUR_G_CONNECTED), FOUR_G_DISCONNECTED(TriggerType.FOUR_G_DISCONNECTED),
    FIVE_G_CONNECTED(TriggerType.FIVE_G_CONNECTED), FIVE_G_DISCONNECTED(TriggerType.FIVE_G_DISCONNECTED),
    /**
     * FIVE_G_AVAILABLE has no opposite constant, unlike the mmWave and standalone states.
     */
    FIVE_G_AVAILABLE(TriggerType.FIVE_G_AVAILABLE),
    FIVE_G_MMWAVE_ENABLED(TriggerType.FIVE_G_MMWAVE_ENABLED), FIVE_G_MMWAVE_DISABLED(TriggerType.FIVE_G_MMWAVE_DISABLED),
    FIVE_G_STANDALONE_CONNECTED(TriggerType.FIVE_G_STANDALONE_CONNECTED),
    FIVE_G_STANDALONE_DISCONNECTED(TriggerType.FIVE_G_STANDALONE_DISCONNECTED)
}

enum class PowerConnectionState(val triggerType: TriggerType) {
    CONNECTED(TriggerType.POWER_CONNECTED), DISCONNECTED(TriggerType.POWER_DISCONNECTED)
}

enum class ScreenState(val triggerType: TriggerType) {
    SCREEN_ON(TriggerType.SCREEN_ON), SCREEN_OFF(TriggerType.SCREEN_OFF)
}

/**
 * The three call kinds (any, VoIP and telephony) each have an on-call and a not-on-call constant.
 */
enum class AudioState(val triggerType: TriggerType) {
    AUDIO_ON_CALL(TriggerType.AUDIO_ON_CALL), AUDIO_NOT_ON_CALL(TriggerType.AUDIO_NOT_ON_CALL),
    AUDIO_ON_VOIP_CALL(TriggerType.AUDIO_ON_VOIP_CALL), AUDIO_NOT_ON_VOIP_CALL(TriggerType.AUDIO_NOT_ON_VOIP_CALL),
    AUDIO_ON_TELEPHONY_CALL(TriggerType.AUDIO_ON_TELEPHONY_CALL),
    AUDIO_NOT_ON_TELEPHONY_CALL(TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL)
}

/** A target standby bucket: the app passes while its bucket is this one or a more active one. */
enum class AppStandbyBucketTriggerType(val triggerType: TriggerType, val rawBucketValue: Int) {
    /**
     * rawBucketValue is the UsageStatsManager constant, so a bucket read from the platform can be
     * compared with it directly. In the platform numbering a more active bucket has a smaller
     * value, so ACTIVE is lowest and RESTRICTED highest.
     */
    ACTIVE(TriggerType.APP_BUCKET_ACTIVE, UsageStatsManager.STANDBY_BUCKET_ACTIVE),
    WORKING_SET(TriggerType.APP_BUCKET_WORKING_SET, UsageStatsManager.STANDBY_BUCKET_WORKING_SET),
    FREQUENT(TriggerType.APP_BUCKET_FREQUENT, UsageStatsManager.STANDBY_BUCKET_FREQUENT),
    RARE(TriggerType.APP_BUCKET_RARE, UsageStatsManager.STANDBY_BUCKET_RARE),
    RESTRICTED(TriggerType.APP_BUCKET_RESTRICTED, UsageStatsManager.STANDBY_BUCKET_RESTRICTED)
}

/** Companion holders of the Java enums ConnectionState and NetworkState. */
class ConnectionStateCompanion
/**
 * Declares no members.
 */
class NetworkStateCompanion
