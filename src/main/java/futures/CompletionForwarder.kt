/*
 * Serves as a completion handler: it takes the job's final cause and settles the
 * CallbackToFutureAdapter completer to match.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

// Settles the completer from the finished job: its value, its cancellation, or its failure.
class CompletionForwarder(val kind: Int, val completer: CallbackToFutureAdapter.Completer<Any?>, val job: Job) : (Throwable?) -> Unit {

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        when (cause) {
            // A null cause means normal completion, so getCompleted has a value; a Job that is not
            // a Deferred fails the cast.
            null -> completer.set((job as Deferred<*>).getCompleted())
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
