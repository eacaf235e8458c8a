/*
 * A hub of five untyped slots, `primary` through `auxiliary`, whose meaning depends on which
 * constructor filled them. The roles are a span context, an HTTP request builder, module and
 * eager-instance registration, task trigger evaluation, log export, network-generation
 * classification and builders for execution reports. Each method casts the slots to the types its
 * role expects, so a method called on a hub built for another role fails at the cast. Some roles
 * need calls in order: `setUrl` must run before `buildRequest`, and `registerModules` fills the
 * registries that `createEagerInstances` later drains.
 */
package app.hub

import android.accounts.Account
import android.telephony.TelephonyDisplayInfo
import androidx.fragment.app.PlatformUtils
import app.config.ServerResponseTestConfig
import app.config.TaskTriggerRule
import app.config.TriggerChecker
import app.core2.ConfigRepository
import app.core2.LocationRepository
import app.core2.TaskRepository
import app.measure.MeasurementHelper
import app.trigger.TelephonyInfoHolder
import app.trigger.UrlBuilder
import collection.ScopeSet
import com.raltatia.sdk.common.measurements.base.NrState
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher
import com.raltatia.sdk.common.measurements.base.ServiceStateParcelMapper
import app.crash.CrashReporter
import device.DeviceInstallationFactory
import app.device.DeviceSdk
import errors.DefinitionOverrideException
import headers.HeaderListBuilder
import instance.InstanceFactory
import instance.SingleInstanceFactory
import io.sentry.SpanId
import logging.Level
import logging.Logger
import module.Module
import network.NetworkGeneration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import registry.ScopeRegistry
import reports.ExceptionData
import reports.ExceptionRecord
import reports.ExecutionReport
import reports.ExitInfo
import reports.InstanceRegistry
import reports.SignalInfo
import reports.StackFrame
import signin.SignInOptions
import streams.StreamHelper
import support.Utils
import task.Task
import task.TaskState
import triggers.TriggerFactory
import v4.ClientSettings
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.Writer
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ThreadFactory

/**
 * Five general-purpose slots shared by several builders and helpers;
 * each constructor fills them for one role.
 */
class ComponentHub {
	/**
	 * The slot meaning comes only from the constructor used: `primary` holds a trace id, URL,
	 * scope registry, config repository, installation factory or telephony holder depending on the
	 * role.
	 */
	var primary: Any? = null
	var secondary: Any? = null
	var tertiary: Any? = null
	var quaternary: Any? = null
	var auxiliary: Any? = null

	/**
	 * This only works when `auxiliary` holds a `Logger`, as variant 14 sets up; on other hubs the
	 * cast fails.
	 */
	val logger: Logger get() = auxiliary as Logger
	val registry: Any? get() = secondary

	/**
	 * Unlisted variants leave every slot null. Variant 12 builds an empty span context from a null
	 * UUID and a new `SpanId`. Variant 13 starts a request builder with method GET and an empty
	 * tag map.
	 */
	constructor(variant: Int) {
		when (variant) {
			2 -> auxiliary = SignInOptions.DEFAULT
			12 -> initSpanContext(io.sentry.protocol.SentryId(null as UUID?), SpanId(), null, null, null)
			13 -> {
				auxiliary = Collections.emptyMap<Any, Any>()
				secondary = "GET"
				tertiary = HeaderListBuilder(3)
			}
			14 -> {
				// Both registries receive this hub, so `registerModules` can reach this hub's
				// `Logger` through `registry.hub`.
				primary = ScopeRegistry(this)
				secondary = InstanceRegistry(this)
				tertiary = io.sentry.ViewAnimationHelper(this, 11)
				quaternary = io.sentry.ViewAnimationHelper(this, 10)
				auxiliary = Logger()
			}
			else -> {}
		}
	}

