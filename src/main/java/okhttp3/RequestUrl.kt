package okhttp3

/** An http or https URL. */
data class RequestUrl(val url: String) {
    override fun toString() = url
}
