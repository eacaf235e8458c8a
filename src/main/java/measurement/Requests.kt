package measurement

/** Request types of MeasurementClient: the measurement API's deletion and web-registration requests. */
typealias DeletionParams = n1.DeletionRequest
typealias TaskResultRequest = n1.WebSourceRegistrationRequest
typealias TaskErrorRequest = n1.WebTriggerRegistrationRequest
