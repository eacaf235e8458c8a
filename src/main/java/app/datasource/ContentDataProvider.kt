package app.datasource

import android.content.ContentResolver
import app.device.DeviceSdk
import app.provider.SdkProviderUris
import app.source.DataProvider

/** The SDK's data read through its content provider (from another process). */
class ContentDataProvider(
    val contentResolver: ContentResolver,
    val uris: SdkProviderUris?,
    val deviceSdk: DeviceSdk,
    val contentParser: Any?
) : DataProvider
