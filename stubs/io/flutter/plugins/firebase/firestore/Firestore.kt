// Stand-ins for the Flutter Firebase Firestore plugin and its Pigeon Result.
package io.flutter.plugins.firebase.firestore

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.Transaction

object GeneratedAndroidFirebaseFirestore {
    interface Result {
        fun success(result: Any?)
    }
}

// Keeps each started transaction under its id.
class FlutterFirebaseFirestorePlugin {
    val transactions = HashMap<String, Transaction>()

    companion object {
        fun M(plugin: FlutterFirebaseFirestorePlugin, id: String, transaction: Transaction) {
            plugin.transactions[id] = transaction
        }

        fun I(plugin: FlutterFirebaseFirestorePlugin, source: TaskCompletionSource<*>) = source.setResult(null)

        fun R(value: Boolean, result: GeneratedAndroidFirebaseFirestore.Result) = result.success(value)
    }
}
