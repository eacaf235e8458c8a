package app.device

import android.os.Build

/** The device's platform facts, and whether it is a partner's branded device ([brandedBrands]). */
open class DeviceSdk(private val brandedBrands: Set<String> = emptySet(), val sdkInt: Int = Build.VERSION.SDK_INT) {
    /** The running device's facts, with no branded brands; [kind] 0 is the only kind. */
    constructor(kind: Int) : this()

    val operatingSystem: String get() = "Android " + Build.VERSION.RELEASE

    fun isBranded(): Boolean = brandedBrands.any { it.equals(Build.BRAND, ignoreCase = true) }

    fun platformVersion(): Int = sdkInt

    fun isSupported(): Boolean = sdkInt >= Build.VERSION_CODES.LOLLIPOP

    fun isJobCancellationSupported(): Boolean = sdkInt >= Build.VERSION_CODES.N

    /** getActiveNetwork and NetworkCapabilities can be used (API 23+). */
    fun isNetworkApiAvailable(): Boolean = sdkInt >= Build.VERSION_CODES.M

    /** SubscriptionManager's default data/SMS/voice subscription ids (API 24+). */
    fun hasDefaultSubscriptionIds(): Boolean = sdkInt >= Build.VERSION_CODES.N

    /** SubscriptionInfo.isEmbedded (API 28+). */
    fun supportsEmbeddedSim(): Boolean = sdkInt >= Build.VERSION_CODES.P

    /** SubscriptionInfo.getCardId (API 29+). */
    fun supportsCardId(): Boolean = sdkInt >= Build.VERSION_CODES.Q

    /** SubscriptionManager.getActiveDataSubscriptionId (API 30+). */
    fun supportsActiveDataSubscription(): Boolean = sdkInt >= Build.VERSION_CODES.R
}
