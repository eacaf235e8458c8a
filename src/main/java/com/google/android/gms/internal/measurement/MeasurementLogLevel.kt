package com.google.android.gms.internal.measurement

/** Log levels of the measurement service. */
enum class MeasurementLogLevel { DEBUG, ERROR, WARN, VERBOSE, INFO }
