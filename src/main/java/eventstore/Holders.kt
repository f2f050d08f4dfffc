/*
 * Two plain holders: one pairs the event store with the upload scheduler, the other gathers
 * metrics data before it is built.
 */
package eventstore

class TransportContextHolder(val eventStore: EventDatabase, val scheduler: UploadJobScheduler)

/** What CursorConsumer gathers before it builds the EventStoreMetrics. */
class LogDroppedSummary {
    var window: LongRange? = null
    var entries: MutableList<Any> = ArrayList()
    var totals: Long? = null
    var namespace = ""
}
