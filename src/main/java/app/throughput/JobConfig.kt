package app.throughput

import app.config.IcmpTestConfig
import app.config.ServerResponseTestConfig
import app.config.ThroughputTestConfig

/** The configuration of the task a job runs in: its tests' settings. */
class JobConfig @JvmOverloads constructor(val testConfig: JobTestConfig, val mVideoTest: VideoTestSettings = VideoTestSettings())

/** The task's video test settings. */
class VideoTestSettings(val mVideoConfig: app.config.VideoConfig = app.config.VideoConfig())

class JobTestConfig(
    val icmpTestConfig: IcmpTestConfig = IcmpTestConfig(),
    val serverResponseTestConfig: ServerResponseTestConfig = ServerResponseTestConfig(),
    val throughputTestConfig: ThroughputTestConfig = ThroughputTestConfig()
)
