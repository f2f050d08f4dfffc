// Stand-ins for the Flutter Firestore plugin's LoadBundleStreamHandler (its failure listener
// hands the exception to the sink) and TransactionStreamHandler's listener.
package io.flutter.plugins.firebase.firestore.streamhandler

import com.google.firebase.firestore.Transaction
import io.flutter.plugin.common.EventChannel

class LoadBundleStreamHandler {
    companion object {
        fun a(handler: LoadBundleStreamHandler, sink: EventChannel.EventSink, e: Exception) = sink.success(e)
    }
}

object TransactionStreamHandler {
    interface OnTransactionStartedListener {
        fun onStarted(transaction: Transaction)
    }
}
