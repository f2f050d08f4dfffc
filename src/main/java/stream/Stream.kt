/*
 * Streaming types: an entry URL, a tracker with one PlaylistState per URI, a source over it and a
 * loader with a lazy owner.
 */
package stream

import android.net.Uri
import playlist.PlaylistState

class StreamEntry(val url: Uri)

class PlaylistTracker {
    val playlistStates = HashMap<Uri, PlaylistState>()
}

class PlaylistSource(val tracker: PlaylistTracker)

/**
 * owner yields the PlaylistSource once it exists.
 */
class StreamLoader(val owner: Lazy<Any>)
