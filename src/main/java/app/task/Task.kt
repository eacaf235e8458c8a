package app.task

import app.core.AppStatusMode
import app.core2.ConfigRepository
import app.core2.SharedJobDataRepository
import app.core2.TaskStatsRepository
import app.data.PrivacyRepository
import app.job.Job
import app.repository.ConnectionRepository
import app.repository.JobResultRepository
import app.repository.LocationRepository
import app.schedule.Schedule
import app.shared.TaskNetworkStatsCollectorFactory
import app.system.SystemStatus

/** A schedulable task as e1_2.b makes it from a task config: its triggers, schedule, jobs and limits. */
class Task(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val executeTriggers: List<Any>,
    val interruptionTriggers: List<Any>,
    val schedule: Schedule,
    val jobs: List<Job>,
    val jobResultRepository: JobResultRepository,
    val sharedJobDataRepository: SharedJobDataRepository,
    val privacyRepository: PrivacyRepository,
    val taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
    val systemStatus: SystemStatus,
    val taskStatsRepository: TaskStatsRepository,
    val configRepository: ConfigRepository,
    val locationRepository: LocationRepository,
    val scheduledBy: Any?,
    val isScheduled: Boolean,
    val isNetworkIntensive: Boolean,
    val useCrossTaskDelay: Boolean,
    val wifiSsidRegex: String?,
    val dataUsageKilobytes: Long,
    val dataUsageDays: Long,
    val appStatusMode: AppStatusMode,
    val excludedFromSdkDataUsageLimits: Boolean,
    val crossTaskDelayGroups: List<Any>,
    val priority: Int,
    val lastRun: Any?,
    val label: String?,
    val connectionRepository: ConnectionRepository
)
