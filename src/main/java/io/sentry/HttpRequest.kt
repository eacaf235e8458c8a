package io.sentry

import androidx.activity.result.RequestBody
import app.hub.ComponentHub
import headers.HeaderListBuilder
import okhttp3.HeaderList
import okhttp3.RequestUrl

/** An HTTP request built by ComponentHub: tags, url, method, headers and body. */
class HttpRequest(builder: ComponentHub) {
    @Suppress("UNCHECKED_CAST")
    val tags: Map<Any, Any> = builder.auxiliary as Map<Any, Any>
    val url: RequestUrl = builder.primary as RequestUrl
    val method: String = builder.secondary as String
    val headers: HeaderList = (builder.tertiary as HeaderListBuilder).build()
    val body: RequestBody? = builder.quaternary as RequestBody?
}