	/**
	 * The order of the slots differs from the order of the parameters: `baggage` goes to
	 * `auxiliary` and `sampled` goes to `quaternary`, and the copy constructor reads them back the
	 * same way.
	 */
	private fun initSpanContext(
		traceId: io.sentry.protocol.SentryId?,
		spanId: SpanId?,
		parentSpanId: SpanId?,
		baggage: io.sentry.Baggage?,
		sampled: Boolean?
	) {
		this.primary = traceId
		this.secondary = spanId
		this.tertiary = parentSpanId
		this.auxiliary = baggage
		this.quaternary = sampled
	}

	constructor(traceId: io.sentry.protocol.SentryId?, spanId: SpanId?, parentSpanId: SpanId?, baggage: io.sentry.Baggage?, sampled: Boolean?) {
		initSpanContext(traceId, spanId, parentSpanId, baggage, sampled)
	}

	/**
	 * In this layout, `getTriggers` reads `primary`, `isTriggerReady` reads `secondary` and
	 * `tertiary`, and `resolveTaskState` reads the task repository in `quaternary`.
	 */
	constructor(configRepository: ConfigRepository, triggerChecker: TriggerChecker, triggerFactory: TriggerFactory, taskRepository: TaskRepository, dateTimeRepository: MeasurementHelper) {
		this.primary = configRepository
		this.secondary = triggerChecker
		this.tertiary = triggerFactory
		this.quaternary = taskRepository
		this.auxiliary = dateTimeRepository
	}

	constructor(dateTimeRepository: MeasurementHelper, configRepository: ConfigRepository, handlerFactory: PlatformUtils) {
		this.primary = dateTimeRepository
		this.secondary = configRepository
		this.tertiary = handlerFactory
	}

	constructor(serverResponseTestConfig: ServerResponseTestConfig, locationRepository: LocationRepository, trafficStatTagger: MeasurementHelper, threadFactory: ThreadFactory) {
		this.primary = serverResponseTestConfig
		this.secondary = locationRepository
		this.tertiary = trafficStatTagger
		this.quaternary = threadFactory
	}

	/**
	 * `secondary` gets a fixed string constant, which `exportMlvisLog` writes out as `sdkVersion`.
	 */
	constructor(deviceInstallationFactory: DeviceInstallationFactory, configRepository: ConfigRepository, deviceSdk: DeviceSdk, crashReporter: CrashReporter) {
		this.primary = deviceInstallationFactory
		this.tertiary = configRepository
		this.quaternary = deviceSdk
		this.secondary = "87.5.0"
		this.auxiliary = crashReporter
	}

	/**
	 * In this layout, `nrState` reads the telephony holder, the matcher, the config and the parcel
	 * mapper, which `mapNetworkType` relies on.
	 */
	constructor(phoneStateRepository: TelephonyInfoHolder, nrStateRegexMatcher: NrStateRegexMatcher, configRepository: ConfigRepository, deviceSdk: DeviceSdk, serviceStateParcelMapper: ServiceStateParcelMapper) {
		this.primary = phoneStateRepository
		this.secondary = nrStateRegexMatcher
		this.tertiary = configRepository
		this.quaternary = deviceSdk
		this.auxiliary = serviceStateParcelMapper
	}

	// Copies the slots, with a fresh copy of the baggage
	constructor(other: ComponentHub) : this(
		other.primary as io.sentry.protocol.SentryId?,
		other.secondary as SpanId?,
		other.tertiary as SpanId?,
		(other.auxiliary as io.sentry.Baggage?)?.let { io.sentry.Baggage(it) },
		other.quaternary as Boolean?
	)

	/**
	 * The tags go into a new `LinkedHashMap`, so later tag changes on this hub stay apart from the
	 * request's map. Empty tags use the immutable empty map instead.
	 */
	constructor(request: io.sentry.HttpRequest) {
		auxiliary = Collections.emptyMap<Any, Any>()
		primary = request.url
		secondary = request.method
		quaternary = request.body
		val tags = request.tags
		auxiliary = if (tags.isEmpty()) Collections.emptyMap<Any, Any>() else LinkedHashMap(tags)
		tertiary = request.headers.newBuilder()
	}

