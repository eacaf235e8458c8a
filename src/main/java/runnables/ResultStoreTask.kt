package runnables

import locator.ResultStore

/** A result-store step run on its executor; kind 6 drops the results of tasks no longer scheduled. */
class ResultStoreTask(val store: ResultStore, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            6 -> store.dropUnscheduled()
        }
    }
}
