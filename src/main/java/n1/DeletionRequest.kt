package n1

/** Measurement API deletion request. */
class DeletionRequest
