/*
 * Both methods synchronize on the runner, so the queue and active change under one lock;
 * scheduleNext sets active to the polled task, or to null once the queue is empty.
 */
package exec

import app.dispatch.DispatchRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor

// Hands its tasks to executor one at a time, in the order they came.
class SerialRunner(val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(DispatchRunnable(28, this, command))
        if (active == null) scheduleNext()
    }

    @Synchronized
    fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
