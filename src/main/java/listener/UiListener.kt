package listener

/** Hears taps on the screen's helper figure ("monster"). */
interface UiListener {
    fun onMonsterClick()
}
