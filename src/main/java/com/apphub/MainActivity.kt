/*
 * Wires the Flutter side of the activity and serves picture-in-picture requests.
 * configureFlutterEngine builds the package plugin, subscribes it to package broadcasts and binds
 * three method channels. handlePipCall enters the mode and, only on success, sets up a
 * PipController, a PipSession and a check posted on the main looper.
 */
package com.apphub

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.bridge.MultiTaskHandler
import app.dispatch.DispatchRunnable
import app.dispatch.SwitchingHandler
import app.manager.PackageManagerPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import pictureinpicture.PipController
import pictureinpicture.PipSession

class MainActivity : FlutterActivity() {

    /**
     * The app's start: every channel the Dart side talks to is registered here.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        val plugin = PackageManagerPlugin(this, flutterEngine)
        // The package data scheme is required because these broadcasts carry a package: URI, and a
        // filter without a matching scheme receives none of them.
        registerReceiver(plugin.packageReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addDataScheme("package")
        })
        MethodChannel(messenger, "com.apphub/package_methods").setMethodCallHandler(SwitchingHandler(plugin, 0))
        MethodChannel(messenger, "com.apphub/pip").setMethodCallHandler(SwitchingHandler(this, 15))
        MethodChannel(messenger, "com.apphub/cast").setMethodCallHandler(MultiTaskHandler(0))
    }

    companion object {
        /**
         * "enterPictureInPicture" puts the activity into picture-in-picture and starts the check
         * that tears the media session down once the activity has left it.
         */
        fun handlePipCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "enterPictureInPicture" -> {
                    // Default params set no aspect ratio and no actions; false means the activity
                    // did not enter the mode.
                    val entered = activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
                    if (entered) {
                        val controller = PipController(activity, Handler(Looper.getMainLooper()))
                        val check = DispatchRunnable(-1, controller, PipSession(activity))
                        // Stored before posting, so the check finds itself on the controller when
                        // it runs.
                        controller.exitCheck = check
                        // The first run comes 100 ms later on the main thread; handler was set
                        // just above, so the !! cannot fail.
                        controller.handler!!.postDelayed(check, 100L)
                    }
                    // Both outcomes go back through success, and the boolean tells Dart whether
                    // entry happened.
                    result.success(entered)
                }
                else -> result.notImplemented()
            }
        }
    }
}
