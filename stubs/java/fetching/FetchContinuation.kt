// Stand-in for the remote-config client's fetch step (Firebase is not served).
package fetching

import storage.FetchHandler
import taskutil.Continuation
import taskutil.ResultTask

class FetchContinuation(val handler: FetchHandler, val minimumFetchInterval: Long, val headers: Map<String, String>) : Continuation {
    override fun then(task: ResultTask): ResultTask = handler.fetch(minimumFetchInterval, headers)
}
