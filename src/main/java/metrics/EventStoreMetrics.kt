/*
 * Metrics result types: the overall record, plus lists per source that pair each DropReason with
 * its count.
 */
package metrics

/** Dropped-event counts over window (last upload to now), per log source, with their total. */
data class EventStoreMetrics(val window: LongRange?, val logSources: List<Any>, val totals: Long?, val namespace: String)

data class DroppedCount(val reason: DropReason, val count: Long)

data class LogSourceDrops(val logSource: String, val counts: List<DroppedCount>)
