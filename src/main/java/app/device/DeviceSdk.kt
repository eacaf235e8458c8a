package app.device

import android.os.Build

/** The device's platform facts, and whether it is a partner's branded device ([brandedBrands]). */
open class DeviceSdk(private val brandedBrands: Set<String> = emptySet(), val sdkInt: Int = Build.VERSION.SDK_INT) {
    val operatingSystem: String get() = "Android " + Build.VERSION.RELEASE

    fun isBranded(): Boolean = brandedBrands.any { it.equals(Build.BRAND, ignoreCase = true) }

    fun platformVersion(): Int = sdkInt

    fun isSupported(): Boolean = sdkInt >= Build.VERSION_CODES.LOLLIPOP

    fun isJobCancellationSupported(): Boolean = sdkInt >= Build.VERSION_CODES.N

    /** getActiveNetwork and NetworkCapabilities can be used (API 23+). */
    fun isNetworkApiAvailable(): Boolean = sdkInt >= Build.VERSION_CODES.M
}
