/*
 * Turns rows from log_event_dropped into EventStoreMetrics. Rows are grouped by log source and
 * summed into a total. The window then runs from the stored last-upload time to the store's clock.
 */
package eventstore

import android.database.Cursor
import metrics.DropReason
import metrics.DroppedCount
import metrics.EventStoreMetrics
import metrics.LogSourceDrops

/** Reads (log_source, reason, events_dropped_count) rows into droppedCounts and the summary. */
class CursorConsumer(val store: EventDatabase, val droppedCounts: MutableMap<Any, Any>, val summary: LogDroppedSummary, val kind: Int) :
    (Cursor) -> EventStoreMetrics {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(cursor: Cursor): EventStoreMetrics {
        var total = 0L
        while (cursor.moveToNext()) {
            // Maps the stored number back to a DropReason; a number with no matching constant
            // makes first throw NoSuchElementException.
            val reason = DropReason.values().first { it.number == cursor.getInt(1) }
            (droppedCounts.getOrPut(cursor.getString(0)) { ArrayList<DroppedCount>() } as MutableList<DroppedCount>)
                .add(DroppedCount(reason, cursor.getLong(2)))
            total += cursor.getLong(2)
        }
        // Appends to summary.entries, so a summary reused across calls keeps the entries it
        // already held.
        droppedCounts.forEach { (source, counts) -> summary.entries.add(LogSourceDrops(source as String, counts as List<DroppedCount>)) }
        val since = EventDatabase.tryWithCursor(store.getDatabase().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", null)) {
            // The state table holds the single row inserted at creation, so moveToFirst lands on
            // it.
            it.moveToFirst()
            it.getLong(0)
        }
        summary.window = since..store.clock.getTime()
        summary.totals = total
        return EventStoreMetrics(summary.window, summary.entries, summary.totals, summary.namespace)
    }
}
