// Stand-in for Crashlytics' CrashlyticsWorker continuations.
package com.google.firebase.crashlytics.internal.concurrency

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task

object CrashlyticsWorker {
    // Runs the action, then hands back the task's result.
    fun <T> d(action: Runnable, task: Task<T>): T? {
        action.run()
        return task.result
    }

    // Hands the task's result to the continuation and returns the task it makes.
    @Suppress("UNCHECKED_CAST")
    fun e(continuation: SuccessContinuation<*, *>, task: Task<*>): Task<*> =
        (continuation as SuccessContinuation<Any?, Any?>).then(task.result)
}
