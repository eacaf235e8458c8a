package config

import org.json.JSONArray

/** A fetched remote config: its rollouts and template version. */
class ConfigSnapshot(val rolloutMetadata: JSONArray, val templateVersion: Long)
