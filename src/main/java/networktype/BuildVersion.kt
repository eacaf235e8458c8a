package networktype

import android.os.Build

/** The platform release the network-type checks branch on. */
object BuildVersion {
    val sdkInt: Int get() = Build.VERSION.SDK_INT
}
