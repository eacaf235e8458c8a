/*
 * Holds the context, host and sink for a collection, with a started flag, and offers two static
 * helpers. One serialises an object reflectively into a JSON output under its simple class name.
 * The other counts the leaf values of a JSON tree.
 */
package app.reflect;

import android.content.Context;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import app.host.HostComponent;

import app.network.ReflectiveSerializer;

import app.sink.ResultSink;

import app.util.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.welcome.ScanNameFilter;

public final class DataCollector {
  public final AtomicBoolean started = new AtomicBoolean(false);

  public final ResultSink sink;
  public final Context context;
  public final HostComponent host;

  public DataCollector(Context context, HostComponent host, ResultSink sink) {
    this.context = context;
    this.host = host;
    this.sink = sink;
  }

  // Counts leaf values, descending into nested objects.
  public static int countElements(JSONObject object) {
    int count = 0;
    for(Iterator<String> iter = object.keys(); iter.hasNext();) {
      String key = iter.next();
      try {
        // Any value that is not a JSONObject, arrays included, counts as one. For example,
        // {"a":1,"b":{"c":2,"d":[3,4]}} gives 1 + (1 + 1) = 3.
        JSONObject subObject = (JSONObject) object.get(key);
        count += countElements(subObject);
      } catch (JSONException | ClassCastException e) {
        count++;
      }
    }
    return count;
  }

  public static void putCollectedObject(
      Object object, JSONObject outputObject, ScanConfig config, ScanNameFilter filter) {
    // A null object adds nothing. Otherwise the entry key is the object's simple class name, so
    // two objects of the same simple name share one key.
    if (object != null) {
      ReflectiveSerializer serializer = new ReflectiveSerializer(object, 0, config, filter);
      AndroidUtils.putJson(
          outputObject, object.getClass().getSimpleName(), serializer.toJson());
    }
  }
}
