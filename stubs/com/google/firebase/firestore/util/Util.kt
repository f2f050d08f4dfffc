// Stand-ins for Firestore's util Util, Listener, IntFunction and BiFunction.
package com.google.firebase.firestore.util

import com.google.android.gms.tasks.Task

object Util {
    fun <T> e(task: Task<T>): T? = task.result
}

interface Listener<T> {
    fun onValue(value: T)
}

interface IntFunction<R> {
    fun apply(value: Int): R
}

interface BiFunction<T, U, R> {
    fun apply(first: T, second: U): R
}
