package dispatch

/** Holds the current custom-key value. */
class EventDispatcher {
    var value: String? = null

    /** Stores [newValue]; true when it differs from the value held. */
    @Synchronized
    fun update(newValue: String?): Boolean {
        if (newValue == value) return false
        value = newValue
        return true
    }
}
