/*
 * Feeds three AnalyticsListener callbacks into an ExoPlayerAnalyticsListener that wraps an
 * ExoPlayerTest, then checks the named events the test recorded and the Message sent to its player
 * Messenger. The Messenger's Handler runs on the main looper, so messages reach the list only
 * after ShadowLooper.idleMainLooper.
 */
package com.raltatia.sdk.common.measurements.videotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import app.events.Event;
import app.videoplayer.ExoPlayerTest;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime;
import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Player callbacks, as ExoPlayer 2.19 calls them, reach the video test as named events. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerAnalyticsListenerTest {
    /**
     * The first argument is the event's realtimeMs, 42, which shows up as the last bandwidth entry
     * asserted below.
     */
    private static final EventTime TIME = new EventTime(42, Timeline.EMPTY, 0, null, 7, Timeline.EMPTY, 0, null, 7, 100);

    private static List<String> names(ExoPlayerTest test) {
        List<String> names = new ArrayList<>();
        // Each event is a Pair of name and values, and only the name is kept.
        for (Pair<String, List<Event>> event : test.getEvents()) names.add(event.getFirst());
        return names;
    }

    @Test
    public void firstFrameBandwidthAndPlayingReachTheTest() {
        ExoPlayerTest test = new ExoPlayerTest();
        List<Message> messages = new ArrayList<>();
        test.setPlayerMessenger(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg once handleMessage returns, so a copy is stored.
                messages.add(Message.obtain(msg));
            }
        }));
        AnalyticsListener listener = new ExoPlayerAnalyticsListener(test);

        // the overload ExoPlayer 2.19 calls
        listener.onRenderedFirstFrame(TIME, new Object(), 3);
        // The arguments are load time 1000 ms, 5000 bytes loaded and a 2500000 bit/s estimate.
        // They come back in that order after TEST_TIME_MS, followed by the realtime 42.
        listener.onBandwidthEstimate(TIME, 1000, 5000, 2500000);
        listener.onIsPlayingChanged(TIME, true);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("RENDERED_FIRST_FRAME", "BANDWIDTH_ESTIMATE", "IS_PLAYING_CHANGED"), names(test));
        // Index 1 is the bandwidth event, given the order asserted above.
        List<Event> bandwidth = test.getEvents().get(1).getSecond();
        assertEquals("TEST_TIME_MS", bandwidth.get(0).getName());
        assertEquals(1000, bandwidth.get(1).getValue());
        assertEquals(5000L, bandwidth.get(2).getValue());
        assertEquals(2500000L, bandwidth.get(3).getValue());
        assertEquals(42L, bandwidth.get(4).getValue());
        // Of the three callbacks, only one sent a message to the player.
        assertEquals(1, messages.size());
        assertEquals(12, messages.get(0).what);
        assertTrue(messages.get(0).getData().getBoolean("is_playing"));
    }
}
