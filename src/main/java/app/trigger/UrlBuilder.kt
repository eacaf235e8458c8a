/*
 * Checks a URL string, optionally resolving it against a base, and keeps the result until build
 * wraps it as a RequestUrl.
 */
package app.trigger

import okhttp3.RequestUrl
import java.net.URI

/** Parses an http or https URL (optionally against a base) and builds it. */
class UrlBuilder {
    private var uri: URI? = null

    fun parse(base: RequestUrl?, input: String): UrlBuilder {
        val parsed = if (base != null) URI(base.url).resolve(input.trim()) else URI(input.trim())
        val scheme = parsed.scheme?.lowercase()
        require(scheme == "http" || scheme == "https") { "Expected URL scheme 'http' or 'https' but was '$scheme'" }
        requireNotNull(parsed.host) { "Invalid URL host: \"$input\"" }
        uri = parsed
        return this
    }

    /**
     * Calling build before a successful parse throws IllegalStateException.
     */
    fun build(): RequestUrl = RequestUrl(uri?.toString() ?: throw IllegalStateException("scheme == null"))
}
