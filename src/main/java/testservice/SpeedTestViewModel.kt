package testservice

import android.app.Application
import android.content.Context
import android.os.IBinder
import android.os.RemoteException
import binding.BinderType
import binding.ConnectCallback
import binding.DisconnectCallback
import binding.TaskServiceBinder
import engine.StageListener
import engine.TestEngine
import speedtest.service.SpeedTestUseCase
import state.TestStage

/** The speed-test screen's client of the SDK: the task-service binding and the running test. */
class SpeedTestViewModel(context: Context) {
    /** Told of each stage of the running test (SpeedTestFragment's DialogOkListener). */
    var resultListener: StageListener? = null
    val useCase = SpeedTestUseCase(context.applicationContext as Application)
    val taskClient = TaskClient(TaskServiceBinder(context.applicationContext, BinderType.JOB_RESULT))
    /** Keeps whether the task service is bound. */
    val sdkListener: (Boolean) -> Unit = { bound -> serviceBound = bound }
    var serviceBound = false
        private set

    /** Runs one test (latency, download, upload); the stages go to [resultListener]. */
    fun startTest() {
        // The stage enum carries its error flag, so a failure of an earlier test is cleared.
        TestStage.values().forEach { it.setError(false) }
        val engine = TestEngine(resultListener)
        // The test is being prepared until the first result, so a failure before it still has a stage.
        engine.controller!!.viewModel.testState.stage = TestStage.PING_PREPARING
        useCase.start(engine)
    }

    @Throws(RemoteException::class)
    fun unbind(context: Context?) {
        if (serviceBound) {
            (context ?: taskClient.binder.context).unbindService(taskClient.binder.serviceConnection)
            sdkListener(false)
        }
    }
}

/** Reports the binding's state changes to [listener]. */
class TaskClient(val binder: TaskServiceBinder) : ConnectCallback, DisconnectCallback {
    var listener: ((Boolean) -> Unit)? = null

    override fun onConnected(binder: IBinder?) {
        listener?.invoke(true)
    }

    override fun onDisconnected() {
        listener?.invoke(false)
    }
}
