/*
 * Launches MainActivity under Robolectric and asks the package manager channel for every app,
 * system ones included. It pumps the main looper until the reply arrives and prints one app map
 * per line, with byte arrays shortened to their length.
 */
package com.apphub

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: Robolectric launches MainActivity, and this plays the Dart side. It calls
 * queryApps on com.apphub/package_manager and prints the reply, one app a line.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val handler = activity.flutterEngine.dartExecutor.binaryMessenger
            .handlers["com.apphub/package_manager"] as MethodChannel.MethodCallHandler
        // Null stands for "no reply yet"; any callback sets it to a non-null value here except
        // success(null).
        var reply: Any? = null
        handler.onMethodCall(MethodCall("queryApps", mapOf("includeSystem" to true)), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = errorCode }
            override fun notImplemented() { reply = "not implemented" }
        })
        // queryApps builds the list on its own thread and replies on the main thread.
        while (reply == null) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        (reply as List<*>).forEach { app ->
            val fields = (app as Map<*, *>).mapValues { (_, v) -> if (v is ByteArray) "${v.size} bytes of PNG" else v }
            println(fields)
        }
    }
}
