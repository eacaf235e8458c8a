package crash

/** The one crash reporter, under the name SdkConfigManager imports. */
typealias CrashReporter = app.crash.CrashReporter
