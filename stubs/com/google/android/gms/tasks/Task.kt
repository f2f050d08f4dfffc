// Stand-in for Play services' Task: holds the result or the exception its TaskCompletionSource
// sets.
package com.google.android.gms.tasks

class Task<T> {
    /**
     * Reading result gives null when nothing was set or the task failed, whereas Play services'
     * Task.getResult throws in both cases.
     */
    var result: T? = null
        internal set
    var exception: Exception? = null
        internal set
}
