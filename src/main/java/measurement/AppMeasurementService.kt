package measurement

/** The measurement service: its log, worker, flags and the parts its jobs use. */
class AppMeasurementService(@JvmField val config: MeasurementConfig = MeasurementConfig()) {
    @JvmField val logs = LogSink()
    @JvmField val triggers = TriggerExecutor()
    @JvmField val validator = ParamValidator()
    @JvmField val namer = Namer()

    /** How parameter names are written in logs. */
    class Namer {
        fun paramName(name: String?): String? = name
    }

    /** The platform's measurement triggers are available (androidx.activity.RefreshRunnable case 14): noted on the worker. */
    fun onTriggersAvailable() {
        logs.verboseLog.log("Triggers available")
    }

    companion object {
        /** A component the service needs has been made. */
        @JvmStatic
        fun checkInitialized(component: Any?) {
            if (component == null) throw IllegalStateException("Component not created")
        }

        /** A helper the service needs is there. */
        @JvmStatic
        fun checkAvailable(component: Any?) {
            if (component == null) throw IllegalStateException("Component not available")
        }
    }
}
