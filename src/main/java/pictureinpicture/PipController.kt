/*
 * Shared, mutable holder for the exit check; its nullable fields let the check clear them.
 */
package pictureinpicture

import android.app.Activity
import android.os.Handler

// What the picture-in-picture exit check works on; the check drops handler and exitCheck once done.
class PipController(var activity: Activity?, var handler: Handler?) {
    var exitCheck: Runnable? = null
}
