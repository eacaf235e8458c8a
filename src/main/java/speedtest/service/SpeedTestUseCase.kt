package speedtest.service

import android.app.Application
import app.tasks.JobManager
import callbacks.UseCaseCallback
import binding.BinderType
import app.measure.MeasurementHelper
import engine.TestEngine

class SpeedTestUseCase(context: Application) : BaseUseCase(context) {
    var jobManager: JobManager? = null
    /**
     * Held strongly here, while the listener holds this use case only weakly.
     */
    var listener: SpeedTestJobListener? = null
    val callback = UseCaseCallback(this, 2)
    val resultType: BinderType = BinderType.JOB_RESULT

    /**
     * Runs one speed test (latency, download, upload) on a background thread against the speed-test
     * server (setting "speed.server.url"), with [engine] as the session its listener reports to.
     */
    fun start(engine: TestEngine) {
        session = engine
        started = true
        val jobListener = SpeedTestJobListener(this)
        listener = jobListener
        val manager = JobManager(appContext, MeasurementHelper(), System.getProperty("speed.server.url", "http://127.0.0.1:8094"))
        jobManager = manager
        Thread({
            manager.runSpeedTest("speed-test", jobListener)
            started = false
        }, "SpeedTest").start()
    }
}
