// PLACEHOLDER (branch cm): drop at merge, the real app.measure.MeasurementHelper is written elsewhere.
package app.measure

class MeasurementHelper
