package events

import android.os.Bundle

/** Relays an analytics event. */
interface CallbackListener {
    fun logAnalyticsEvent(bundle: Bundle)
}
