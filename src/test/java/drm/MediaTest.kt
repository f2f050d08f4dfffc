/*
 * Exercises media classes through the dispatch kinds. A shadow lets MediaDrm accept only some
 * schemes, so DRM creation can be seen falling back. Reservations show which sessions
 * DrmSessionManager hands out. Playlist loads through PlaylistSource are recorded, and load events
 * are routed into a PlaybackStatsCollector.
 */
package drm

import analytics.*
import android.media.*
import android.net.Uri
import android.os.*
import app.bridge.MultiTaskHandler
import app.dispatch.*
import common.*
import fallback.FallbackHandler
import java.util.UUID
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowLog
import playlist.PlaylistState
import source.*
import stream.*

// Robolectric's MediaDrm takes any scheme; this only (1, n).
@Implements(MediaDrm::class)
class SomeSchemesDrm {
    @Implementation
    protected fun __constructor__(uuid: UUID) {
        // Only UUIDs whose high 64 bits equal 1 are accepted, so UUID(1, n) succeeds while UUID(2,
        // 1) and UUID(3, 3) throw.
        if (uuid.mostSignificantBits != 1L) throw UnsupportedSchemeException("$uuid")
    }
}

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    @Test
    @Config(shadows = [SomeSchemesDrm::class])
    fun createMediaDrmFallsBack() {
        val h = MultiTaskHandler(0)
        // Both n = 1 and n = 2 pass the shadow, so only the high bits decide the outcome.
        for (n in 1L..2) assertTrue(h.createMediaDrm(UUID(1, n)) is PlatformMediaDrm)
        for (u in listOf(UUID(2, 1), UUID(3, 3))) {
            assertTrue(h.createMediaDrm(u) is FallbackHandler)
            // Each failure must also be logged under FrameworkMediaDrm with the rejected UUID in
            // the message.
            assertTrue(ShadowLog.getLogsForTag("FrameworkMediaDrm").any { "$u" in it.msg })
        }
    }

    @Test
    fun reservationAcquires() {
        val fb = FallbackHandler(8)
        val m = DrmSessionManager(UUID(1, 1)) { fb }
        m.playbackLooper = Looper.getMainLooper()
        val r = List(4) { SessionReservation(m, null) }
        // r[0] asks before prepare and ends with no session.
        DispatchRunnable(1, r[0], TrackFormat("x")).run()
        m.prepare()
        // r[1] is released before it asks, so its later request also gives no session.
        r[1].release()
        for (i in 1..3) DispatchRunnable(1, r[i], TrackFormat("f$i")).run()
        assertEquals(listOf(null, null, "f2", "f3"), r.map { (it.session as DrmSession?)?.format?.mimeType })
        assertSame(fb, (r[2].session as DrmSession).backend)
        // Only the two reservations that hold sessions remain tracked. Both sessions come from the
        // factory lambda's fb.
        assertEquals(setOf(r[2], r[3]), m.reservations)
    }

    @Test
    fun playlistLoads() {
        val loads = mutableListOf<Uri>()
        val main = Looper.getMainLooper()
        val src = PlaylistSource(PlaylistTracker())
        val (a, b, c) = listOf("a", "b", "c").map { Uri.parse("h:$it") }
        // Each playlist's loader records the URI it loads, so loads shows the order of every load.
        for (u in listOf(a, b)) src.tracker.playlistStates[u] = PlaylistState(u, Handler(main), 5000) { loads += it; "$it" }
        // Kind 3 loads b, then a, through StreamLoader, giving the first two entries.
        for (u in listOf(b, a)) DispatchRunnable(3, StreamLoader(lazyOf(src)), StreamEntry(u)).run()
        val s = src.tracker.playlistStates[a]!!
        s.refresh(true)
        assertTrue(s.loadPending)
        // refresh(true) leaves a load pending; after the main looper is idled for 5 seconds, that
        // load has run, adding the second a.
        org.robolectric.Shadows.shadowOf(main).idleFor(java.time.Duration.ofSeconds(5))
        assertFalse(s.loadPending)
        // Kind 19 loads c through playlist a's state, giving the final entry.
        DispatchRunnable(19, s, c).run()
        assertEquals(listOf(b, a, a, c), loads)
    }
}

class MediaStatsTest {
    @Test
    fun dispatcherFeedsStats() {
        val c = PlaybackStatsCollector(SessionIds())
        val p = PeriodId("p")
        for ((type, f) in listOf(1 to "a", 2 to "v", 3 to "t", 0 to "v0", 4 to "x"))
            // Types 1, 2 and 3 fill the audio, video and text slots. Type 0 also fills video and
            // replaces v, and type 4 fills none of them.
            CallbackDispatcher(0, EventMoment("T", p), LoadData(TrackFormat(f), 1, type)).invoke(c)
        // An event with no period does not replace the audio format a.
        CallbackDispatcher(0, EventMoment("T", null), LoadData(TrackFormat("n"), 1, 1)).invoke(c)
        val events = listOf(c.audioFormatEvent, c.videoFormatEvent, c.textFormatEvent)
        assertEquals(listOf("a", "v0", "t"), events.map { (it!!.a as TrackFormat).mimeType })
        // The stored session id is the one SessionIds gives for window T and period p.
        assertEquals(c.sessions.sessionIdFor("T", p), events[0]!!.c)

        val d = CallbackDispatcher(0, AnalyticsDispatcher(), object : PlaybackHost {})
        d.deliver(c, FlagBits(1, 5))
        d.deliver(c, FlagBits(5))
        // Each delivery counts every flag it carries, so 5 is counted once per call, giving 2.
        assertEquals(mapOf(1 to 1, 5 to 2), c.eventCounts)

        val got = mutableListOf<Any>()
        val l = MediaEventListener { s, i, d -> got.addAll(listOf(s, i, d)) }
        val load = LoadData(null, null, 2)
        for ((slot, id) in listOf(3 to "a", 7 to "b")) CallbackDispatcher(0, EventTuple(slot, PeriodId(id), null, 0), load).accept(l)
        // accept passes slot, period id and load data to the listener in that order.
        assertEquals(listOf(3, PeriodId("a"), load, 7, PeriodId("b"), load), got)
    }
}
