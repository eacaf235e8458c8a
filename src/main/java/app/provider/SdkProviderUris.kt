package app.provider

import android.app.Application
import android.net.Uri

/** The content URIs of the SDK's data provider in this application. */
class SdkProviderUris(application: Application) {
    val authority = application.packageName + ".sdkprovider"
    val baseUri: Uri = Uri.parse("content://$authority")
}
