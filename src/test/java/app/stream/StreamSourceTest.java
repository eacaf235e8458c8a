/*
 * Runs the stream sources and the live check against a VideoServer started for each test,
 * asserting on the URLs they resolve and the requests the server logged. InnerTubeStreamSource
 * posts to the server's player endpoint and picks a format for each quality name.
 * PlayerResponseSource and FormPostStreamSource resolve through a page URL template that takes the
 * video id, and RegexStreamMapParser is tested alone on plain strings.
 */
package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ads.AdvertisingIds;
import app.config.InnerTubeConfig;
import app.connection.ConnectionDetailsFetcher;
import app.livevideo.LiveVideoChecker;
import app.livevideo.LiveVideoDetector;
import app.network.HttpDownloader;
import app.location.request.VideoMeasurementResultMapper;
import app.measure.MeasurementHelper;
import app.video.ManifestType;
import app.video.SourceDependencies;
import java.util.regex.Pattern;
import media.EmptyStreamResult;
import media.PairStreamResult;
import media.StreamResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import videoserver.VideoServer;

/** The stream sources resolve a video id through the stand-in's endpoints; the live check reads DASH type and marker. */
@RunWith(RobolectricTestRunner.class)
public class StreamSourceTest {
    private VideoServer server;
    private MeasurementHelper helper;

    @Before
    public void start() throws Exception {
        // A new server for each test means server.requests starts empty, so index 0 is the test's
        // first request.
        server = VideoServer.start();
        helper = new MeasurementHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    private InnerTubeStreamSource innerTube(String quality) {
        // Points the player endpoint at the local server; the key, client name and version then
        // show up in the logged POST.
        InnerTubeConfig config = new InnerTubeConfig(server.base() + "/player", "K", "WEB", "2.0", "UA");
        return new InnerTubeStreamSource(helper, new SourceDependencies(), quality, ManifestType.UNKNOWN, new VideoMeasurementResultMapper(), config, new AdvertisingIds());
    }

    @Test
    public void innerTubePicksTheFormatOfTheQualityAndChecksItsUrls() {
        StreamResult hd = innerTube("HD").fetch("abc", null);
        assertEquals(server.base() + "/media/v22.mp4", hd.url);
        // The key and video id travel as query parameters, and the client context as a JSON body.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("POST /player?key=K&video_id=abc {\"context\":{\"client\":{\"clientName\":\"WEB\",\"clientVersion\":\"2.0\"}}}"));

        StreamResult pair = innerTube("HD_1080").fetch("abc", null);
        assertEquals(server.base() + "/media/v137.mp4", pair.url);
        // HD_1080 resolves to separate video and audio URLs, returned as a PairStreamResult.
        assertEquals(server.base() + "/media/a140.mp4", ((PairStreamResult) pair).audioUrl);
        // SD_480's video URL answers 404, so nothing is returned
        assertTrue(innerTube("SD_480").fetch("abc", null) instanceof EmptyStreamResult);
        // An empty id and an id the server doesn't know both give EmptyStreamResult rather than an
        // exception.
        assertTrue(innerTube("HD").fetch("", null) instanceof EmptyStreamResult);
        assertTrue(innerTube("HD").fetch("zzz", null) instanceof EmptyStreamResult);
    }

    @Test
    public void playerResponseAndFormPostSourcesResolveThroughTheirPages() {
        PlayerResponseSource info = new PlayerResponseSource(helper, new SourceDependencies(), "ADAPTIVE", ManifestType.UNKNOWN, new VideoMeasurementResultMapper(), new AdvertisingIds());
        // resolve fills the %s in the page template with the video id.
        assertEquals(server.base() + "/media/manifest.mpd", info.resolve("abc", server.base() + "/get_video_info?video_id=%s").url);

        // Captures hidden field names and values from the watch page; the asserted POST shows them
        // sent to the form URL.
        MeasurementHelper params = new MeasurementHelper(Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\""));
        FormPostStreamSource form = new FormPostStreamSource(helper, new SourceDependencies(), "SD", ManifestType.UNKNOWN,
                new RegexStreamMapParser("(?s)(\\{.*\\})"), params, server.base() + "/form", new AdvertisingIds());
        assertEquals(server.base() + "/media/v18.mp4", form.resolve("abc", server.base() + "/watch?v=%s").url);
        // One request follows the form POST, so the POST is read from the second-to-last entry.
        String post = server.requests.get(server.requests.size() - 2);
        assertTrue(post, post.startsWith("POST /form ") && post.contains("token=t0k3n") && post.contains("v=abc"));
    }

    @Test
    public void regexParserNarrowsTheTextToGroupOneBeforeParsing() {
        RegexStreamMapParser parser = new RegexStreamMapParser("stream_map=\"([^\"]*)\"");
        // Group one narrows the text to the map. Entries are split on commas and each URL is
        // decoded, so %2F becomes / and %20 a space.
        assertEquals("http://h/a b", parser.parseStreamMap("x stream_map=\"itag=18&url=http%3A%2F%2Fh%2Fa%20b,itag=22&url=u22\" y").get("18"));
        assertEquals("u22", parser.parseStreamMap("stream_map=\"itag=18&url=u18,itag=22&url=u22\"").get("22"));
        assertTrue(parser.parseStreamMap("no map here").isEmpty());
        // Both null and text without a match give an empty map.
        assertTrue(parser.parseStreamMap(null).isEmpty());
    }

    @Test
    public void liveCheckNeedsTheDashContentTypeAndNoWasLiveMarker() throws Exception {
        LiveVideoDetector checker = new LiveVideoChecker(new HttpDownloader(helper), new ConnectionDetailsFetcher(helper));
        // Only live.mpd is expected to pass; each of the other three fails one of the two
        // conditions.
        assertTrue(checker.isLiveVideo(server.base() + "/media/live.mpd"));
        assertFalse(checker.isLiveVideo(server.base() + "/media/waslive.mpd"));
        assertFalse(checker.isLiveVideo(server.base() + "/watch?v=abc"));
        assertFalse(checker.isLiveVideo(server.base() + "/media/none.mpd"));
    }
}
