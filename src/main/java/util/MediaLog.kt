/*
 * Logs every message at error priority through android.util.Log.
 */
package util

import android.util.Log

object MediaLog {
    fun log(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
