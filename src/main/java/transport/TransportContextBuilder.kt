/*
 * Collects context fields; priority defaults to DEFAULT, and build throws NullPointerException if
 * setBackendName was never called.
 */
package transport

/** Builds a TransportContext. */
class TransportContextBuilder {
    private var backendName: String? = null
    var priority = EventPriority.DEFAULT
    var extras: ByteArray? = null

    fun setBackendName(name: String) = apply { backendName = name }

    fun build() = TransportContext(backendName!!, priority, extras)
}
