package app.connection

import util.DownloadOutcome

/** A download's body, handed to ConnectionEventListener.onResult like the other outcomes. */
class ByteResult(val bytes: ByteArray) : DownloadOutcome()
