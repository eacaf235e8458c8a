package triggers

interface TriggerFactory {
    fun create(names: List<String>): List<Any>
}
