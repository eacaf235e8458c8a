/*
 * Follows one activity through recreation: onActivityStarted marks it started, and
 * onActivityDestroyed drops the reference and marks it destroyed. On a later pause of any
 * activity, if the tracked one was destroyed without ever starting, onActivityPaused asks
 * RecreateReflection.queueOnStop to queue its stop. It passes the token, the saved hash and the
 * paused activity.
 */
package recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Watches the activity being recreated: once its old instance is destroyed without a stop, the stop is queued. */
public final class RecreateCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object currentlyRecreatingToken;
    private Activity recreatingActivity;
    private final int activityHash;
    private boolean started;
    private boolean destroyed;
    private boolean stopQueued;

    public RecreateCallbacks(Activity activity) {
        this.recreatingActivity = activity;
        // The hash outlives the reference, which is cleared on destroy.
        this.activityHash = activity.hashCode();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (recreatingActivity == activity) started = true;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (recreatingActivity == activity) {
            // Dropping the reference stops these callbacks from holding the destroyed instance.
            recreatingActivity = null;
            destroyed = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // queueOnStop is only called once the other checks pass.
        if (destroyed && !stopQueued && !started && RecreateReflection.queueOnStop(currentlyRecreatingToken, activityHash, activity)) {
            // After one success, later pauses skip the call.
            stopQueued = true;
            currentlyRecreatingToken = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }
}
