package app.common.worksource;

import android.os.WorkSource;

import java.lang.reflect.Method;

/** WorkSource's hidden add(int, String) and add(int), or null where the platform lacks them. */
public final class WorkSourceReflection {
    public static final Method addUidNameMethod = find(int.class, String.class);
    public static final Method addUidMethod = find(int.class);

    private WorkSourceReflection() {
    }

    private static Method find(Class<?>... parameterTypes) {
        try {
            return WorkSource.class.getMethod("add", parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }
}
