package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.rating.PerformanceLevel;
import app.rating.ResultRatings;
import app.ui.ColorPalette;
import android.os.SystemClock;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import remoteconfig.RemoteConfigRepositoryTest;

/** A result's display: each figure's rating and colour, the rocket override and the relative date. */
@RunWith(RobolectricTestRunner.class)
public class SpeedResultPresenterTest {
    /** Today at noon, so that a few hours back is still today whenever the test runs. */
    private static long now;

    @Before
    public void setUp() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        now = noon.getTimeInMillis();
        // DateUtils reads the framework's clock, which Robolectric runs on its own: set it to the same time.
        SystemClock.setCurrentTimeMillis(now);
    }

    private static SpeedTestResult result(long downloadKbps, long uploadKbps, long latencyMs, long ageMillis) {
        SpeedTestResult result = new SpeedTestResult();
        result.downloadSpeedTrimmed = downloadKbps;
        result.uploadSpeedTrimmed = uploadKbps;
        result.minMedianLatency = latencyMs;
        result.timeMillis = now - ageMillis;
        return result;
    }

    @Test
    public void eachFigureGetsItsOwnRatingAndColour() {
        SpeedResultPresenter presenter = new SpeedResultPresenter(result(20_000, 500, 20, 0), false);
        assertEquals(PerformanceLevel.GOOD, presenter.downloadRating);
        assertEquals(PerformanceLevel.POOR, presenter.uploadRating);
        assertEquals(PerformanceLevel.GREAT, presenter.latencyRating);
        // The overall rating is the worst figure's.
        assertEquals(PerformanceLevel.POOR, presenter.overallRating);
        assertEquals(ColorPalette.INSTANCE.getColorForPerformance(PerformanceLevel.GOOD), presenter.downloadColor);
        assertEquals(ColorPalette.INSTANCE.getColorForPerformance(PerformanceLevel.POOR), presenter.uploadColor);
        assertEquals(ColorPalette.INSTANCE.getColorForPerformance(PerformanceLevel.GREAT), presenter.latencyColor);
    }

    @Test
    public void aRocketResultIsRocketOnEveryFigureWhileTheConfigIsOn() throws Exception {
        SpeedTestResult fast = result(400_000, 200_000, 10, 0);
        assertEquals(PerformanceLevel.GREAT, new SpeedResultPresenter(fast, false).downloadRating);
        RemoteConfigRepositoryTest.activate("rocket_speed_config", "{\"enabled\":true,\"maximum_latency_ms\":30,\"minimum_download_kb\":300000,\"minimum_upload_kb\":150000}");
        SpeedResultPresenter presenter = new SpeedResultPresenter(fast, false);
        assertEquals(PerformanceLevel.ROCKET, presenter.downloadRating);
        assertEquals(PerformanceLevel.ROCKET, presenter.uploadRating);
        assertEquals(PerformanceLevel.ROCKET, presenter.latencyRating);
        assertEquals(PerformanceLevel.ROCKET, presenter.overallRating);
        assertEquals(ColorPalette.INSTANCE.getColorRocket(), presenter.uploadColor);
        // Just under a minimum is not rocket.
        assertFalse(ResultRatings.isRocket(result(400_000, 149_999, 10, 0)));
    }

    private static String relative(long ageMillis) {
        // Half a minute more, so the age is not on a minute's edge; the time of day after the comma
        // is left out.
        String text = new SpeedResultPresenter(result(0, 0, 0, ageMillis + 30_000), false).relativeTime;
        return text.contains(", ") ? text.substring(0, text.indexOf(", ")) : text;
    }

    @Test
    public void theDateIsRelativeForAWeekThenAbsolute() {
        long minute = 60_000L;
        assertEquals("5 min. ago", relative(5 * minute));
        assertEquals("3 hr. ago", relative(3 * 60 * minute));
        assertEquals("2 days ago", relative(2 * 24 * 60 * minute));
        String old = relative(10 * 24 * 60 * minute);
        assertFalse(old, old.contains("ago"));
    }
}
