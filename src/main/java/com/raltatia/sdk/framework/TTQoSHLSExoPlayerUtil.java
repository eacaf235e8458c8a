package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * HLS media sources, through exoplayer-hls when it is present (looked up by name, as the module is
 * optional); null without it, which the test reports as MEDIA_INVALID_STATE.
 */
final class TTQoSHLSExoPlayerUtil {
    private TTQoSHLSExoPlayerUtil() {
    }

    static MediaSource buildHLSMediaSourceWithUri(Context context, Uri uri, boolean useMediaItem) {
        try {
            Class<?> factoryClass = Class.forName("com.google.android.exoplayer2.source.hls.HlsMediaSource$Factory");
            Object factory = factoryClass.getConstructor(DataSource.Factory.class).newInstance(new DefaultDataSource.Factory(context));
            return (MediaSource) factoryClass.getMethod("createMediaSource", MediaItem.class).invoke(factory, MediaItem.fromUri(uri));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
