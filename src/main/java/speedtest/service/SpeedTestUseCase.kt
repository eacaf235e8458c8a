package speedtest.service

import android.app.Application
import app.tasks.JobManager
import callbacks.UseCaseCallback
import binder.BinderType

class SpeedTestUseCase(context: Application) : BaseUseCase(context) {
    var jobManager: JobManager? = null
    /**
     * Held strongly here, while the listener holds this use case only weakly.
     */
    var listener: SpeedTestJobListener? = null
    val callback = UseCaseCallback(this, 2)
    val resultType: BinderType = BinderType.JOB_RESULT
}
