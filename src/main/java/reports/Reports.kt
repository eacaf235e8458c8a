/*
 * Plain value holders for crash-report parts. The data classes get structural equality, copy and
 * toString, while the others compare by identity.
 */
package reports

/** Crash-report parts built by ComponentHub. */
class ExceptionData(val type: String, val reason: String?)

class ExitInfo(val reason: Int, val importance: Int)

class SignalInfo(val name: String, val code: String, val address: Long)

/**
 * The threads and binaries lists are typed List<Nothing>, so they can only be empty.
 */
data class ExecutionReport(
    val threads: List<Nothing>?,
    val exception: ExceptionData?,
    val appExitInfo: ExitInfo?,
    val signal: SignalInfo,
    val binaries: List<Nothing>
)

data class ExceptionRecord(val type: String, val name: String?, val frames: List<Nothing>, val causedBy: ExceptionData?, val overflowCount: Int)

data class StackFrame(val pc: Long, val symbol: String, val file: String?, val offset: Long, val importance: Int)
