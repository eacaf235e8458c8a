/*
 * Exception for config client failures, carrying a message and its cause.
 */
package configerrors

class ConfigClientException(message: String, cause: Throwable) : Exception(message, cause)
