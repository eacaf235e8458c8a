package measurement

/** Names of the measurement service's feature flags. */
object MeasurementFlags {
    /** The platform's trigger registration (TRIGGERS_AVAILABLE broadcast) is acted on. */
    const val TRIGGERS_ENABLED = "measurement.triggers.enabled"
}
