package jobcontext

/** Keys of a job's context map. */
enum class ContextKey {
    JOB_RESULT,
}
