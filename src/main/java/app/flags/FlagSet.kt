package app.flags

import android.util.SparseBooleanArray

/** A fixed set of int flags. */
class FlagSet(val flags: SparseBooleanArray) {
    fun contains(flag: Int): Boolean = flags.get(flag)
}
