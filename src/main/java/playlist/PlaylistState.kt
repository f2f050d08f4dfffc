/*
 * Rate-limits playlist loads. refresh loads at once when deferring is not allowed or the interval
 * has passed, and otherwise posts one delayed load. loadFrom stores the result and moves the next
 * allowed time.
 */
package playlist

import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import app.dispatch.DispatchRunnable

/**
 * One playlist of a source, loaded by loader at most once every minInterval ms when deferring
 * is allowed.
 */
class PlaylistState(val url: Uri, val handler: Handler, val minInterval: Long, val loader: (Uri) -> String) {
    var playlist: String? = null
    var loadPending = false
    private var nextLoadAt = 0L

    fun refresh(allowDeferred: Boolean) {
        // Example: with minInterval 5000 and the last load at 10000, nextLoadAt is 15000, so a
        // refresh at 12000 waits 3000 ms.
        val wait = nextLoadAt - SystemClock.elapsedRealtime()
        if (!allowDeferred || wait <= 0) {
            loadFrom(url)
        } else if (!loadPending) {
            loadPending = true
            handler.postDelayed(DispatchRunnable(19, this, url), wait)
        }
    }

    fun loadFrom(uri: Uri) {
        playlist = loader(uri)
        nextLoadAt = SystemClock.elapsedRealtime() + minInterval
    }
}
