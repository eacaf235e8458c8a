/*
 * Listens for sensor events and stores a reflective JSON snapshot of each event in the shared
 * output object under the key "SensorEvent". Each new event therefore replaces the previous
 * snapshot. Accuracy changes are ignored.
 */
package app.reflect;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.network.ReflectiveSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import app.welcome.ScanNameFilter;

public final class SensorCollector implements SensorEventListener {

  public final DataCollector owner;
  public final JSONObject outputObject;
  public final ScanConfig config;
  public final ScanNameFilter filter;

  public SensorCollector(DataCollector owner, JSONObject outputObject, ScanConfig config, ScanNameFilter filter) {
    this.owner = owner;
    this.outputObject = outputObject;
    this.config = config;
    this.filter = filter;
  }

  @Override
  public final void onSensorChanged(final SensorEvent event) {
    // Throws NullPointerException before any serialisation if owner is null.
    owner.getClass();
    try {
      ReflectiveSerializer serializer = new ReflectiveSerializer(event, 0, config, filter);
      outputObject.put(SensorEvent.class.getSimpleName(), serializer.toJson());
    } catch (JSONException ignore) {}
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
