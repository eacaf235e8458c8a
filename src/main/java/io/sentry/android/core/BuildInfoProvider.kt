package io.sentry.android.core

/** Build-info provider handed to the connection-status provider (ConnectivityMonitor mode 3). */
class BuildInfoProvider
