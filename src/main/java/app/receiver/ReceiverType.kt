package app.receiver

/** The broadcast receivers ReceiverRegistry keeps, one per type. */
enum class ReceiverType { CONNECTIVITY, LOCATION_SETTINGS, DEVICE_STATE }
