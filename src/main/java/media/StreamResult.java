package media;

/**
 * A resolved stream: the URL the player opens (also the video test's UrlResolver).
 */
public class StreamResult implements java.io.Serializable {

    public final String url;

    public StreamResult(String url) {
        this.url = url;
    }

    /** Whether there is a URL to play. */
    public boolean isValid() {
        return url != null && !url.isEmpty();
    }
}
