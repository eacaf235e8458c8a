package androidx.activity

/** A holder of one pending task, run once by TargetRunnable code 1. */
class PendingTaskHolder {
    @JvmField
    var task: Runnable? = null
}
