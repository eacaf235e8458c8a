package app.core

import app.config.ApiSecret

/** The secrets string to keep (re-encrypted when it was rewritten) and the secret it holds. */
data class ApiSecretResult(
    val encryptedSecrets: String?,
    val apiSecret: ApiSecret?
)
