package state

/** The speed test's stage as the screen shows it; a stage can be marked as failed. */
enum class TestStage {
    PING_PREPARING, PING_RUNNING, PING_FINISHED, DOWNLOAD_PREPARING, DOWNLOAD_RUNNING, UPLOAD_RUNNING, UPLOAD_FINISHED, COMPLETED, NOT_STARTED;

    var hasError = false
        private set

    fun setError(error: Boolean) {
        hasError = error
    }
}
