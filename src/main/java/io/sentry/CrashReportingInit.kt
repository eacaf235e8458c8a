package io.sentry

import android.app.Application

/** Start-up initialiser of crash reporting: Sentry without a DSN, so nothing leaves the device. */
object CrashReportingInit {
    @JvmStatic
    fun init(application: Application) {
        Sentry.init { options -> options.dsn = "" }
    }
}
