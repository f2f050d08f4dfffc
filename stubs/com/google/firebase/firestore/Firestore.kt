// Stand-ins for Firestore's FirebaseFirestoreException, Transaction, LoadBundleTaskProgress and
// OnProgressListener.
package com.google.firebase.firestore

/**
 * Built with no message or code here, while Firestore's exception is constructed with a message
 * and a Code.
 */
class FirebaseFirestoreException : Exception()

class Transaction

class LoadBundleTaskProgress

interface OnProgressListener<T> {
    fun onProgress(progress: T)
}
