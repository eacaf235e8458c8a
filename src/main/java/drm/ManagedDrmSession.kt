package drm

/** A DRM session that is acquired and released by reference count (TargetRunnable code 14 releases one). */
typealias ManagedDrmSession = com.google.android.exoplayer2.drm.DrmSession
