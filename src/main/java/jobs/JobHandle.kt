package jobs

/** A job's work and the executor it is submitted to (TargetRunnable code 10 submits it as a DispatchTask). */
class JobHandle(val executor: Any, val work: Runnable)
