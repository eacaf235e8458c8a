package chooser

/** The app chooser screen as its toolbar and tasks see it. */
interface AppChooserView {
    /** Up in the toolbar; true when the screen handled it. */
    fun handleUpNavigation(): Boolean

    /** The app grid is filled and laid out. */
    fun onLayoutReady()
}
