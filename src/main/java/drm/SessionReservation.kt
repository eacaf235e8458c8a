package drm

import com.google.android.exoplayer2.drm.DrmSessionEventListener

/**
 * A session acquired ahead of playback and kept in its manager's [Manager.reservations] until
 * released (TargetRunnable code 13 releases it once, on the playback thread).
 */
class SessionReservation(val manager: Manager, val eventDispatcher: DrmSessionEventListener.EventDispatcher?) {
    var session: ManagedDrmSession? = null
    var released = false

    /** The owner of the reservations not yet released. */
    class Manager {
        val reservations: MutableSet<SessionReservation> = HashSet()
    }
}
