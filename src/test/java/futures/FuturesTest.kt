/*
 * Checks adapters that turn deferreds, callbacks, Guava futures and streams into futures or copied
 * results, each built through a dispatch kind. The queue collects executor tasks, so a test
 * decides when they run and can cancel a future before its work starts. SerialRunner is checked to
 * pass only one task at a time to its executor.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter.getFuture
import app.dispatch.CallbackDispatcher
import app.dispatch.DispatchRunnable
import app.dispatch.SwitchingHandler
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.d0_2
import exec.SerialRunner
import functions.NoArgFunction
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.*
import org.junit.Test
import java.io.*
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future

class FuturesTest {
    private val boom = IOException()
    private val queue = ArrayList<Runnable>()

    /**
     * Returns the cause an ExecutionException carries, so tests compare it with boom by identity.
     */
    private fun failure(f: Future<*>) = assertThrows(ExecutionException::class.java) { f.get() }.cause

    @Test
    fun deferredFuture() {
        val d = List(3) { CompletableDeferred<Any?>() }
        val f = d.map { getFuture(SwitchingHandler(it, 0)) }
        // CallbackToFutureAdapter puts the resolver's tag into the future's toString.
        assertTrue(f[0].toString().contains("Deferred.asListenableFuture"))
        d[0].complete(5)
        d[1].completeExceptionally(boom)
        // Each outcome of the deferred maps across: a value, a failure as the cause, and
        // cancellation.
        d[2].cancel()
        assertEquals(5, f[0].get())
        assertSame(boom, failure(f[1]))
        assertTrue(f[2].isCancelled)
    }

    @Test
    fun dispatcherFuture() {
        var runs = 0
        fun start(fail: Boolean) = getFuture(CallbackDispatcher(Executor { queue.add(it) }, NoArgFunction { if (fail) throw boom else ++runs }))
        val f = start(false)
        val g = start(true)
        // This future is cancelled before the queue drains, so its action never runs and runs ends
        // at 1.
        start(false).cancel(true)
        queue.forEach { it.run() }
        assertEquals(1, f.get())
        assertSame(boom, failure(g))
        assertEquals(1, runs)
    }

    @Test
    fun settableFuture() {
        fun run(kind: Int, source: Any) = d0_2().also { DispatchRunnable(kind, it, source).run() }
        // This form puts the target first and passes kind 0 second; it copies the finished
        // future's value into the settable one.
        assertEquals(3, d0_2().also { DispatchRunnable(it, 0, Futures.immediateFuture(3)).run() }.get())
        assertSame(boom, failure(run(4, Futures.immediateFailedFuture<Any>(boom))))
        assertEquals(4, run(5, PendingResult { 4 }).get())
        // Kind 5 evaluates the PendingResult, setting its value or, when it throws, its exception.
        assertSame(boom, failure(run(5, PendingResult { throw boom })))
    }

    @Test
    fun serialRunner() {
        val log = ArrayList<String>()
        val runner = SerialRunner(Executor { queue.add(it) })
        runner.execute { log.add("a"); throw boom }
        runner.execute { log.add("b") }
        // The second task is held back until the first has run.
        assertEquals(1, queue.size)
        assertThrows(IOException::class.java) { queue[0].run() }
        // The first task's exception still lets the second task be queued, and it then runs.
        queue[1].run()
        assertEquals(listOf("a", "b"), log)
    }

    @Test
    fun streamCopy() {
        val out = ByteArrayOutputStream()
        // Kind 2 copies the whole input stream into the output.
        DispatchRunnable(2, ByteArrayInputStream("abc".toByteArray()), out).run()
        assertEquals("abc", out.toString())
        val broken = object : InputStream() { override fun read(): Int = throw boom }
        // A read failure propagates out of run rather than being swallowed.
        assertThrows(IOException::class.java) { DispatchRunnable(2, broken, out).run() }
    }
}
