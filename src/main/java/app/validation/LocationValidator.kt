package app.validation

/** What location checks need: the clock (MeasurementHelper) and the ConfigRepository. */
class LocationValidator(val clock: Any, val configRepository: Any)
