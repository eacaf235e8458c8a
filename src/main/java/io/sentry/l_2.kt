package io.sentry

import androidx.activity.result.j_2
import app.hub.ComponentHub
import headers.HeaderListBuilder
import okhttp3.u_2
import okhttp3.v_2

/** An HTTP request built by ComponentHub: tags, url, method, headers and body. */
class l_2(builder: ComponentHub) {
    @Suppress("UNCHECKED_CAST")
    val b: Map<Any, Any> = builder.auxiliary as Map<Any, Any>
    val c: v_2 = builder.primary as v_2
    val d: String = builder.secondary as String
    val e: u_2 = (builder.tertiary as HeaderListBuilder).build()
    val f: j_2? = builder.quaternary as j_2?
}
