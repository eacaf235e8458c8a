package com.google.android.exoplayer2

import android.net.Uri
import app.collect.ReadOnlyList

// The media item JobDependencies.a() builds (TTQoSExoPlayer.buildMediaSourceWithUri): id, clipping, the local
// configuration with the URI, live settings and metadata. Only the members JobDependencies reads.

/** Clipping settings builder. */
class MediaItemClippingBuilder

/** Clipping properties built from MediaItemClippingBuilder. */
class MediaItemClipping(val builder: MediaItemClippingBuilder)

/** DRM configuration builder: scheme and licence URI. */
class MediaItemDrmBuilder {
    @JvmField var scheme: Any? = null
    @JvmField var licenseUri: Uri? = null
}

/** DRM configuration built from MediaItemDrmBuilder. */
class MediaItemDrm(val builder: MediaItemDrmBuilder)

/** Live configuration builder: target, min and max offsets (ms), min and max playback speeds. */
class MediaItemLiveBuilder {
    @JvmField var targetOffsetMs: Long = C.TIME_UNSET
    @JvmField var minOffsetMs: Long = C.TIME_UNSET
    @JvmField var maxOffsetMs: Long = C.TIME_UNSET
    @JvmField var minPlaybackSpeed: Float = C.RATE_UNSET
    @JvmField var maxPlaybackSpeed: Float = C.RATE_UNSET
}

/** Live configuration. */
class MediaItemLive(val targetOffsetMs: Long, val minOffsetMs: Long, val maxOffsetMs: Long, val minPlaybackSpeed: Float, val maxPlaybackSpeed: Float)

/** Ads configuration. */
class MediaItemAds

/** Local configuration: URI, MIME type, DRM, ads, stream keys, cache key, subtitles, tag. */
class MediaItemLocalConfig(val uri: Uri, val mimeType: String?, val drm: MediaItemDrm?, val ads: MediaItemAds?, val streamKeys: List<*>?, val customCacheKey: String?, val subtitles: ReadOnlyList?, val tag: Any?)

/** Media metadata; EMPTY is the empty one. */
class MediaItemMetadata {
    companion object {
        @JvmField val EMPTY = MediaItemMetadata()
    }
}

/** Request metadata; EMPTY is the empty one. */
class MediaItemRequestMetadata {
    companion object {
        @JvmField val EMPTY = MediaItemRequestMetadata()
    }
}

/** The media item; EMPTY is the empty one. */
class MediaItemSpec(val mediaId: String, val clipping: MediaItemClipping, val localConfiguration: MediaItemLocalConfig?, val liveConfiguration: MediaItemLive, val mediaMetadata: MediaItemMetadata, val requestMetadata: MediaItemRequestMetadata?) {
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
        @JvmField val EMPTY = MediaItemSpec("", MediaItemClipping(MediaItemClippingBuilder()), null, MediaItemLiveBuilder().let { MediaItemLive(it.targetOffsetMs, it.minOffsetMs, it.maxOffsetMs, it.minPlaybackSpeed, it.maxPlaybackSpeed) }, MediaItemMetadata.EMPTY, MediaItemRequestMetadata.EMPTY)
    }
}
