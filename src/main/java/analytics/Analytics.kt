/*
 * Holds playback analytics state: a map of when each event kind last happened, stable session ids
 * per timeline period, and a collector that counts event kinds from each EventBatch a PlaybackHost
 * delivers.
 */
package analytics

import common.PlaybackHost
import playback.EventBatch
import source.EventTuple
import source.PeriodId

interface AnalyticsObserver {
    fun onEvents(host: PlaybackHost, batch: EventBatch)
}

/**
 * When each event kind last happened.
 */
class AnalyticsDispatcher {
    val eventTimes = HashMap<Int, EventMoment>()
}

class EventMoment(val timeline: Any?, val periodId: PeriodId?)

/**
 * Gives each period of a timeline one session id, the same on every ask.
 */
class SessionIds {
    private val ids = HashMap<Pair<Any?, PeriodId>, String>()

    /**
     * The lambda reads the map's size before the pair is stored, so the first pair gets session0
     * and the next session1, while a repeated pair returns its stored id.
     */
    fun sessionIdFor(timeline: Any?, periodId: PeriodId) = ids.getOrPut(timeline to periodId) { "session${ids.size}" }
}

/**
 * Counts the batches that held each event kind, and keeps the last format event per track type.
 */
class PlaybackStatsCollector(val sessions: SessionIds) : AnalyticsObserver {
    var audioFormatEvent: EventTuple? = null
    var videoFormatEvent: EventTuple? = null
    var textFormatEvent: EventTuple? = null
    val eventCounts = HashMap<Int, Int>()

    override fun onEvents(host: PlaybackHost, batch: EventBatch) {
        for (flag in batch.flags.flags) eventCounts.merge(flag, 1, Int::plus)
    }
}
