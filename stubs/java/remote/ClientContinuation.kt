// Stand-in for the remote-config client's activation step (Firebase is not served).
package remote

import taskutil.Continuation
import taskutil.ResultTask

/** Activates the fetched values, so that getLong and the value reader see them. */
class ClientContinuation(val client: RemoteConfigClient) : Continuation {
    override fun then(task: ResultTask): ResultTask = client.activate()
}
