/*
 * Holds a PlatformUtils, an ApiKeyDecryptor, a UTF-8 charset and an optional CrashReporter
 * callback.
 */
package crypto

import androidx.fragment.app.PlatformUtils
import java.nio.charset.Charset
import app.crash.CrashReporter

class CryptoStore(val encoder: PlatformUtils, val cryptor: ApiKeyDecryptor) {

    val charset: Charset = Charset.forName("UTF-8")
    var callback: CrashReporter? = null

}
