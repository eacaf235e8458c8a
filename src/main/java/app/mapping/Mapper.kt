package app.mapping

/** Maps one config value to its runtime form (JobDependencies.buildTask: a task's schedule). */
interface Mapper {
    fun map(value: Any?): Any?
}
