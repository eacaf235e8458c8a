package utils;

import android.content.Context;

public final class ResourceLookup {
    private ResourceLookup() {
    }

    /** The id of the app resource named [name] of the type [type] stands for (String: a string); 0 if none. */
    public static int findResource(String name, Context context, Class<?> type) {
        String kind = type == String.class ? "string" : type.getSimpleName().toLowerCase();
        return context.getResources().getIdentifier(name, kind, context.getPackageName());
    }
}
