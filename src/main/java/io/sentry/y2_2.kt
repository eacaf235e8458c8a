package io.sentry

import android.view.View
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Holder of the container options and extensions (kinds 10 and 11), and of a context in other
 * roles; kind 12 (f) is the binding of the coverage map's location-disabled card: c the card, q
 * its message.
 */
class y2_2(val owner: Any?, val kind: Int) {
    val c: Any? get() = owner
    val q: Any? get() = (owner as View).findViewById(R.id.messageLocationDisabled)

    companion object {
        @JvmStatic
        fun f(view: View): y2_2 = y2_2(view, 12)
    }
}
