package installations

/** Registration state of an installation's auth token. */
enum class RegistrationStatus
