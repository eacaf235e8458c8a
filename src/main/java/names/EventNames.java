package names;

/** The public name of an internal name: the entry of [to] at the index of [name] in [from], or null. */
public final class EventNames {
    private EventNames() {
    }

    public static String sanitize(String name, String[] from, String[] to) {
        if (name == null) return null;
        for (int i = 0; i < Math.min(from.length, to.length); i++) {
            if (name.equals(from[i])) return to[i];
        }
        return null;
    }
}
