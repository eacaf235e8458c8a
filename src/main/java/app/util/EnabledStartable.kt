package app.util

/** Something that can be started and says whether it is enabled. */
interface EnabledStartable {
    fun onStart()

    fun isEnabled(): Boolean
}
