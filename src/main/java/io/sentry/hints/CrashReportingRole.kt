package io.sentry.hints

/** A role ConfigHelper plays for crash reporting; it declares nothing. */
interface CrashReportingRole
