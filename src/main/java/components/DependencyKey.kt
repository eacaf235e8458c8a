package components

/** Identifies a dependency by its class. */
data class DependencyKey(val type: Class<*>?) {
    companion object {
        @JvmStatic
        fun of(type: Class<*>?): DependencyKey = DependencyKey(type)
    }
}
