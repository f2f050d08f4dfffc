/*
 * FlagSetter raises its AtomicBoolean when run, so other threads can see the change;
 * InlineExecutor is an executor kept as an enum singleton.
 */
package concurrent

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class FlagSetter(val flag: AtomicBoolean, val kind: Int) : Runnable {
    override fun run() = flag.set(true)
}

// Runs each command on the calling thread.
enum class InlineExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
