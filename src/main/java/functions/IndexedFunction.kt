package functions

import io.sentry.z0_2

/** Functions picked by [kind]; 16 is the JSON null value. */
class IndexedFunction(val kind: Int) : z0_2 {
    override fun g(): Any? = null
}
