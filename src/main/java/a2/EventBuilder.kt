package a2

import transport.EventPriority
import u6.TransportContext

/** Builds a TransportContext. */
class EventBuilder {
    private var backendName: String? = null
    var priority = EventPriority.DEFAULT
    var extras: ByteArray? = null

    fun setBackendName(name: String) = apply { backendName = name }

    fun build() = TransportContext(backendName!!, priority, extras)
}
