/*
 * Owns one MediaSession tagged pip for the picture-in-picture period; setActive toggles it and
 * Media.release frees it.
 */
package pictureinpicture

import android.content.Context
import android.media.session.MediaSession

// The media session shown while in picture-in-picture; active from the start.
class PipSession(context: Context) {
    var mediaSession: Media? = Media(MediaSession(context, "pip").apply { isActive = true })

    fun setActive(active: Boolean) {
        // Does nothing once mediaSession has been set to null.
        mediaSession?.session?.isActive = active
    }

    class Media(val session: MediaSession) {
        /** Releases the session. */
        fun release() = session.release()
    }
}
