package okhttp3

/** An http or https URL. */
data class v_2(val url: String) {
    override fun toString() = url
}
