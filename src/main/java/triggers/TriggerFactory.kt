package triggers

interface TriggerFactory {
    fun create(names: List<String>): List<Any>

    /** The triggers of a task's config entries (e1_2.b). */
    fun createTriggers(items: List<Any>): List<Any> = create(items.map { it.toString() })
}