	/**
	 * A null URL throws before any slot changes. The parsed result in `primary` is the only thing
	 * `buildRequest` checks for.
	 */
	fun setUrl(url: String?) {
		if (url == null) throw NullPointerException("url == null")
		var httpUrl: String = url
		when {
			httpUrl.regionMatches(0, "ws:", 0, 3, ignoreCase = true) -> {
				httpUrl = "http:" + httpUrl.substring(3)
			}
			httpUrl.regionMatches(0, "wss:", 0, 4, ignoreCase = true) -> {
				httpUrl = "https:" + httpUrl.substring(4)
			}
		}
		val builder = UrlBuilder()
		builder.parse(null, httpUrl)
		this.primary = builder.build()
	}

	@Suppress("UNCHECKED_CAST")
	fun registerModules(modules: List<Module>, allowOverride: Boolean, createEager: Boolean) {
		// The `LinkedHashSet` handles a module reached twice only once, keeping modules in
		// first-seen order.
		val defs = LinkedHashSet<Module>()
		Utils.flattenModules(modules, defs)
		val registry = this.secondary as InstanceRegistry
		for (module in defs) {
			for ((key, value) in module.mappings) {
				val instances = registry.instances as MutableMap<String, InstanceFactory>
				if (instances.containsKey(key)) {
					// If the key already exists and overrides are off, the method throws at once,
					// leaving mappings from earlier modules already in place.
					if (!allowOverride) {
						throw DefinitionOverrideException("Already existing definition for ${value.beanDefinition} at $key", 0)
					}
					val logger = (registry.hub as ComponentHub).auxiliary as Logger
					logger.log(Level.WARNING, "(+) override index '$key' -> '${value.beanDefinition}'")
				}
				((registry.hub as ComponentHub).auxiliary as Logger).debug("(+) index '$key' -> '${value.beanDefinition}'")
				// With overrides allowed, the later module's factory replaces the earlier one
				// under the same key.
				instances[key] = value
			}
			for (item in module.eagerInstances) {
				// Eager factories are keyed by the hash code of their bean definition, so two
				// modules with equal definitions leave only the last factory.
				val factory: InstanceFactory = item as SingleInstanceFactory
				(registry.eagerInstances as HashMap<Int, InstanceFactory>)[factory.beanDefinition.hashCode()] = factory
			}
		}
		// Scopes are added only after the mappings of every module are in place.
		val scopeRegistry = this.primary as ScopeRegistry
		for (module in defs) {
			scopeRegistry.scopeDefinitions.addAll(module.scopes)
		}
		if (createEager) {
			createEagerInstances()
		}
	}

	/**
	 * The pending eager factories are copied and the map is cleared before any instance is
	 * created, so a second call creates nothing unless more are registered.
	 */
	fun createEagerInstances() {
		(this.auxiliary as Logger).debug("Create eager instances ...")
		val start = System.nanoTime()
		val registry = this.secondary as InstanceRegistry
		val eagerInstances = registry.eagerInstances as HashMap<*, *>
		val instances = ArrayList(eagerInstances.values.map { it as SingleInstanceFactory })
		eagerInstances.clear()
		val hub = registry.hub as ComponentHub
		// Each eager factory resolves against a new registry built from the hub's logger and the
		// root scope of the scope registry.
		val context = InstanceRegistry(hub.auxiliary as Logger, (hub.primary as ScopeRegistry).rootScope, null)
		for (instance in instances) {
			instance.get(context)
		}
		// This converts nanoseconds to milliseconds: 2,500,000 ns becomes 2.5 ms.
		val elapsedTime = (System.nanoTime() - start).toDouble() / 1000000.0
		(this.auxiliary as Logger).debug("Created eager instances in $elapsedTime ms")
	}

