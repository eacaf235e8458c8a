package factory

import app.telephony.TelephonyInfo

/** Makes the telephony view of the current (default data) subscription. */
fun interface TelephonyFactory {
    fun create(): TelephonyInfo
}
