package functions

import io.sentry.NextJsonValue

/** Functions picked by [kind]; 16 is the JSON null value. */
class IndexedFunction(val kind: Int) : NextJsonValue {
    override fun nextValue(): Any? = null
}
