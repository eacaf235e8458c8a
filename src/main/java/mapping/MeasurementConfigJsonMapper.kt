/*
 * Turns stored SDK config JSON into an ActiveConfig. parseConfig unwraps the optional content and
 * config layers and maps cross-task delays and tasks through the injected CrossTaskDelayJsonMapper
 * and TaskSerializer. sdkConfig overlays the job sections on the built-in defaults, and recipes
 * reads the recipe list. Exceptions come back as a ConfigMapError. The raw job sections also
 * travel inside MeasurementSettings, and the companion's toJson writes the measurement part back
 * under the same keys.
 */
package mapping

import app.config.ConfigHelper
import app.config.SdkConfig
import app.config.TaskConfig
import app.config.TaskSchedulerConfig
import app.config.TaskTriggerRule
import app.config.UdpConfig
import app.config.VideoConfigItem
import app.core2.ActiveConfig
import app.core2.MeasurementSettings
import app.core2.NrStateConfig
import app.core2.ReportSettings
import app.core2.SdkPrioritySettings
import app.core2.TaskRulesConfig
import app.core2.TriggerRules
import config.ConfigMapError
import config.ConfigMapResult
import config.ConfigMapSuccess
import app.speedtest.util.SpeedTestUtils
import delays.CrossTaskDelayJsonMapper
import filters.FilterRule
import org.json.JSONArray
import org.json.JSONObject
import recipe.AssistantResult
import recipe.RecipeGroup
import recipe.RecipeItem
import recipe.RecipeSettings

/**
 * The SDK config JSON, as stored ({"content": {lastModifiedAt, metaId, config_id, config_hash,
 * cohort_id, "config": {report, nr_state_patterns, sdk_priority_list, task_config
 * {cross_task_delays}, tasks, use_telephony_call_state, and the job sections [SECTIONS]}}}); a
 * config without "content" is read as the content, one without "config" as the config. The job
 * sections go over ConfigHelper.defaultConfig() (a section or key that the JSON lacks keeps the
 * default), through ConfigJsonMapper's parsers where it has one: icmp {host, servers, count,
 * packet_size, interval_ms, timeout_ms, traceroute_enabled, max_hops, traceroute_timeout_ms,
 * hop_timeout_ms}; udp {servers (server list), host, packet_count, packet_size, interval_ms,
 * timeout_ms}; upload {url, timeout_ms, threads}; video {items, source_type, video_info_url, player,
 * adaptive, timeout_ms, global_timeout_ms, player_response_regex, consent_url, consent_form_regex,
 * manifest_url}; log_config; recipes [{all_of, any_of: [{path, operator, value}], result {position,
 * payload}}].
 */
