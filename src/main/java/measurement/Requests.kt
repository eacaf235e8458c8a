package measurement

/** Request types of MeasurementClient: the measurement API's deletion and web-registration requests. */
typealias DeletionParams = n1.a_2
typealias TaskResultRequest = n1.c_2
typealias TaskErrorRequest = n1.d_2
