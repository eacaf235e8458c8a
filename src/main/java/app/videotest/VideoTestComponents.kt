package app.videotest

import app.platform.Platform
import app.remoteurl.RemoteUrlResolver
import app.videoplayer.VideoTest
import media.BaseStreamSource

/** The parts of one video test run: the player test, the platform and resource, and where its URL comes from. */
class VideoTestComponents(
    val videoTest: VideoTest?,
    val platform: Platform,
    val url: String,
    val resourceFormat: String?,
    val streamSource: BaseStreamSource?,
    val timeoutMs: Long,
    val resultHandler: RemoteUrlResolver?
)
