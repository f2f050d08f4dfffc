// Stand-ins for Crashlytics' SessionReportingCoordinator and Utils continuations: each hands back
// the task's result.
package com.google.firebase.crashlytics.internal.common

import com.google.android.gms.tasks.Task
import java.util.concurrent.CountDownLatch

class SessionReportingCoordinator {
    companion object {
        fun <T> b(coordinator: SessionReportingCoordinator, task: Task<T>): T? = task.result
    }
}

object Utils {
    // Counts the latch down so its waiter goes on.
    fun <T> a(latch: CountDownLatch, task: Task<T>): T? {
        latch.countDown()
        return task.result
    }
}
