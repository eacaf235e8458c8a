package okhttp3

import headers.HeaderListBuilder

/** Request headers as name/value pairs. */
class u_2(val namesAndValues: List<String>) {
    fun e(): HeaderListBuilder = HeaderListBuilder(namesAndValues)
}
