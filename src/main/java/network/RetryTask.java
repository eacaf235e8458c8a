package network;

import app.background.tasks.TaskRunnable;
import java.util.TimerTask;
import upload.Uploader;

/** Kind 1: runs a cancelled upload (TaskRunnable job 18) again while its test has time left. */
public class RetryTask extends TimerTask {
    private final TaskRunnable task;
    private final int kind;

    public RetryTask(TaskRunnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1 && ((Uploader) task.third).hasTimeLeft()) {
            task.run();
        }
    }
}
