package connector

import android.os.Bundle
import android.util.Log

/** Hands analytics events to the analytics service (not served here: they are logged). */
open class EventConnectorImpl {
    open fun logEvent(origin: String, name: String, params: Bundle) {
        Log.i("EventConnector", "$origin/$name $params")
    }
}
