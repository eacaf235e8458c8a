package com.raltatia.sdk.common.measurements.base

/** The NR state enum under its obfuscated name (AppBroadcastReceiver kind 5). */
typealias i_2 = NrState
