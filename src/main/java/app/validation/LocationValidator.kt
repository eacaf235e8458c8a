package app.validation

/** What location checks need: primary is the clock (MeasurementHelper), secondary the ConfigRepository. */
class LocationValidator(val primary: Any, val secondary: Any)
