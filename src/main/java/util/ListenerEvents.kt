/*
 * Declares callback shapes for values, listener events and flag batches.
 */
package util

import common.FlagBits

interface ValueConsumer<T> {
    fun accept(value: T)
}

interface ListenerEvent<T> {
    fun invoke(listener: T)
}

interface BatchListenerEvent<T> {
    fun deliver(listener: T, flags: FlagBits)
}
