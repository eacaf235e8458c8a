package app.mapping

/** Maps one config value to its runtime form (e1_2.b: a task's schedule). */
interface Mapper {
    fun map(value: Any?): Any?
}
