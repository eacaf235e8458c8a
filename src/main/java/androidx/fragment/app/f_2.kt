package androidx.fragment.app

import io.sentry.f1_2
import io.sentry.z0_2

/** Value readers picked by [kind]; 22 reads a JSON number of [reader] as an Int, else a Double, else a Long. */
class f_2(val kind: Int, val owner: Any?, val reader: Any?) : z0_2 {
    override fun g(): Any? {
        val json = reader as f1_2
        try {
            return json.nextInt()
        } catch (e: Exception) {
        }
        try {
            return json.nextDouble()
        } catch (e: Exception) {
        }
        return json.nextLong()
    }
}
