/*
 * An immutable event value whose four fields are final and set once by the constructor. toString
 * prints "origin=app,name=_e,params=" followed by the params' own text.
 */
package measurement;

/** An event: name, parameters, origin and time. */
public class EventData {
    public final String name;
    public final EventParams params;
    public final String origin;
    public final long timestamp;

    public EventData(String name, EventParams params, String origin, long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "origin=" + origin + ",name=" + name + ",params=" + params;
    }
}
