// Stand-ins for Firestore's core FirestoreClient, Query, Transaction, TransactionRunner and
// ActivityScope: continuations hand back the task's result, runnables keep or pass on their values.
package com.google.firebase.firestore.core

import android.app.Activity
import android.util.Log
import androidx.fragment.app.p0_2
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.auth.User

class FirestoreClient {
    var user: User? = null
    var list: List<*>? = null

    companion object {
        fun <T> g(task: Task<T>): T? = task.result

        fun k(token: String?) {
            Log.d("FirestoreClient", "token: $token")
        }

        fun o(client: FirestoreClient, source: TaskCompletionSource<*>) = source.setResult(null)

        fun s(list: List<*>, client: FirestoreClient) {
            client.list = list
        }

        fun v(client: FirestoreClient, user: User) {
            client.user = user
        }
    }
}

object Query {
    fun a(value: Int) = value
}

class Transaction {
    companion object {
        fun <T> a(transaction: Transaction, task: Task<T>): T? = task.result

        fun <T> b(task: Task<T>): T? = task.result
    }
}

// Settles its source when the commit task ends: with the commit's failure, or else with the result.
class TransactionRunner {
    val source = TaskCompletionSource<Any?>()

    companion object {
        fun a(runner: TransactionRunner, transaction: Transaction, commit: Task<*>) = c(runner, commit, commit)

        fun c(runner: TransactionRunner, result: Task<*>, commit: Task<*>) {
            val e = commit.exception
            if (e != null) runner.source.setException(e) else runner.source.setResult(result.result)
        }
    }
}

// Keeps the runnable to run when the activity stops, per activity.
object ActivityScope {
    val onStop = HashMap<Any, Runnable>()

    fun a(activity: p0_2, action: Runnable) {
        // Only stores the runnable, keyed by activity, so a later one for the same activity
        // replaces the earlier, and nothing here runs it; Firestore's ActivityScope acts on each
        // bound registration when the activity stops.
        onStop[activity] = action
    }

    fun b(activity: Activity, action: Runnable) {
        onStop[activity] = action
    }
}
