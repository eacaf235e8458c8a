package com.google.android.gms.internal.measurement

/** Log levels of the measurement service. */
enum class tb_2 { DEBUG, ERROR, WARN, VERBOSE, INFO }
