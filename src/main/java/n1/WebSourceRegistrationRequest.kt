package n1

/** Measurement API web-source registration request. */
class WebSourceRegistrationRequest
