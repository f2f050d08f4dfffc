/*
 * Routes the platform's back gestures to one Runnable: the companion hands the activity's
 * OnBackInvokedDispatcher to a BackDispatcher, which registers a callback that runs that action.
 */
package activity

import android.app.Activity
import android.os.Build
import android.window.OnBackInvokedDispatcher

// Hands back gestures to one action.
class BackDispatcher(private val onBack: Runnable) {
    /**
     * Registered at PRIORITY_DEFAULT, the callback ignores the gesture itself and only runs
     * onBack.
     */
    fun attach(invoker: OnBackInvokedDispatcher) =
        invoker.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) { onBack.run() }
}

open class BackAwareActivity : Activity() {
    companion object {
        // Hooks the dispatcher to the platform's back gestures, which exist from API 33.
        @JvmStatic
        fun addObserverForBackInvoker(activity: BackAwareActivity, dispatcher: BackDispatcher) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) dispatcher.attach(activity.onBackInvokedDispatcher)
        }
    }
}
