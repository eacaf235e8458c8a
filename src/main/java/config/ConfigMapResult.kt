package config

import app.core2.ActiveConfig

/** The outcome of reading an SDK config JSON. */
sealed class ConfigMapResult

data class ConfigMapSuccess(val config: ActiveConfig) : ConfigMapResult()

data class ConfigMapError(val cause: Exception) : ConfigMapResult()
