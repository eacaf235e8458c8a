package app.tasks;

/** Completes its future; only the first result counts. */
public final class TaskSource {
    public final TaskFuture future = new TaskFuture();

    public void setResult(Object result) {
        future.complete(result);
    }
}
