/*
 * Converts configuration objects to and from org.json values: server lists, test endpoint lists,
 * adaptive playback settings, triggers, HTTP HEAD latency endpoints, InnerTube settings and upload
 * settings. Each writer builds a fresh JSONObject or JSONArray with snake_case keys, and the
 * matching parser reads the same keys back. JSON errors in the instance methods are caught and
 * reported through crashReporter. The caller then gets an empty collection, a supplied fallback,
 * null or a default object in place of the result. The variant field decides which element type
 * the two endpoint list methods expect. Parsers that take a fallback fill each absent key from it,
 * so partial JSON overrides only the keys it contains.
 */
package config

import a2.SharedHelpers
import app.config.AdaptiveConfiguration
import app.config.HttpHeadLatencyEndpoint
import app.config.InnerTubeConfig
import app.config.ServerLocation
import app.config.TestServer
import app.config.TriggerConfig
import app.config.UploadConfig
import app.config.VideoConfigItem
import app.speedtest.util.SpeedTestUtils
import app.video.ManifestType as VideoManifest
import app.crash.CrashReporter
import java.util.Objects
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state besides its two constructor values, so one instance can serve any number of
 * calls. crashReporter receives the exceptions caught here, and variant picks the element type in
 * the endpoint list methods.
 */
class ConfigJsonMapper(
	val crashReporter: CrashReporter,
	val variant: Int
) {
	/**
	 * Each ServerLocation becomes an object with latitude, longitude and server keys, in list
	 * order, which is what parseServerList reads. A JSONException on any element drops the whole
	 * array: the catch returns a new empty JSONArray, not the partly filled one.
	 */
	fun serverListToJson(input: ArrayList<ServerLocation>): JSONArray =
		try {
			JSONArray().apply {
				input.forEach {
					val objFromString = JSONObject().apply {
						put("latitude", it.latitude)
						put("longitude", it.longitude)
						put("server", it.server)
					}
					put(objFromString)
				}
			}
		} catch (e: JSONException) {
			crashReporter.reportException(e)
			JSONArray()
		}

	fun endpointListToJson(input: List<Any>): JSONArray =
		when (variant) {
			// With variant 9 every element is cast to TestServer, and with any other variant to
			// VideoConfigItem, so the list must hold only the type the variant expects.
			// parseEndpointList switches on the same value, so a list written here reads back
			// under the same variant.
			9 -> {
				try {

					JSONArray().apply {
						input.forEach {
							it as TestServer
							val objFromString = JSONObject().apply {
								put("endpoint", it.endpoint)
								put("name", it.name)
							}
							put(objFromString)
						}
					}
				} catch (e: JSONException) {
					crashReporter.reportException(e)
					JSONArray()
				}
			}
			else -> {
				try {
					JSONArray().apply {
						input.forEach {
							// Each element goes through the companion's videoTestToJson, which has
							// no catch of its own, so its JSONException lands in the catch below.
							put(videoTestToJson(it as VideoConfigItem))
						}
					}
				} catch (e: JSONException) {
					crashReporter.reportException(e)
					JSONArray()
				}
			}
		}

	/**
	 * Writes every AdaptiveConfiguration field under the key parseAdaptiveConfig reads it from, so
	 * this output parses back without using any fallback value.
	 */
	fun adaptiveConfigToJson(input: AdaptiveConfiguration): JSONObject =
		try {
			JSONObject().apply {
				put("min_duration_for_quality_increase_ms",input.minDurationForQualityIncrease)
				put("max_duration_for_quality_decrease_ms",input.maxDurationForQualityDecrease)
				put("min_duration_to_retain_after_discard_ms",input.minDurationToRetainAfterDiscard)
				put("bandwidth_fraction",input.bandwidthFraction)
				put("initial_bitrate_estimate",input.initialBitrateEstimate)
				put("sliding_window_max_weight",input.slidingWindowMaxWeight)
				put("bandwidth_override",input.bandwidthOverride)
				put("initial_bitrate_estimate_wifi",input.initialBitrateEstimateWifi)
				put("initial_bitrate_estimate_2g",input.initialBitrateEstimate2g)
				put("initial_bitrate_estimate_3g",input.initialBitrateEstimate3g)
				put("initial_bitrate_estimate_lte",input.initialBitrateEstimateLte)
				put("initial_bitrate_estimate_5g",input.initialBitrateEstimate5g)
				put("initial_bitrate_estimate_5g_sa",input.initialBitrateEstimate5gSa)
				put("initial_bitrate_estimate_5g_nsa",input.initialBitrateEstimate5gNsa)
				put("initial_bitrate_estimate_5g_mmwave",input.initialBitrateEstimate5gMmwave)
				put("live_target_offset_ms",input.liveTargetOffsetMs)
				put("live_min_offset_ms",input.liveMinOffsetMs)
				put("live_max_offset_ms",input.liveMaxOffsetMs)
				put("ignore_device_screen_resolution",input.ignoreDeviceScreenResolution)
				put("live_min_playback_speed",input.liveMinPlaybackSpeed)
				put("live_max_playback_speed",input.liveMaxPlaybackSpeed)
			}
		} catch (e: JSONException) {
			// On failure the result is whatever SharedHelpers.handleSerializationError returns for
			// crashReporter and the exception.
			SharedHelpers.handleSerializationError(crashReporter, e)
		}

	fun triggerConfigToJson(input: TriggerConfig): JSONObject =
		try {
			JSONObject().apply {
				put("delay_in_ms", input.delayInMs)
				// The trigger list becomes a JSONArray through SpeedTestUtils.toJsonArray, and
				// parseTriggerConfig turns it back with SpeedTestUtils.toStringList.
				put("triggers", SpeedTestUtils.toJsonArray(input.triggers))
				put("group", input.group)
			}
		} catch (e: Exception) {
			// Unlike the other writers, this one catches any Exception, not only JSONException,
			// and returns an empty JSONObject.
			crashReporter.reportException(e)
			JSONObject()
		}

	/**
	 * Writes the five keys that parseHttpHeadEndpoint reads back.
	 */
	fun httpHeadEndpointToJson(input: HttpHeadLatencyEndpoint): JSONObject =
		try {
			JSONObject().apply {
				put("endpoint_type", input.endpointType)
				put("url", input.url)
				put("connection_timeout_ms", input.connectionTimeoutMs)
				put("follow_redirects", input.followRedirects)
				put("test_timeout_ms", input.testTimeoutMs)
			}
		} catch (e: JSONException) {
			SharedHelpers.handleSerializationError(crashReporter, e)
		}

	fun innerTubeConfigToJson(input: InnerTubeConfig): JSONObject {
		Objects.toString(input)
		return try {
			JSONObject().apply {
				put("url", input.url)
				put("key", input.key)
				put("client_name", input.clientName)
				put("client_version", input.clientVersion)
				// user_agent goes through SpeedTestUtils.putIfNotNull rather than put; when the
				// key is absent, parseInnerTubeConfig falls back to fallbackConfig.userAgent.
				SpeedTestUtils.putIfNotNull(this, "user_agent", input.userAgent)
			}
		} catch (e: JSONException) {
			SharedHelpers.handleSerializationError(crashReporter, e)
		}
	}

	/**
	 * Writes reportName under report and logLevelWriteThreshold under write_threshold, the keys
	 * parseLogConfig reads.
	 */
	fun logConfigToJson(input: UploadConfig): JSONObject =
		try {
			JSONObject().apply {
				put("is_enabled", input.isEnabled)
				put("report", input.reportName)
				put("hard_file_size_limit_bytes", input.hardFileSizeLimitBytes)
				put("context_maximum_count", input.contextMaximumCount)
				put("write_threshold", input.logLevelWriteThreshold)
				put("export_url", input.exportUrl)
			}
		} catch (e: JSONException) {
			SharedHelpers.handleSerializationError(crashReporter, e)
		}

	/**
	 * Each element must be an object with latitude, longitude and server. A missing key or a
	 * non-object element throws JSONException, and the result becomes an empty list, not the
	 * entries read so far. Example: a two-element array whose second entry lacks server yields an
	 * empty list and one report.
	 */
	fun parseServerList(input: JSONArray): ArrayList<ServerLocation> =
		try {
			ArrayList<ServerLocation>().apply {
				val numItems = input.length()
				for (i in 0 until numItems) {
					val obj = input.getJSONObject(i)

					val lat = obj.getDouble("latitude")
					val lng = obj.getDouble("longitude")
					val server = obj.getString("server")
					add(
						ServerLocation(
							lat,
							lng,
							server
						)
					)
				}
			}
		} catch (e: JSONException) {
			crashReporter.reportException(e)
			ArrayList()
		}

	fun parseEndpointList(array: JSONArray):List<Any> =
		when (variant) {
			9 -> {
				try {
					ArrayList<TestServer>().apply {
						val numItems = array.length()
						for (i in 0 until numItems) {
							val obj = array.getJSONObject(i)

							// Both endpoint and name are required; getString throws when either is
							// absent.
							val endpoint = obj.getString("endpoint")
							val name = obj.getString("name")
							add(
								TestServer(
									endpoint,
									name
								)
							)
						}
					}
				} catch (e: JSONException) {
					crashReporter.reportException(e)
					emptyList()
				}
			}
			else -> {
				try {
					ArrayList<VideoConfigItem>().apply {
						val numItems = array.length()
						for (i in 0 until numItems) {
							val obj = array.getJSONObject(i)
							// videoTestFromJson throws when quality, resource or routine is
							// missing, so one bad item empties the whole list.
							add(videoTestFromJson(obj))
						}
					}
				} catch (e: JSONException) {
					crashReporter.reportException(e)
					emptyList()
				}
			}
		}

	/**
	 * Each field comes from json when the SpeedTestUtils opt…OrNull helper returns a value, and
	 * from fallbackConfig otherwise. Example: {"bandwidth_fraction": 0.7} yields bandwidthFraction
	 * 0.7, with all twenty other fields copied from fallbackConfig. A null json returns
	 * fallbackConfig without any report.
	 */
	fun parseAdaptiveConfig(json: JSONObject?, fallbackConfig: AdaptiveConfiguration): AdaptiveConfiguration =
		if (json == null) fallbackConfig else try {

			AdaptiveConfiguration(
				SpeedTestUtils.optIntOrNull("min_duration_for_quality_increase_ms", json) ?: fallbackConfig.minDurationForQualityIncrease,
				SpeedTestUtils.optIntOrNull("max_duration_for_quality_decrease_ms", json) ?: fallbackConfig.maxDurationForQualityDecrease,
				SpeedTestUtils.optIntOrNull("min_duration_to_retain_after_discard_ms", json) ?: fallbackConfig.minDurationToRetainAfterDiscard,
				SpeedTestUtils.optFloatOrNull("bandwidth_fraction", json) ?: fallbackConfig.bandwidthFraction,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate", json) ?: fallbackConfig.initialBitrateEstimate,
				SpeedTestUtils.optIntOrNull("sliding_window_max_weight", json) ?: fallbackConfig.slidingWindowMaxWeight,
				SpeedTestUtils.optIntOrNull("bandwidth_override", json) ?: fallbackConfig.bandwidthOverride,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate_wifi", json) ?: fallbackConfig.initialBitrateEstimateWifi,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate_2g", json) ?: fallbackConfig.initialBitrateEstimate2g,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate_3g", json) ?: fallbackConfig.initialBitrateEstimate3g,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate_lte", json) ?: fallbackConfig.initialBitrateEstimateLte,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate_5g", json) ?: fallbackConfig.initialBitrateEstimate5g,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate_5g_nsa", json) ?: fallbackConfig.initialBitrateEstimate5gNsa,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate_5g_sa", json) ?: fallbackConfig.initialBitrateEstimate5gSa,
				SpeedTestUtils.optLongOrNull("initial_bitrate_estimate_5g_mmwave", json) ?: fallbackConfig.initialBitrateEstimate5gMmwave,
				SpeedTestUtils.optLongOrNull("live_target_offset_ms", json) ?: fallbackConfig.liveTargetOffsetMs,
				SpeedTestUtils.optLongOrNull("live_min_offset_ms", json) ?: fallbackConfig.liveMinOffsetMs,
				SpeedTestUtils.optLongOrNull("live_max_offset_ms", json) ?: fallbackConfig.liveMaxOffsetMs,
				SpeedTestUtils.optBooleanOrNull("ignore_device_screen_resolution", json) ?: fallbackConfig.ignoreDeviceScreenResolution,
				SpeedTestUtils.optFloatOrNull("live_min_playback_speed", json) ?: fallbackConfig.liveMinPlaybackSpeed,
				SpeedTestUtils.optFloatOrNull("live_max_playback_speed", json) ?: fallbackConfig.liveMaxPlaybackSpeed
			)

		} catch (e: JSONException) {
			// Any JSONException discards the values read so far and returns the whole
			// fallbackConfig. The report message includes the JSON text.
			crashReporter.reportExceptionWithMessage(e, "Can't mapTo() to AdaptiveConfig for input: $json")
			fallbackConfig
		}

	/**
	 * delay_in_ms is required, while group and triggers are optional; an absent triggers array
	 * gives an empty list. Any Exception, including a missing delay, yields a TriggerConfig with
	 * delay 0, an empty group and no triggers.
	 */
	fun parseTriggerConfig(input: JSONObject): TriggerConfig =
		try {
			TriggerConfig(
				input.getLong("delay_in_ms"),
				input.optString("group") ?: "",
				input.optJSONArray("triggers")?.let { SpeedTestUtils.toStringList(it) } ?: emptyList()
			)
		} catch (e: Exception) {
			crashReporter.reportException(e)
			TriggerConfig(
				0,
				"",
				emptyList()
			)
		}


	/**
	 * url and endpoint_type are required, and the rest take defaults. Example: {"url": "u",
	 * "endpoint_type": 2} gives a connection timeout of 1000, a test timeout of 2000 and
	 * follow_redirects true. A missing url is reported and returns null; a null json also returns
	 * null, without a report.
	 */
	fun parseHttpHeadEndpoint(json: JSONObject?): HttpHeadLatencyEndpoint? =
		if (json == null) null else try {
			HttpHeadLatencyEndpoint(
				json.getString("url"),
				json.getInt("endpoint_type"),
				json.optInt("connection_timeout_ms", 1000),
				json.optInt("test_timeout_ms", 2000),
				json.optBoolean("follow_redirects", true)
			)
		} catch (e: JSONException) {
			crashReporter.reportExceptionWithMessage(e, "Can't mapTo() to HttpHeadLatencyEndpoint for input: $json")
			null
		}

	/**
	 * Each of the five strings comes from json when optStringOrNull finds it, and from
	 * fallbackConfig otherwise. So JSON holding only client_version replaces just that field.
	 */
	fun parseInnerTubeConfig(json: JSONObject?, fallbackConfig: InnerTubeConfig): InnerTubeConfig =
		if (json == null) fallbackConfig else try {
			InnerTubeConfig(
				SpeedTestUtils.optStringOrNull("url", json) ?: fallbackConfig.url,
				SpeedTestUtils.optStringOrNull("key", json) ?: fallbackConfig.key,
				SpeedTestUtils.optStringOrNull("client_name", json) ?: fallbackConfig.clientName,
				SpeedTestUtils.optStringOrNull("client_version", json) ?: fallbackConfig.clientVersion,
				SpeedTestUtils.optStringOrNull("user_agent", json) ?: fallbackConfig.userAgent
			)
		} catch (e: JSONException) {
			crashReporter.reportExceptionWithMessage(e, "Can't mapTo() to InnerTubeConfig for input: $json")
			fallbackConfig
		}

	/**
	 * Unlike the other fallback parsers, this one uses org.json's own opt methods with the
	 * fallback value as the default, so an absent key keeps fallbackConfig's value. Example:
	 * {"is_enabled": false} returns isEnabled false, with every other field from fallbackConfig.
	 */
	fun parseLogConfig(json: JSONObject?, fallbackConfig: UploadConfig): UploadConfig {
		if (json == null) return fallbackConfig
		return try {
			val isEnabled = json.optBoolean("is_enabled", fallbackConfig.isEnabled)
			val report = json.optString("report", fallbackConfig.reportName)
			val hardFileSizeLimitBytes = json.optInt(
				"hard_file_size_limit_bytes",
				fallbackConfig.hardFileSizeLimitBytes
			)
			val writeThreshold = json.optString("write_threshold", fallbackConfig.logLevelWriteThreshold)
			val contextMaximumCount =
				json.optInt("context_maximum_count", fallbackConfig.contextMaximumCount)
			val exportUrl = json.optString("export_url", fallbackConfig.exportUrl)

			// The constructor order differs from the read order above: size limit, context count,
			// report, write threshold, export URL, then the enabled flag.
			UploadConfig(
				hardFileSizeLimitBytes,
				contextMaximumCount,
				report,
				writeThreshold,
				exportUrl,
				isEnabled
			)
		} catch (e: JSONException) {
			crashReporter.reportException(e)
			fallbackConfig
		}
	}


	/**
	 * Holds the VideoConfigItem conversions used by the endpoint list methods. They need no
	 * instance state and do not catch JSONException themselves.
	 */
	companion object {
		/**
		 * quality, resource and routine are required and throw JSONException when absent.
		 * probability defaults to 0, and ignore_device_screen_resolution_probability defaults to
		 * -1.
		 */
		fun videoTestFromJson(json: JSONObject): VideoConfigItem =
			VideoConfigItem(
				json.optInt("probability", 0),
				json.getString("quality"),
				json.getString("resource"),
				json.getString("routine"),
				(try {
					// The manifest name is upper-cased and then matched to a VideoManifest
					// constant by name. A missing or unknown name falls back to UNKNOWN
					// rather than failing the item.
					VideoManifest.valueOf(
						json.optString("manifest").uppercase()
					)
				} catch (e: Exception) {
					// Catching Exception also covers the IllegalArgumentException that
					// Enum.valueOf throws for a name with no matching constant.
					VideoManifest.UNKNOWN
				}) as VideoManifest,
				json.optInt("ignore_device_screen_resolution_probability", -1)
			)

		/**
		 * Writes the same six keys videoTestFromJson reads. manifest is put as the enum value
		 * itself, and the reader matches it by its upper-cased name.
		 */
		fun videoTestToJson(item: VideoConfigItem): JSONObject =
			JSONObject().apply {
				put("probability", item.probability)
				put("quality", item.quality)
				put("resource", item.resource)
				put("routine", item.routine)
				put("manifest", item.manifest)
				put("ignore_device_screen_resolution_probability", item.ignoreDeviceScreenResolutionProbability)
			}
	}

}
