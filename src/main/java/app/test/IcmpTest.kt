package app.test

import app.config.IcmpTestConfig
import app.measure.MeasurementHelper

/** One ICMP test: its config, its clock and the job told of its result. */
class IcmpTest(val config: IcmpTestConfig, val dateTimeRepository: MeasurementHelper) {
    var listener: Any? = null
}
