package androidx.fragment.app

import android.util.Base64

/**
 * The app's Base64 codec. The same class is the default DataStore corruption handler, hence
 * w0.a_2. Only the members called so far are here.
 */
class c1_2 : w0.a_2 {

    /** Decodes Base64 text. */
    fun u0(encoded: String): ByteArray = Companion.u0(encoded)

    /** Encodes bytes as Base64 text on one line. */
    fun v0(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    companion object {
        /** Decodes Base64 text; throws IllegalArgumentException when it is not Base64. */
        fun u0(encoded: String): ByteArray = Base64.decode(encoded, Base64.DEFAULT)
    }
}
