/*
 * Holds the application context and the session state that concrete use cases fill in when they
 * start.
 */
package speedtest.service

import android.app.Application
import android.content.Context
import engine.TestEngine

abstract class BaseUseCase(context: Application) {

    val appContext: Context = context

    var session: Any? = null

    var started = false

    var pendingSession: TestEngine? = null
}
