/*
 * Value types for stored events: a row id with its context and payload, and an immutable event
 * whose Builder copies the metadata, applies additions and builds a fresh copy.
 */
package eventstore

import transport.TransportContext

fun interface DbFunction<T, R> {
    fun apply(input: T): R
}

class StoredEvent(val id: Long, val context: TransportContext, val event: LoggedEvent)

data class MetadataEntry(val name: String, val value: String)

data class LoggedEvent(val transportName: String, val timeMs: Long, val metadata: Map<String, String> = emptyMap()) {
    fun toBuilder() = Builder(this)

    class Builder(private val base: LoggedEvent) {
        private val metadata = base.metadata.toMutableMap()

        fun addMetadata(name: String, value: String) = apply { metadata[name] = value }

        fun build() = base.copy(metadata = metadata)
    }
}
