package media;

/**
 * A resolved stream: the URL the player opens (also the video test's UrlResolver).
 */
public class StreamResult {

    public final String url;

    public StreamResult(String url) {
        this.url = url;
    }
}
