/*
 * Drives MainActivity's Flutter channels as the Dart side would. The call helper looks up a
 * channel's handler on the engine's messenger, invokes a method and idles the main looper until a
 * reply comes. Each test starts with a fresh activity and two installed packages, one plain and
 * one flagged as system. The tests cover app listing, per-package methods, package broadcasts,
 * picture-in-picture polling and teardown, and the cast channel's fixed answers.
 */
package com.apphub

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.app.PictureInPictureParams
import android.os.Handler
import android.os.Looper
import app.dispatch.DispatchRunnable
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import pictureinpicture.PipController
import pictureinpicture.PipSession
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Set in start before every test, so each test gets its own activity and package manager.
     */
    private lateinit var activity: MainActivity

    /** The Dart side's view of one call: what the handler answered. */
    private class Reply : MethodChannel.Result {
        var value: Any? = null
        /**
         * A separate flag is needed because success(null) is a real reply, for example
         * getAppVersionName for a missing package. A null value alone cannot tell answered from
         * pending.
         */
        var answered = false
        override fun success(result: Any?) { value = result; answered = true }
        /**
         * Errors and notImplemented become strings such as "error:INVALID_ARGUMENT", so
         * assertEquals can compare every kind of reply.
         */
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = "error:$errorCode"; answered = true }
        override fun notImplemented() { value = "notImplemented"; answered = true }
    }

    private fun call(channel: String, method: String, args: Map<String, Any?>? = null): Any? {
        val handler = activity.flutterEngine.dartExecutor.binaryMessenger.handlers[channel] as MethodChannel.MethodCallHandler
        val reply = Reply()
        handler.onMethodCall(MethodCall(method, args), reply)
        // Listing apps runs on its own thread and answers on the main thread.
        while (!reply.answered) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return reply.value
    }

    /**
     * Every installed package reports version 2.1, code 21 and an APK path built from its name,
     * which later assertions expect.
     */
    private fun install(name: String, flags: Int) = shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
        packageName = name
        versionName = "2.1"
        longVersionCode = 21L
        applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags; sourceDir = "/data/app/$name.apk" }
    })

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        install("org.example.notes", 0)
        install("org.example.system", ApplicationInfo.FLAG_SYSTEM)
    }

    @Test
    fun queryAppsLeavesOutSystemAppsUnlessAsked() {
        // With no arguments, queryApps leaves out packages flagged FLAG_SYSTEM.
        val apps = call("com.apphub/package_manager", "queryApps") as List<*>
        val notes = apps.map { it as Map<*, *> }.single { it["packageName"] == "org.example.notes" }
        assertEquals(listOf("2.1", 21L, false), listOf(notes["version"], notes["versionCode"], notes["isSystem"]))
        assertFalse(apps.any { (it as Map<*, *>)["packageName"] == "org.example.system" })
        // includeSystem true adds the system package back, reported with isSystem true.
        val all = call("com.apphub/package_manager", "queryApps", mapOf("includeSystem" to true)) as List<*>
        assertTrue(all.any { (it as Map<*, *>)["packageName"] == "org.example.system" && it["isSystem"] == true })
    }

    @Test
    fun packageMethodsAnswerForInstalledAndMissingPackages() {
        val channel = "com.apphub/package_methods"
        val names = (call(channel, "getInstalledApps") as List<*>).map { (it as Map<*, *>)["packageName"] }
        assertTrue("org.example.notes" in names && "org.example.system" !in names)
        val notes = mapOf("packageName" to "org.example.notes")
        val gone = mapOf("packageName" to "org.example.gone")
        assertEquals(listOf(true, false), listOf(call(channel, "isAppInstalled", notes), call(channel, "isAppInstalled", gone)))
        assertEquals("/data/app/org.example.notes.apk", call(channel, "getApkPath", notes))
        assertEquals(listOf("2.1", 21L), listOf(call(channel, "getAppVersionName", notes), call(channel, "getAppVersionCode", notes)))
        // A missing package gives success(null) for both version queries rather than an error.
        assertEquals(listOf(null, null), listOf(call(channel, "getAppVersionName", gone), call(channel, "getAppVersionCode", gone)))

        // openApp answers false while the package has no launcher activity. It answers true once a
        // MAIN and LAUNCHER filter is registered.
        assertEquals(false, call(channel, "openApp", notes))
        shadowOf(activity.packageManager).addActivityIfNotPresent(ComponentName("org.example.notes", "org.example.notes.Main"))
        shadowOf(activity.packageManager).addIntentFilterForActivity(
            ComponentName("org.example.notes", "org.example.notes.Main"),
            android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals(true, call(channel, "openApp", notes))
        assertEquals("org.example.notes", shadowOf(activity).nextStartedActivity.component?.packageName)
        // uninstallApp does not remove anything itself. It starts an ACTION_DELETE intent with a
        // package: URI and answers true.
        assertEquals(true, call(channel, "uninstallApp", notes))
        val prompt = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DELETE, Uri.parse("package:org.example.notes")), listOf(prompt.action, prompt.data))
    }

    @Test
    fun packageMethodsRejectMissingNamesAndUnknownMethods() {
        for (method in listOf("isAppInstalled", "getApkPath", "getAppVersionName", "getAppVersionCode", "openApp", "uninstallApp")) {
            // An empty map lacks packageName, and every per-package method must reply
            // INVALID_ARGUMENT. The method name is passed as the assertion message.
            assertEquals(method, "error:INVALID_ARGUMENT", call("com.apphub/package_methods", method, emptyMap()))
        }
        // An unknown method falls through to notImplemented.
        assertEquals("notImplemented", call("com.apphub/package_methods", "formatDisk"))
    }

    @Test
    fun packageEventsReachTheListeningSink() {
        val events = mutableListOf<Any?>()
        val stream = activity.flutterEngine.dartExecutor.binaryMessenger.handlers["com.apphub/package_events"] as EventChannel.StreamHandler
        stream.onListen(null, object : EventChannel.EventSink { override fun success(event: Any?) { events.add(event) } })
        // Broadcasts are delivered on the main looper, so the idle below is what makes them reach
        // the sink.
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")))
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.gone")))
        shadowOf(Looper.getMainLooper()).idle()
        // After onCancel, the REPLACED broadcast must produce no event, so the list holds only the
        // two sent while listening.
        stream.onCancel(null)
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.example.notes")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(
            mapOf("action" to Intent.ACTION_PACKAGE_ADDED, "packageName" to "org.example.notes", "versionCode" to 21L),
            mapOf("action" to Intent.ACTION_PACKAGE_REMOVED, "packageName" to "org.example.gone", "versionCode" to null)
        ), events)
    }

    @Test
    fun pictureInPictureChecksUntilTheActivityLeavesIt() {
        assertEquals(true, call("com.apphub/pip", "enterPictureInPicture"))
        assertTrue(activity.isInPictureInPictureMode)
        val looper = shadowOf(Looper.getMainLooper())
        // While the activity stays in picture-in-picture, a check is always scheduled after 350
        // ms.
        looper.idleFor(Duration.ofMillis(350))
        assertTrue(looper.nextScheduledTaskTime > Duration.ZERO)
        // Robolectric's shadow keeps the mode in a field. Clearing it makes the activity appear to
        // have left picture-in-picture.
        ReflectionHelpers.setField(shadowOf(activity), "isInPictureInPictureMode", false)
        looper.idleFor(Duration.ofMillis(100))
        // A zero duration means the looper has nothing queued, so polling stopped after the check
        // saw the exit.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
        assertEquals("notImplemented", call("com.apphub/pip", "leave"))
    }

    @Test
    fun exitCheckTearsTheSessionDownOnceOutOfPictureInPicture() {
        val controller = PipController(activity, Handler(Looper.getMainLooper()))
        val session = PipSession(activity)
        val media = session.mediaSession!!
        // Kind -1 with the controller and session is the exit check. Storing it as
        // controller.exitCheck lets the teardown below be checked for clearing it.
        val check = DispatchRunnable(-1, controller, session).also { controller.exitCheck = it }
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        check.run()
        // While still in picture-in-picture, a run keeps the media session active and queues
        // another check.
        assertTrue(media.session.isActive && shadowOf(Looper.getMainLooper()).nextScheduledTaskTime > Duration.ZERO)
        ReflectionHelpers.setField(shadowOf(activity), "isInPictureInPictureMode", false)
        check.run()
        assertFalse(media.session.isActive)
        // Once out of picture-in-picture, one run releases the media session and clears the
        // session's media, the controller's handler and its exitCheck. It queues nothing more.
        assertEquals(listOf(null, null, null), listOf(session.mediaSession, controller.handler, controller.exitCheck))
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun castMethodsAnswerAtOnce() {
        val answers = listOf("discoverDevices", "startReceiver", "stopReceiver", "castToDevice", "stopCasting", "pair")
            .map { call("com.apphub/cast", it) }
        // Each cast method answers at once with a fixed value; pair is not handled and gives
        // notImplemented.
        assertEquals(listOf(emptyList<Any>(), true, true, true, true, "notImplemented"), answers)
    }
}
