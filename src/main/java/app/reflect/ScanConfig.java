/*
 * Parses a JSON configuration into scan scope flags, name pattern lists and size limits. The
 * sections "scope", "privacy_safeguards" and "size_safeguards" are each read in their own try
 * block. A missing or malformed section therefore keeps that section's defaults without affecting
 * the others.
 */
package app.reflect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScanConfig {

  public boolean collectOnlyPublic = false;
  public boolean collectStatic = false;
  public boolean collectOnlyZeroArgument = true;

  public boolean runSensorScan = false;

  public boolean runNetworkCapabilities = true;

  /**
   * Empty by default, so a missing section yields no services, objects or name patterns.
   */
  public JSONArray services = new JSONArray();
  public JSONArray objects = new JSONArray();
  public JSONArray methodWhitelist = new JSONArray();
  public JSONArray methodBlacklist = new JSONArray();
  public JSONArray fieldBlacklist = new JSONArray();

  public int maxRecursionLevel = 6;
  public int maxElements = 10000;
  public int maxStringLength = 100000;

  public ScanConfig(JSONObject config) {
    // Reads within a section stop at the first missing or mistyped key. For example, if
    // "run_sensor_scan" is absent, the first three flags are parsed, but runSensorScan,
    // runNetworkCapabilities, services and objects keep their defaults.
    try {
      JSONObject scope = config.getJSONObject("scope");
      collectOnlyPublic = scope.getBoolean("collect_only_public_methods_and_fields");
      collectStatic = scope.getBoolean("collect_static_methods_and_fields");
      collectOnlyZeroArgument = scope.getBoolean("collect_only_zero_argument_methods");
      runSensorScan = scope.getBoolean("run_sensor_scan");
      runNetworkCapabilities = scope.getBoolean("run_network_capabilities");
      services = scope.getJSONArray("services");
      objects = scope.getJSONArray("objects");
    } catch (JSONException e) {
      // use hard coded default config
    }
    try {
      JSONObject safeguards = config.getJSONObject("privacy_safeguards");
      methodWhitelist = safeguards.getJSONArray("method_pattern_whitelist");
      methodBlacklist = safeguards.getJSONArray("method_pattern_blacklist");
      fieldBlacklist = safeguards.getJSONArray("field_pattern_blacklist");
    } catch (JSONException e) {
      // use hard coded default config
    }
    try {
      // If "max_number_of_elements" is missing, maxRecursionLevel is already updated while
      // maxElements and maxStringLength stay at 10000 and 100000.
      JSONObject size = config.getJSONObject("size_safeguards");
      maxRecursionLevel = size.getInt("max_recursion_level");
      maxElements = size.getInt("max_number_of_elements");
      maxStringLength = size.getInt("max_string_length");
    } catch (JSONException e) {
      // use hard coded default config
    }
  }
}
