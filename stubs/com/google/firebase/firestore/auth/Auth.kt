// Stand-ins for Firestore's auth User and credential providers.
package com.google.firebase.firestore.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.inject.Provider

class User

object FirebaseAppCheckTokenProvider {
    fun <T> c(task: Task<T>): T? = task.result
}

// Keeps the provider its deferred handler is handed.
class FirebaseAuthCredentialsProvider {
    var provider: Provider<*>? = null

    companion object {
        fun b(credentials: FirebaseAuthCredentialsProvider, provider: Provider<*>) {
            credentials.provider = provider
        }
    }
}
