/*
 * Implements DrmBackend without platform calls, so none of its methods can throw an
 * unsupported-scheme error.
 */
package fallback

import drm.DrmBackend

/**
 * The backend for schemes the device lacks: its sessions are empty and nothing is held.
 */
class FallbackHandler(val kind: Int) : DrmBackend {
    override fun openSession() = ByteArray(0)

    override fun closeSession(id: ByteArray) {}

    override fun release() {}
}
