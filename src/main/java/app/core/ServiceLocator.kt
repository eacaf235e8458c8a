/*
 * Holds the application and a single DeviceSdk made at construction for the overflow menu's
 * data-provider role. The content parser and local data source getters always return null.
 */
package app.core

import android.app.Application
import app.device.DeviceSdk
import app.provider.SdkProviderUris

/** The parts OverflowMenuController's data-provider role reads. */
class ServiceLocator(private val application: Application) {
    var _sdkProviderUris: SdkProviderUris? = null
    private val deviceSdk = DeviceSdk()

    fun getApplication(): Application = application

    fun getDeviceSdk(): DeviceSdk = deviceSdk

    fun getContentParser(): Any? = null

    fun getLocalDataSource(): Any? = null
}
