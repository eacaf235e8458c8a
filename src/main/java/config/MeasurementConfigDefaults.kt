package config

import app.core2.MeasurementSettings
import app.core2.NrStateConfig
import app.core2.ReportSettings

/** The measurement settings in force before a config sets them. */
object MeasurementConfigDefaults {
    @JvmStatic
    fun defaultConfig(): MeasurementSettings = MeasurementSettings(ReportSettings(""), NrStateConfig(emptyList()))
}
