package installations

/** An installation's auth token and its registration state. */
data class AuthTokenResult(
    val id: String?,
    val registrationStatus: RegistrationStatus?,
    val authToken: String?,
    val refreshToken: String?,
    val expiresInSecs: Long?,
    val tokenCreationEpochInSecs: Long?,
    val errorMessage: String?
)
