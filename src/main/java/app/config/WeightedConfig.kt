package app.config

/** A config entry drawn with its probability weight: the video test's entries. */
typealias WeightedConfig = VideoConfigItem
