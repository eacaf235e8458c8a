package tasks

/** Told when a task succeeds. */
interface TaskCallback {
    fun onSuccess(result: Any?)
}

/** Told when a task fails. */
interface FailureCallback {
    fun onFailure(e: Exception)
}

/** Told when a task is cancelled. */
interface CancelCallback {
    fun onCanceled()
}