	/**
	 * This expects `tertiary` to be a `HeaderListBuilder` and removes every header with this name.
	 */
	fun removeHeader(name: String) {
		(this.tertiary as HeaderListBuilder).removeAll(name)
	}

	/**
	 * Only the URL is checked here. The request reads the rest of its fields from this hub's
	 * slots.
	 */
	fun buildRequest(): io.sentry.HttpRequest {
		if (this.primary == null) throw IllegalStateException("url == null")
		return io.sentry.HttpRequest(this)
	}

	/**
	 * The rules are read from the current config on each call, so `resolveTaskState` may see a
	 * different list each time it calls this if the config changes.
	 */
	fun getTriggers(): List<TaskTriggerRule> {
		return (this.primary as ConfigRepository).currentConfig.taskConfig.triggerConfig.rules
	}

	@Suppress("UNCHECKED_CAST")
	fun buildSignalBundle(): ExecutionReport {
		var missing = ""
		if (this.quaternary == null) missing += " signal"
		if (this.auxiliary == null) missing += " binaries"
		if (missing.isNotEmpty()) throw IllegalStateException("Missing required properties:$missing")
		return ExecutionReport(
			this.primary as List<Nothing>?,
			this.secondary as ExceptionData?,
			this.tertiary as ExitInfo?,
			this.quaternary as SignalInfo,
			this.auxiliary as List<Nothing>
		)
	}

	@Suppress("UNCHECKED_CAST")
	fun buildStackTrace(): ExceptionRecord {
		var missing = ""
		if (this.secondary == null) missing += " type"
		if (this.tertiary == null) missing += " frames"
		if (this.auxiliary == null) missing += " overflowCount"
		if (missing.isNotEmpty()) throw IllegalStateException("Missing required properties:$missing")
		return ExceptionRecord(
			this.secondary as String,
			this.primary as String?,
			this.tertiary as List<Nothing>,
			this.quaternary as ExceptionData?,
			this.auxiliary as Int
		)
	}

	/**
	 * Only `tertiary` may be null. For example, a missing offset alone gives "Missing required
	 * properties: offset".
	 */
	fun buildFrame(): StackFrame {
		var missing = ""
		if (this.primary == null) missing += " pc"
		if (this.secondary == null) missing += " symbol"
		if (this.quaternary == null) missing += " offset"
		if (this.auxiliary == null) missing += " importance"
		if (missing.isNotEmpty()) throw IllegalStateException("Missing required properties:$missing")
		return StackFrame(this.primary as Long, this.secondary as String, this.tertiary as String?, this.quaternary as Long, this.auxiliary as Int)
	}

