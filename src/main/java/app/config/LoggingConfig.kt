package app.config

/** The log-export settings under the name ConfigHelper.defaultConfig uses. */
typealias LoggingConfig = UploadConfig
