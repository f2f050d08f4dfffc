// Stand-in for Unity's store bridge: keeps each operation's message and answers nothing about a
// purchase.
package com.unity3d.services.store.core.api

object Store {
    val results = HashMap<Int?, String>()

    fun a(operationId: Int?, message: String) {
        results[operationId] = message
    }
}