class MeasurementConfigJsonMapper(
    private val crossTaskDelayMapper: CrossTaskDelayJsonMapper,
    private val taskSerializer: TaskSerializer
) {
    fun parseConfig(json: String): ConfigMapResult = try {
        val root = JSONObject(json)
        // Each unwrap falls back to the level above, so a wrapped document and a bare config both
        // parse. For example, a root holding only "tasks" serves as both content and config; its
        // hash, metaId, config_id and cohort_id come out as empty strings and lastModifiedAt as 0.
        val content = root.optJSONObject("content") ?: root
        val config = content.optJSONObject("config") ?: content
        // A missing task_config or cross_task_delays gives no delays. An entry that is not an
        // object makes getJSONObject throw, which fails the whole parse.
        val delaysJson = config.optJSONObject("task_config")?.optJSONArray("cross_task_delays") ?: JSONArray()
        // The same delay list feeds both the trigger rules (group, triggers, delayInMs) and the
        // scheduler's TaskConfig.
        val delays = (0 until delaysJson.length()).map { crossTaskDelayMapper.fromJson(delaysJson.getJSONObject(it)) }
        val tasksJson = config.optJSONArray("tasks") ?: JSONArray()
        // A task entry without "name" throws in TaskSerializer.fromJson, so one bad task rejects
        // the whole config.
        val tasks = (0 until tasksJson.length()).map { taskSerializer.fromJson(tasksJson.getJSONObject(it)) }
        val patterns = config.optJSONArray("nr_state_patterns") ?: JSONArray()
        // Built once and used twice: its logging part fills the logging slot, and the whole goes
        // in the sdkConfig slot.
        val sdkConfig = sdkConfig(config)
        // The JSONObject copy keeps only the SECTIONS names the config has. For example, a config
        // with icmp and recipes keeps just those two, holding the values as read rather than the
        // defaults-merged ones.
        ConfigMapSuccess(
            ActiveConfig(
                TaskRulesConfig(TriggerRules(delays.map { TaskTriggerRule(it.group, it.triggers, it.delayInMs) })),
                MeasurementSettings(
                    ReportSettings(config.optString("report")),
                    NrStateConfig((0 until patterns.length()).map { patterns.getString(it) }),
                    SdkPrioritySettings(config.optString("sdk_priority_list")),
                    JSONObject(config, SECTIONS.filter { config.has(it) }.toTypedArray())
                ),
                sdkConfig.logging,
                TaskSchedulerConfig(TaskConfig(delays), tasks, config.optBoolean("use_telephony_call_state")),
                content.optString("config_hash"),
                content.optLong("lastModifiedAt"),
                content.optString("metaId"),
                content.optString("config_id"),
                content.optString("cohort_id"),
                sdkConfig,
                recipes(config.optJSONArray("recipes") ?: JSONArray())
            )
        )
    } catch (e: Exception) {
        // Any Exception from JSON access, the mappers or the defaults becomes the error result
        // carrying its cause.
        ConfigMapError(e)
    }

    /**
     * A section the config lacks becomes an empty object, so every lookup falls back to the
     * matching default field. A present key replaces only that field; for example, icmp {"count":
     * 5} changes count and keeps host and servers.
     */
    private fun sdkConfig(config: JSONObject): SdkConfig {
        val defaults = ConfigHelper.defaultConfig()
        // The server-list, endpoint, player, adaptive and log parsers all come from the delay
        // mapper's shared mapper.
        val mapper = crossTaskDelayMapper.mapper
        val icmp = config.optJSONObject("icmp") ?: JSONObject()
        val udp = config.optJSONObject("udp") ?: JSONObject()
        val upload = config.optJSONObject("upload") ?: JSONObject()
        val video = config.optJSONObject("video") ?: JSONObject()
        val defaultIcmp = defaults.icmp
        val defaultUdp = defaults.udp
        // The defaults need at least one upload server, since upload[0] throws otherwise and
        // parseConfig turns that into ConfigMapError. The result holds exactly this one upload
        // entry.
        val defaultUpload = defaults.throughputServers.upload[0]
        val defaultVideo = defaults.video
        // icmp servers go through SpeedTestUtils.toStringList, and udp servers go through
        // parseServerList into an ArrayList. Video items keep only the VideoConfigItem results of
        // parseEndpointList. Player settings are parsed only when the default video has extra, so
        // a null default stays null. The adaptive and log_config parsers get the default together
        // with a section that may be null.
        return defaults.copy(
            icmp = defaultIcmp.copy(
                host = icmp.optString("host", defaultIcmp.host),
                servers = icmp.optJSONArray("servers")?.let { SpeedTestUtils.toStringList(it) } ?: defaultIcmp.servers,
                count = icmp.optInt("count", defaultIcmp.count),
                packetSize = icmp.optInt("packet_size", defaultIcmp.packetSize),
                intervalMs = icmp.optInt("interval_ms", defaultIcmp.intervalMs),
                timeoutMs = icmp.optLong("timeout_ms", defaultIcmp.timeoutMs),
                tracerouteEnabled = icmp.optBoolean("traceroute_enabled", defaultIcmp.tracerouteEnabled),
                maxHops = icmp.optInt("max_hops", defaultIcmp.maxHops),
                tracerouteTimeoutMs = icmp.optInt("traceroute_timeout_ms", defaultIcmp.tracerouteTimeoutMs),
                hopTimeoutMs = icmp.optInt("hop_timeout_ms", defaultIcmp.hopTimeoutMs)
            ),
            udp = UdpConfig(
                udp.optJSONArray("servers")?.let { ArrayList<Any?>(mapper.parseServerList(it)) } ?: defaultUdp.servers,
                udp.optInt("packet_count", defaultUdp.packetCount),
                udp.optInt("packet_size", defaultUdp.packetSize),
                udp.optLong("timeout_ms", defaultUdp.timeoutMs),
                udp.optInt("interval_ms", defaultUdp.intervalMs),
                udp.optString("host", defaultUdp.host)
            ),
            throughputServers = defaults.throughputServers.copy(upload = arrayListOf(defaultUpload.copy(
                url = upload.optString("url", defaultUpload.url),
                timeoutMs = upload.optLong("timeout_ms", defaultUpload.timeoutMs),
                threads = upload.optInt("threads", defaultUpload.threads)
            ))),
            video = defaultVideo.copy(
                configItems = video.optJSONArray("items")?.let { mapper.parseEndpointList(it).filterIsInstance<VideoConfigItem>() }
                    ?: defaultVideo.configItems,
                sourceType = video.optInt("source_type", defaultVideo.sourceType),
                youtubeUrlFormat = video.optString("video_info_url", defaultVideo.youtubeUrlFormat),
                extra = defaultVideo.extra?.let { mapper.parseInnerTubeConfig(video.optJSONObject("player"), it) },
                adaptiveConfiguration = mapper.parseAdaptiveConfig(video.optJSONObject("adaptive"), defaultVideo.adaptiveConfiguration),
                timeoutMs = video.optLong("timeout_ms", defaultVideo.timeoutMs),
                globalTimeoutMs = video.optLong("global_timeout_ms", defaultVideo.globalTimeoutMs),
                streamUrl = video.optString("player_response_regex", defaultVideo.streamUrl),
                extraValue = video.optString("consent_url", defaultVideo.extraValue),
                redirectUrl = video.optString("consent_form_regex", defaultVideo.redirectUrl),
                streamInfo = video.optString("manifest_url", defaultVideo.streamInfo)
            ),
            logging = mapper.parseLogConfig(config.optJSONObject("log_config"), defaults.logging)
        )
    }

    /**
     * A missing all_of or any_of gives an empty rule list, and a missing result gives a null
     * result. An item that is not an object throws and so fails parseConfig.
     */
    private fun recipes(items: JSONArray): RecipeSettings {
        // array!! runs only when the length came from a non-null array. path and operator are
        // required because getString throws without them, while a missing value is null through
        // opt.
        fun rules(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { array!!.getJSONObject(it) }
            .map { FilterRule(it.opt("value"), it.getString("path"), it.getString("operator")) }
        return RecipeSettings(RecipeGroup((0 until items.length()).map { items.getJSONObject(it) }.map { item ->
            RecipeItem(rules(item.optJSONArray("all_of")), rules(item.optJSONArray("any_of")), item.optJSONObject("result")?.let {
                // A missing position reads as 0 and a missing payload as an empty object.
                AssistantResult(it.optInt("position"), it.optJSONObject("payload") ?: JSONObject())
            })
        }))
    }

    companion object {
        /** The measurement part of the config JSON. */
        @JvmStatic
        fun toJson(mapper: MeasurementConfigJsonMapper, config: MeasurementSettings): JSONObject = JSONObject().apply {
            // Writes report, patterns and priority list from their settings, then copies each kept
            // job section under its own key.
            put("report", config.reportConfig.report)
            put("nr_state_patterns", JSONArray(config.nrStateConfig.patterns))
            put("sdk_priority_list", config.sdkPrioritySettings.sdkPriorityList)
            for (key in config.jobSections.keys()) put(key, config.jobSections.get(key))
        }

        /** The config JSON's job sections. */
        private val SECTIONS = listOf("icmp", "udp", "upload", "video", "log_config", "recipes")
    }
}