	/**
	 * The slots change only after every check passes. The body-required check compares
	 * case-sensitively, so "post" with a null body passes it.
	 */
	fun setMethod(method: String?, body: androidx.activity.result.RequestBody?) {
		if (method == null) {
			throw NullPointerException("method == null")
		}
		if (method.isEmpty()) {
			throw IllegalArgumentException("method.length() == 0")
		}
		if (body != null && !Utils.permitsRequestBody(method)) {
			throw IllegalArgumentException("method $method must not have a request body.")
		}
		if (body == null && (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT")) {
			throw IllegalArgumentException("method $method must have a request body.")
		}
		this.secondary = method
		this.quaternary = body
	}

	/**
	 * Null slots are passed through as they are, and the third argument is always null.
	 */
	fun createSyncRequest(): ClientSettings {
		return ClientSettings(
			(this.primary as Account?),
			(this.tertiary as ScopeSet?),
			null,
			this.secondary as String?,
			this.quaternary as String?,
			this.auxiliary as SignInOptions?
		)
	}

	@Throws(IOException::class, JSONException::class)
	fun exportMlvisLog(outputMlvisFile: File, inputMlvisLogFile: File) {
		val inputStream = StreamHelper.wrap(FileInputStream(inputMlvisLogFile), inputMlvisLogFile)
		// Closed however the read ends.
		val inputString = try {
			String(inputStream.readBytes(), Charsets.UTF_8)
		} finally {
			StreamHelper.close(inputStream)
		}
		val logMessagesArray: JSONArray
		try {
			// The input is wrapped in brackets so that comma-separated JSON values parse as one
			// array: `{"a":1},{"b":2}` becomes a two-element array.
			logMessagesArray = JSONArray("[$inputString]")
		} catch (e: Exception) {
			(this.auxiliary as CrashReporter).report(e, "Failed to convert Mlvis log messages to JSON Array")
			return
		}

		// A new installation record is created on each export.
		val pseudoUniqueInstallation = (this.primary as DeviceInstallationFactory).create()
		val reportConfig = (this.tertiary as ConfigRepository).currentConfig.measurementConfig.reportConfig

		val device = JSONObject().apply {
			put("resettableId", pseudoUniqueInstallation.resettableId)
			put("platform", "Android_" + (this@ComponentHub.quaternary as DeviceSdk).platformVersion())
			put("manufacturer", pseudoUniqueInstallation.manufacturer)
			put("chipset", pseudoUniqueInstallation.chipset)
			put("sdkVersion", (this@ComponentHub.secondary as String?))
			put("operatingSystem", (this@ComponentHub.quaternary as DeviceSdk).operatingSystem)
			put("packageName", pseudoUniqueInstallation.packageName)
			put("applicationVersion", pseudoUniqueInstallation.applicationVersion)
			put("applicationBuild", pseudoUniqueInstallation.applicationBuild)
			put("report", reportConfig.report)
		}

		val output = JSONObject().apply {
			put("device", device)
			put("logs", logMessagesArray)
		}

		// `use` closes the writer even when `write` throws.
		val writer: Writer = io.sentry.instrumentation.file.ModeFileWriter(outputMlvisFile, 0)
		writer.use {
			it.write(output.toString())
		}
	}

	/**
	 * A rule is ready when its triggers are met and the current time is at least `lastRunTime`
	 * plus the delay. With `lastRunTime` 1,000 and delay 500, it is ready from 1,500 ms.
	 */
	fun isTriggerReady(trigger: TaskTriggerRule, task: Task, lastRunTime: Long): Boolean {
		task.taskName()
		val taskTriggers = (this.tertiary as TriggerFactory).create(trigger.triggers)
		return if ((this.secondary as TriggerChecker).areTriggersMet(task, taskTriggers)) {
			val timeLimit = lastRunTime + trigger.delayMillis
			val currentTime = System.currentTimeMillis()
			currentTime >= timeLimit
		} else {
			false
		}
	}

	/**
	 * Only the two immediate states can change. For non-intensive tasks with rule keys, every
	 * non-blank rule matching one of the task's keys must be ready, otherwise the result is
	 * `DO_NOTHING`. For intensive tasks, any one ready blank-key rule is enough.
	 */
	fun resolveTaskState(task: Task, currentState: TaskState): TaskState {
		var finalState = currentState
		task.taskName()

		val isTaskIntensive = task.isIntensive

		if (!isTaskIntensive) {
			val ruleKeys = task.ruleKeys
			if (ruleKeys.isNotEmpty()) {
				when (finalState) {
					TaskState.EXECUTE_IMMEDIATELY, TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
						// With no rules configured, the incoming immediate state is returned
						// unchanged.
						if (getTriggers().isEmpty()) return finalState
						if (ruleKeys.isEmpty()) return TaskState.DO_NOTHING

						val nonBlankKeyRules: List<TaskTriggerRule> =
							getTriggers().filter { !it.key.isBlank() }

						for (rule in nonBlankKeyRules) {
							task.taskName()
							for (ruleKey in ruleKeys) {
								task.taskName()
								if (ruleKey == rule.key) {
									// A rule key that no stored task carries counts as
									// never run (0).
									val lastRunningTime =
										(this.quaternary as TaskRepository).getAllTasks().filter {
											it.ruleKeys.contains(ruleKey)
										}.maxOfOrNull { it.schedule.lastRunTime } ?: 0L
									if (!isTriggerReady(rule, task, lastRunningTime)) {
										task.taskName()
										return TaskState.DO_NOTHING
									}
								}
							}
						}
						task.taskName()
						// This is also reached when no rule key matches: a task with keys `["a"]`
						// and only a rule `"b"` still becomes `EXECUTE_IMMEDIATELY_IGNORE_DELAY`.
						return TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
					}
					else -> {}
				}
			}
		}
		if (isTaskIntensive) {
			when (finalState) {
				TaskState.EXECUTE_IMMEDIATELY, TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
					if (getTriggers().isNotEmpty()) {
						val blankKeyRules: List<TaskTriggerRule> =
							getTriggers().filter { it.key.isBlank() }

						// With no blank-key rules, an intensive task keeps its incoming state.
						if (blankKeyRules.isNotEmpty()) {
							var isIntensiveTaskReady = false
							for (rule in blankKeyRules) {
								// Every blank-key rule is measured from the same stored time,
								// which defaults to 0 when absent.
								val lastIntensiveTaskRuntime: Long = (this.quaternary as TaskRepository)
									.keyValueRepository.getLong("last_intensive_task_run_time", 0L)
								if (isTriggerReady(rule, task, lastIntensiveTaskRuntime)) {
									isIntensiveTaskReady = true
									break
								}
							}
							finalState = if (isIntensiveTaskReady) {
								TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
							} else {
								TaskState.DO_NOTHING
							}
						}
					}
				}
				else -> {}
			}
		}
		return finalState
	}

	/**
	 * NR connection is checked first, then the display override, then the raw type table. For
	 * example, type 13 with neither of the first two gives `FOUR_G`, and an unlisted value such as
	 * 21 gives `UNKNOWN`.
	 */
	fun mapNetworkType(networkType: Int): NetworkGeneration {
		// Reading `nrState` here needs the telephony slots of the network layout, so this method
		// fails on hubs built for any other role.
		if (nrState == NrState.CONNECTED.value) {
			return NetworkGeneration.FIVE_G
		}

		val networkTypeOverride = (this.primary as TelephonyInfoHolder).displayInfo?.overrideNetworkType
		// Display overrides 3, 4 and 5 are reported as 5G
		if (networkTypeOverride == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED ||
			networkTypeOverride == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
			networkTypeOverride == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
		) {
			return NetworkGeneration.FIVE_G
		}

		return when (networkType) {
			0 -> NetworkGeneration.UNKNOWN
			1, 2, 4, 7, 11, 16 -> NetworkGeneration.TWO_G
			3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> NetworkGeneration.THREE_G
			13, 19 -> NetworkGeneration.FOUR_G
			18 -> NetworkGeneration.IWLAN
			20 -> NetworkGeneration.FIVE_G
			else -> NetworkGeneration.UNKNOWN
		}
	}

	/**
	 * The regex match on the service state, using the configured patterns, takes priority. A null
	 * or negative result, such as -1, falls back to the parcel mapper.
	 */
	val nrState: Int?
		get() {
			val phoneState = this.primary as TelephonyInfoHolder
			val matched = (this.secondary as NrStateRegexMatcher).match(
				phoneState.serviceState,
				(this.tertiary as ConfigRepository).currentConfig.measurementConfig.nrStateConfig.patterns
			)
			if (matched != null && matched >= 0) {
				return matched
			}
			// fall back to the state read from the service state parcel
			return (this.auxiliary as ServiceStateParcelMapper).mapNrState((this.primary as TelephonyInfoHolder).serviceState)
		}
}
