package events

/** Told when the app goes to the foreground or the background (SetAppVisibilityCommand). */
interface AppVisibilityListener {
    fun onAppVisibilityChanged()
}
