/*
 * Handles NetworksLoaded events only by asking whether debug logging is enabled for the
 * Crashlytics tag; the answer is discarded.
 */
package app.logging;

import android.util.Log;

import app.events.NetworksLoaded;

public final class CrashlyticsLogger implements EventLogger {
  @Override
  public final void onEvent(NetworksLoaded event) {
    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG);
  }
}
