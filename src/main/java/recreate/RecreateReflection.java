/*
 * Looks up hidden ActivityThread and Activity members once, at class load, by reflection, and
 * makes each one accessible. Any lookup that throws leaves null in its place. queueOnStop reads
 * the activity's main thread and token and checks that both the token and the hash still match
 * what the caller captured. It then posts a stop of that token to the front of the main looper's
 * queue. The three-argument performStopActivity is preferred, and the two-argument form is the
 * fallback.
 */
package recreate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** The hidden activity-thread members that recreating an activity below API 28 uses (TargetRunnable code 4); null where absent. */
public final class RecreateReflection {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is initialized before the method fields below because method() reads it, and static
     * initializers run in textual order.
     */
    public static final Class<?> activityThreadClass = find();
    public static final Field mainThreadField = field("mMainThread");
    public static final Field tokenField = field("mToken");
    public static final Method performStopMethod = method("performStopActivity", IBinder.class, boolean.class, String.class);
    public static final Method performStopLegacyMethod = method("performStopActivity", IBinder.class, boolean.class);
    /**
     * Looked up only on API 26 and 27; every other level gets null.
     */
    public static final Method relaunchMethod = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
            ? method("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;

    private RecreateReflection() {
    }

    private static Class<?> find() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field field(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method method(String name, Class<?>... parameters) {
        try {
            // If the class lookup failed, activityThreadClass is null, and the resulting
            // NullPointerException lands in the catch and yields null.
            Method method = activityThreadClass.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Stops the old instance with [token] on the activity thread, as the relaunch skipped it. */
    static boolean queueOnStop(Object token, int hash, Activity activity) {
        try {
            Object thread = mainThreadField.get(activity);
            // A different token or hash means this is not the instance the caller captured, so
            // nothing is queued. A null tokenField throws into the catch, which also returns
            // false.
            if (thread == null || tokenField.get(activity) != token || activity.hashCode() != hash) return false;
            // Posting to the front makes the stop run before messages already waiting on the main
            // looper.
            mainHandler.postAtFrontOfQueue(() -> {
                try {
                    if (performStopMethod != null) performStopMethod.invoke(thread, token, false, "AppCompat recreation");
                    else performStopLegacyMethod.invoke(thread, token, false);
                } catch (Throwable ignored) {
                    // the old instance is left to the framework
                }
            });
            // True only means the stop was queued, not that it ran.
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
