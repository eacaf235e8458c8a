package com.google.android.exoplayer2

import android.net.Uri
import app.collect.ReadOnlyList

// The media item e1_2.a() builds (TTQoSExoPlayer.buildMediaSourceWithUri): id, clipping, the local
// configuration with the URI, live settings and metadata. Only the members e1_2 reads.

/** Clipping settings builder. */
class f1_2

/** Clipping properties built from f1_2. */
class h1_2(val builder: f1_2)

/** DRM configuration builder: scheme (a) and licence URI (b). */
class i1_2 {
    @JvmField var a: Any? = null
    @JvmField var b: Uri? = null
}

/** DRM configuration built from i1_2. */
class j1_2(val builder: i1_2)

/** Live configuration builder: target, min and max offsets (ms), min and max playback speeds. */
class k1_2 {
    @JvmField var a: Long = -9223372036854775807L
    @JvmField var b: Long = -9223372036854775807L
    @JvmField var c: Long = -9223372036854775807L
    @JvmField var d: Float = -3.4028235E38f
    @JvmField var e: Float = -3.4028235E38f
}

/** Live configuration. */
class l1_2(val targetOffsetMs: Long, val minOffsetMs: Long, val maxOffsetMs: Long, val minPlaybackSpeed: Float, val maxPlaybackSpeed: Float)

/** Ads configuration. */
class d1_2

/** Local configuration: URI, MIME type, DRM, ads, stream keys, cache key, subtitles, tag. */
class m1_2(val uri: Uri, val mimeType: String?, val drm: j1_2?, val ads: d1_2?, val streamKeys: List<*>?, val customCacheKey: String?, val subtitles: ReadOnlyList?, val tag: Any?)

/** Media metadata; X is the empty one. */
class t1_2 {
    companion object {
        @JvmField val X = t1_2()
    }
}

/** Request metadata; s is the empty one. */
class n1_2 {
    companion object {
        @JvmField val s = n1_2()
    }
}

/** The media item; v is the empty one. */
class r1_2(val mediaId: String, val clipping: h1_2, val localConfiguration: m1_2?, val liveConfiguration: l1_2, val mediaMetadata: t1_2, val requestMetadata: n1_2?) {
    /** The player's MediaItem of this item: id, URI, MIME type, cache key and live offsets. */
    fun toMediaItem(): MediaItem = MediaItem.Builder()
        .setMediaId(mediaId)
        .setUri(localConfiguration?.uri)
        .setMimeType(localConfiguration?.mimeType)
        .setCustomCacheKey(localConfiguration?.customCacheKey)
        .setLiveConfiguration(MediaItem.LiveConfiguration.Builder()
            .setTargetOffsetMs(liveConfiguration.targetOffsetMs).setMinOffsetMs(liveConfiguration.minOffsetMs)
            .setMaxOffsetMs(liveConfiguration.maxOffsetMs).setMinPlaybackSpeed(liveConfiguration.minPlaybackSpeed)
            .setMaxPlaybackSpeed(liveConfiguration.maxPlaybackSpeed).build())
        .build()

    companion object {
        @JvmField val v = r1_2("", h1_2(f1_2()), null, k1_2().let { l1_2(it.a, it.b, it.c, it.d, it.e) }, t1_2.X, n1_2.s)
    }
}
