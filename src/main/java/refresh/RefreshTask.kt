package refresh

/** A refresh in progress; finish reports whether it refreshed (TargetRunnable code 23 ends it unrefreshed). */
class RefreshTask(private val onFinished: (Boolean) -> Unit) {
    fun finish(refreshed: Boolean) = onFinished(refreshed)
}
