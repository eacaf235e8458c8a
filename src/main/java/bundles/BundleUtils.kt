package bundles

import android.os.Bundle

object BundleUtils {
    /** Puts [value] under [key] as a Serializable, as TaskService reads "BINDER_TYPE". */
    @JvmStatic
    fun putEnum(bundle: Bundle, key: String, value: Enum<*>) {
        bundle.putSerializable(key, value)
    }
}
