package u5

import b7.EventStore
import eventstore.UploadJobScheduler

class TransportContextHolder(val eventStore: EventStore, val scheduler: UploadJobScheduler)

/** What CursorConsumer gathers before it builds the EventStoreMetrics. */
class LogDroppedSummary {
    var window: LongRange? = null
    var entries: MutableList<Any> = ArrayList()
    var totals: Long? = null
    var namespace = ""
}
