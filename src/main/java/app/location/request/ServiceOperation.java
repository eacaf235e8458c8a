/*
 * Single-method callback run against a LocationClient with a callback key, a flag and a task.
 */
package app.location.request;

import app.common.callback.CallbackKey;
import app.tasks.TaskSource;

public interface ServiceOperation {
    void onOperation(LocationClient locationClient, CallbackKey key, boolean z, TaskSource task);
}
