package app.measure

/** Merged measurement helper (time source, traffic tagging, config parsing). */
class MeasurementHelper
