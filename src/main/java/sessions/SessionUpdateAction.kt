package sessions

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The session details the session service sent last; null before the first update. */
@Volatile
var lastSessionUpdate: String? = null
    private set

/** The coroutine body that takes a session update from the session service. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun SessionUpdateAction(update: String, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit = {
    lastSessionUpdate = update
}
