package media;

/**
 * A video-only stream with its separate audio stream.
 */
public class PairStreamResult extends StreamResult {

    public final String audioUrl;

    public PairStreamResult(String video, String audio) {
        super(video);
        this.audioUrl = audio;
    }
}
