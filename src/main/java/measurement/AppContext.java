package measurement;

/** The app an event belongs to: its engine key and app id. */
public class AppContext {
    public final String key;
    public final String appId;

    public AppContext(String key, String appId) {
        this.key = key;
        this.appId = appId;
    }
}
