// Stand-in for FirebaseCrashlytics: its failure listener logs the exception.
package com.google.firebase.crashlytics

import android.util.Log

object FirebaseCrashlytics {
    fun a(e: Exception) {
        Log.e("FirebaseCrashlytics", e.message, e)
    }
}
