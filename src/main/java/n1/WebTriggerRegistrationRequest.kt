package n1

/** Measurement API web-trigger registration request. */
class WebTriggerRegistrationRequest
