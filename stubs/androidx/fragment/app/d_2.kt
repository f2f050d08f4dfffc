// Stands in for androidx.fragment.app.d_2: the task that runs an action for a CallbackToFutureAdapter completer.
package androidx.fragment.app

import androidx.concurrent.futures.CallbackToFutureAdapter
import functions.NoArgFunction
import java.util.concurrent.atomic.AtomicBoolean

class d_2(val flag: AtomicBoolean, val completer: CallbackToFutureAdapter.Completer<Any?>, val action: NoArgFunction) : Runnable {
    override fun run() {
        if (flag.get()) return
        try {
            completer.set(action.invoke())
        } catch (e: Throwable) {
            completer.setException(e)
        }
    }
}
