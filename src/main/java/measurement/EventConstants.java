package measurement;

/** Internal event names and the public names they are logged under (same index). */
public final class EventConstants {
    public static final String[] EVENT_TYPE = {"_cmp", "_e", "_s", "_vs"};
    public static final String[] PARAM_TYPE = {"campaign_details", "user_engagement", "session_start", "screen_view"};

    private EventConstants() {
    }
}
