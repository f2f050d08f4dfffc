// Stand-in for Play services' TaskCompletionSource: settles its task.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    private val task = Task<T>()

    fun setResult(result: T?) {
        // A second call overwrites the stored value, whereas Play services' setResult throws once
        // the task is already complete.
        task.result = result
    }

    fun setException(e: Exception) {
        task.exception = e
    }
}
