/*
 * Immutable routing key for events; withPriority copies it at a new priority and shares the same
 * extras array.
 */
package transport

/** Where events go: a backend, at a priority, with optional backend extras. */
class TransportContext(val backendName: String, val priority: EventPriority, val extras: ByteArray?) {
    fun withPriority(p: EventPriority) = TransportContext(backendName, p, extras)

    companion object {
        fun builder() = TransportContextBuilder()
    }
}
