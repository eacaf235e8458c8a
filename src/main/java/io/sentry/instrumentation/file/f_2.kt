package io.sentry.instrumentation.file

/** A file input stream as Sentry's SentryFileInputStream.Factory gives it. */
typealias f_2 = java.io.FileInputStream
