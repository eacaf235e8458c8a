package app.config

/** Type of TaskItemConfig.measurementConfig; its members come with the code that reads them. */
class MeasurementConfig
