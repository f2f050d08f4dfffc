// Stands in for com.google.common.util.concurrent.d0_2: a settable future over guava's AbstractFuture.
package com.google.common.util.concurrent

import futures.PendingResult

class d0_2 : AbstractFuture<Any?>() {
    fun k(future: ListenableFuture<*>) = setFuture(future)

    fun h(result: PendingResult) = try {
        set(result.get())
    } catch (e: Throwable) {
        setException(e)
    }
}
