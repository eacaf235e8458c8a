package media;

/**
 * No stream could be resolved (also the video test's EmptyUrlResolver).
 */
public class EmptyStreamResult extends StreamResult {

    public EmptyStreamResult() {
        super("");
    }
}
