package handlers

import android.os.Handler

/** Wraps the main-thread async handler that HandlerCompat makes. */
class HandlerWrapper(val handler: Handler)
