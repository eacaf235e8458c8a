package app.location.request;

import android.os.Binder;
import android.os.Parcel;

import app.tasks.TaskSource;

/** Binder the service calls back when it has handled a request; the task then gets value. */
public final class BooleanResultCallback extends Binder {
    public final Boolean value;
    public final TaskSource task;

    public BooleanResultCallback(Boolean value, TaskSource task) {
        this.value = value;
        this.task = task;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        task.setResult(value);
        return true;
    }
}
