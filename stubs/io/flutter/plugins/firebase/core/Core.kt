// Stand-ins for the Flutter Firebase core plugin: its task listeners and the Pigeon result types.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

object GeneratedAndroidFirebaseCore {
    interface Result<T> {
        fun success(result: T)
        fun error(error: Throwable)
    }

    interface VoidResult {
        fun success()
        fun error(error: Throwable)
    }
}

object FlutterFirebaseCorePlugin {
    // Answers the result with the task's failure, or else with its outcome.
    fun h(result: GeneratedAndroidFirebaseCore.VoidResult, task: Task<*>) {
        val e = task.exception
        if (e != null) result.error(e) else result.success()
    }

    fun <T> o(result: GeneratedAndroidFirebaseCore.Result<T?>, task: Task<T>) {
        val e = task.exception
        if (e != null) result.error(e) else result.success(task.result)
    }

    @Suppress("UNCHECKED_CAST")
    fun m(name: String, source: TaskCompletionSource<*>) = (source as TaskCompletionSource<Any?>).setResult(name)
}
