package results

import locator.ResultStore

/** Clears the store's results ([clearAll]) or only those of tasks no longer scheduled. */
class ResultTaskCommand(val clearAll: Boolean, val store: ResultStore) : Runnable {
    override fun run() {
        if (clearAll) store.clear() else store.dropUnscheduled()
    }
}
