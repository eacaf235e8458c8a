package com.google.android.exoplayer2

import android.app.Application
import android.net.Uri
import android.telephony.TelephonyManager
import app.clock.JobIdFactory
import app.collect.ReadOnlyList
import app.collect.RegularReadOnlyList
import app.config.TaskItemConfig
import app.core.AppIdentity
import app.core.DeviceSdk
import app.core.TutThreadFactory
import app.core2.ConfigRepository
import app.core2.NetworkStatus
import app.data.PrivacyRepository
import app.core2.SharedJobDataRepository
import app.core2.TaskStatsRepository
import app.factory.JobFactory
import app.measure.MeasurementHelper
import app.job.Job
import app.mapping.Mapper
import app.permission.PermissionChecker
import app.repository.ConnectionRepository
import app.repository.JobResultRepository
import app.repository.LocationRepository
import app.schedule.Schedule
import app.sdk.SdkInitializer
import app.shared.TaskNetworkStatsCollectorFactory
import app.system.SystemStatus
import app.task.Task
import app.trigger.TriggerFactory
import app.utils.Preconditions
import app.video.SourceDependencies
import java.util.ArrayList
import java.util.Collections

/**
 * Fields a to m are untyped, and their meaning depends on which constructor filled them. buildMediaItem()
 * and buildTask() cast them back, so each method works only on an instance built by the matching constructor.
 */
class JobDependencies {
	@JvmField var a: Any? = null
	@JvmField var d: Any? = null
	@JvmField var b: Any? = null
	@JvmField var c: Any? = null
	@JvmField var e: Any? = null
	@JvmField var f: Any? = null
	@JvmField var g: Any? = null
	@JvmField var h: Any? = null
	@JvmField var i: Any? = null
	@JvmField var j: Any? = null
	@JvmField var k: Any? = null
	@JvmField var l: Any? = null
	@JvmField var m: Any? = null

	constructor(
		dateTimeRepository: MeasurementHelper,
		triggerFactory: TriggerFactory,
		jobFactory: JobFactory,
		jobResultRepository: JobResultRepository,
		scheduleConfigMapper: io.sentry.hints.LambdaMapper,
		sharedJobDataRepository: SharedJobDataRepository,
		privacyRepository: PrivacyRepository,
		systemStatus: SystemStatus,
		taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
		taskStatsRepository: TaskStatsRepository,
		configRepository: ConfigRepository,
		locationRepository: LocationRepository,
		connectionRepository: ConnectionRepository
	) {
		a = dateTimeRepository
		b = triggerFactory
		c = jobFactory
		d = jobResultRepository
		e = scheduleConfigMapper
		f = sharedJobDataRepository
		g = privacyRepository
		h = systemStatus
		i = taskNetworkStatsCollectorFactory
		j = taskStatsRepository
		k = configRepository
		l = locationRepository
		m = connectionRepository
	}

	/**
	 * This constructor stores unrelated types in the same fields, so buildTask() cannot run on an instance
	 * built this way.
	 */
	constructor(
		context: Application,
		permissionChecker: PermissionChecker,
		uploadProviderFactory: SdkInitializer,
		videoResourceGetterFactory: SourceDependencies,
		networkStateRepository: NetworkStatus,
		telephonyManager: TelephonyManager?,
		deviceSdk: DeviceSdk,
		systemClockCompat: JobIdFactory,
		trafficStatTagger: MeasurementHelper,
		parentApplication: AppIdentity,
		threadFactory: com.google.android.gms.internal.measurement.DaemonThreadFactory,
		tutThreadFactory: TutThreadFactory,
		handlerThreadFactory: MeasurementHelper
	) {
		a = context
		b = permissionChecker
		c = uploadProviderFactory
		d = videoResourceGetterFactory
		e = networkStateRepository
		f = telephonyManager
		g = deviceSdk
		h = systemClockCompat
		i = trafficStatTagger
		j = parentApplication
		k = threadFactory
		l = tutThreadFactory
		m = handlerThreadFactory
	}

	/**
	 * Only this constructor puts into e, f and l the types that buildMediaItem() casts to. Any other field it
	 * reads stays null until it is assigned.
	 */
	constructor() {
		e = MediaItemClippingBuilder()
		f = MediaItemDrmBuilder()
		g = Collections.emptyList<Any?>()
		h = RegularReadOnlyList.EMPTY
		l = MediaItemLiveBuilder()
		m = MediaItemRequestMetadata.EMPTY
	}

	fun buildMediaItem(): MediaItemSpec {
		val configBuilder = f as MediaItemDrmBuilder

		// The builder may have licenseUri set only when scheme is also set.
		Preconditions.checkState(configBuilder.licenseUri == null || configBuilder.scheme != null)
		val filterUri = d as Uri?

		val filter = if (filterUri == null) {
			null
		} else {
			MediaItemLocalConfig(
				filterUri,
				b as String?,
				if (configBuilder.scheme != null) MediaItemDrm(configBuilder) else null,
				i as MediaItemAds?,
				g as List<*>?,
				c as String?,
				h as ReadOnlyList?,
				j
			)
		}

		// A null a becomes an empty string, and a null k falls back to MediaItemMetadata.EMPTY.
		return MediaItemSpec(
			a as String? ?: "",
			(e as MediaItemClippingBuilder).let { MediaItemClipping(it) },
			filter,
			(l as MediaItemLiveBuilder).let { MediaItemLive(it.targetOffsetMs, it.minOffsetMs, it.maxOffsetMs, it.minPlaybackSpeed, it.maxPlaybackSpeed) },
			k as MediaItemMetadata? ?: MediaItemMetadata.EMPTY,
			m as MediaItemRequestMetadata?
		)
	}

	fun buildTask(input: TaskItemConfig): Task {
		// The task id is the creation time offset by the hash of the task name.
		val nameHash = input.name.hashCode().toLong()
		// The hash can be any Int, including a negative one. For example, time 1000 with hash -7
		// gives id 993.
		val id = System.currentTimeMillis() + nameHash
		val schedule = (e as Mapper).map(input.schedule) as Schedule
		val jobs = ArrayList<Job>()
		for (jobName in input.jobs) {
			val job = (c as JobFactory).createJob(jobName, input.name)
			// Job names that the factory resolves to null are dropped, so the task may end up with
			// no jobs.
			if (job != null) {
				jobs.add(job)
			}
		}
		val executionTriggers = (b as TriggerFactory).createTriggers(input.executionTriggers)
		val interruptionTriggers = (b as TriggerFactory).createTriggers(input.interruptionTriggers)
		val dataUsageLimits = input.dataUsageLimits
		// The arguments are positional, so the null and false literals and the field casts must
		// stay in the order of Task's parameters.
		return Task(
			id,
			input.name,
			input.dataEndpoint,
			executionTriggers,
			interruptionTriggers,
			schedule,
			jobs,
			d as JobResultRepository,
			f as SharedJobDataRepository,
			g as PrivacyRepository,
			i as TaskNetworkStatsCollectorFactory,
			h as SystemStatus,
			j as TaskStatsRepository,
			k as ConfigRepository,
			l as LocationRepository,
			null,
			false,
			input.isNetworkIntensive,
			input.useCrossTaskDelay,
			input.wifiSsidRegex,
			dataUsageLimits.kilobytes,
			dataUsageLimits.days,
			dataUsageLimits.appStatusMode,
			input.excludedFromSdkDataUsageLimits,
			input.crossTaskDelayGroups,
			input.priority,
			null,
			input.label,
			m as ConnectionRepository
		)
	}

}
