package okhttp3

import headers.HeaderListBuilder

/** Request headers as name/value pairs. */
class HeaderList(val namesAndValues: List<String>) {
    fun newBuilder(): HeaderListBuilder = HeaderListBuilder(namesAndValues)
}
