package appstats;

/** An activity of the app-performance test (e.g. browsing). */
public class ActivityEntry {
    public final String name;

    public ActivityEntry(String name) {
        this.name = name;
    }
}
