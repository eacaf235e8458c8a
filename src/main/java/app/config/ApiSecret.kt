package app.config

/** The decrypted API credentials and endpoints; tutelaApiKey may be empty. */
data class ApiSecret(
    val hmac: String,
    val id: String,
    val secret: String,
    val code: String,
    val sentryUrl: String,
    val tutelaApiKey: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
