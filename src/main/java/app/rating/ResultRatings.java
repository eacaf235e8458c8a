package app.rating;

import app.result.SpeedTestResult;
import io.sentry.DiContainer;
import model.RocketConfig;
import remoteconfig.RemoteConfigRepository;

/**
 * An app offered for the app-performance test: its id and its display name; and the rating rules of
 * a whole result.
 */
public class ResultRatings {
    public String id;
    public String name;

    /** The overall level of a result: ROCKET for a rocket result, else the worst of its three figures. */
    public static PerformanceLevel rate(PerformanceClassifier classifier, SpeedTestResult result) {
        if (isRocket(result)) return PerformanceLevel.ROCKET;
        PerformanceLevel download = classifier.classify(result.downloadSpeedTrimmed, TestType.DOWNLOAD);
        PerformanceLevel upload = classifier.classify(result.uploadSpeedTrimmed, TestType.UPLOAD);
        PerformanceLevel latency = classifier.classify(result.minMedianLatency, TestType.LATENCY);
        PerformanceLevel worst = download.compareTo(upload) < 0 ? download : upload;
        return worst.compareTo(latency) < 0 ? worst : latency;
    }

    /**
     * True while the remote rocket config (RemoteConfigRepository.getRocketConfig) is on and the
     * result reaches its minimum speeds and maximum latency.
     */
    public static boolean isRocket(SpeedTestResult result) {
        RocketConfig config = ((RemoteConfigRepository) DiContainer.get(RemoteConfigRepository.class)).getRocketConfig();
        return result != null && config.getEnabled()
                && result.downloadSpeedTrimmed >= config.getMinimumDownloadKb()
                && result.uploadSpeedTrimmed >= config.getMinimumUploadKb()
                && result.minMedianLatency <= config.getMaximumLatencyMs();
    }
}
