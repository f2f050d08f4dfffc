/*
 * Shared media types: a track's MIME type, an opaque player marker and a list of event kinds.
 */
package common

data class TrackFormat(val mimeType: String)

/**
 * The player whose events are delivered.
 */
interface PlaybackHost

/**
 * The event kinds of one batch.
 */
class FlagBits(vararg val flags: Int)
