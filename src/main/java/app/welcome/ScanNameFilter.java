package app.welcome;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

import app.reflect.ScanConfig;

/**
 * Name filter of the reflection scan: the scan config's pattern arrays as lists of regular
 * expressions.
 */
public final class ScanNameFilter {
    public final List<Pattern> fieldBlacklist;
    public final List<Pattern> methodWhitelist;
    public final List<Pattern> methodBlacklist;

    public ScanNameFilter(ScanConfig config) {
        this.fieldBlacklist = patterns(config.fieldBlacklist);
        this.methodWhitelist = patterns(config.methodWhitelist);
        this.methodBlacklist = patterns(config.methodBlacklist);
    }

    private static List<Pattern> patterns(JSONArray array) {
        List<Pattern> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(Pattern.compile(array.optString(i)));
        }
        return list;
    }

    /** True when some pattern matches the whole name. */
    public static boolean matchesAny(String name, List patterns) {
        for (Object pattern : patterns) {
            if (((Pattern) pattern).matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }
}
