// Stand-ins for Firebase's inject Deferred (with its DeferredHandler) and Provider.
package com.google.firebase.inject

/**
 * Declares no get, unlike Firebase's Provider, whose get returns the provided instance.
 */
interface Provider<T>

interface Deferred<T> {
    interface DeferredHandler<T> {
        fun handle(provider: Provider<T>)
    }
}
