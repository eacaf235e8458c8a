package measurement;

/** A named value (a user property, or the source of an event record). */
public class UserPropertyRecord {
    public final String name;
    private final Object value;

    public UserPropertyRecord(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
