/*
 * Manages DRM sessions over a swappable backend. DrmSessionManager counts prepare and release
 * calls and keeps one backend, made by its provider, between the first prepare and the matching
 * last release. acquireSession opens a DrmSession on that backend, and releasing the session
 * closes it. SessionReservation removes itself from its manager's set on release.
 */
package drm

import android.media.MediaDrm
import android.os.Looper
import common.TrackFormat
import java.util.UUID

interface DrmBackend {
    fun openSession(): ByteArray
    fun closeSession(id: ByteArray)
    fun release()
}

fun interface MediaDrmProvider {
    fun createMediaDrm(uuid: UUID): DrmBackend
}

interface DrmSessionHandle {
    fun release()
}

/**
 * A scheme the device does not support makes MediaDrm throw UnsupportedSchemeException here.
 */
class PlatformMediaDrm(uuid: UUID) : DrmBackend {
    private val drm = MediaDrm(uuid)

    override fun openSession(): ByteArray = drm.openSession()

    override fun closeSession(id: ByteArray) = drm.closeSession(id)

    @Suppress("DEPRECATION")
    override fun release() = drm.release()
}

class DrmSession(val backend: DrmBackend, val format: TrackFormat) : DrmSessionHandle {
    /**
     * The backend session opens at construction, so every DrmSession holds a live id.
     */
    val id = backend.openSession()

    override fun release() = backend.closeSession(id)
}

/**
 * Holds a backend for its scheme, made by the provider, while prepared at least once.
 */
class DrmSessionManager(val uuid: UUID, val provider: MediaDrmProvider) {
    var prepareCount = 0
    var playbackLooper: Looper? = null
    val reservations = HashSet<SessionReservation>()
    private var backend: DrmBackend? = null

    fun prepare() {
        // Only the step from 0 to 1 creates the backend; nested prepares share it.
        if (prepareCount++ == 0) backend = provider.createMediaDrm(uuid)
    }

    fun release() {
        // Only the step from 1 to 0 releases the backend, so each release must pair with a
        // prepare.
        if (--prepareCount == 0) {
            backend?.release()
            backend = null
        }
    }

    /**
     * The sessions post no events, so the looper, dispatcher and report flag go unused.
     */
    fun acquireSession(looper: Looper, eventDispatcher: Any?, format: TrackFormat, report: Boolean): DrmSessionHandle =
        DrmSession(backend!!, format)
}

/**
 * A session reserved ahead of playback; DispatchRunnable kind 1 acquires it.
 */
class SessionReservation(val manager: DrmSessionManager, val eventDispatcher: Any?) : DrmSessionHandle {
    var released = false
    var session: DrmSessionHandle? = null

    override fun release() {
        // The session is cleared after closing, so a second release closes nothing and removes
        // nothing.
        released = true
        session?.release()
        session = null
        manager.reservations.remove(this)
    }
}
