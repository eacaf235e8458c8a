package util

/** The preference writer (putString), under the name SdkConfigManager imports. */
typealias CoroutineLauncher = storage.PreferenceUtils
