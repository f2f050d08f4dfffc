/*
 * Bridges Flutter to Android's package manager through a method channel that lists installed apps
 * and an event channel that pushes package change notices. A queryApps call scans packages on a
 * new thread and posts the list back to the main looper. eventSink is set when Dart starts
 * listening and cleared on cancel, so events are sent only while a listener exists. Properties
 * initialize in declaration order, so both channels are registered before packageReceiver is
 * created.
 */
package app.manager

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import com.apphub.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import receivers.PackageChangeReceiver
import java.io.ByteArrayOutputStream
import java.io.File

class PackageManagerPlugin(
    val activity: MainActivity,
    flutterEngine: FlutterEngine
) {
    /**
     * Stays null while Dart has no active listener on the package_events channel.
     */
    var eventSink: io.flutter.plugin.common.EventChannel.EventSink? = null

    init {
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.apphub/package_manager"
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "queryApps" -> {
                    // A missing argument counts as false, so system apps are left out by default.
                    val includeSystem = call.argument<Boolean>("includeSystem") ?: false
                    // Keeps the scan off the thread handling the call, and queryPackages delivers
                    // the reply itself.
                    Thread { queryPackages(this, includeSystem, result) }.start()
                }
                else -> result.notImplemented()
            }
        }

        EventChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.apphub/package_events"
        ).setStreamHandler(object : io.flutter.plugin.common.EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: io.flutter.plugin.common.EventChannel.EventSink?) {
                eventSink = events
            }
            override fun onCancel(arguments: Any?) { eventSink = null }
        })
    }

    val packageReceiver = PackageChangeReceiver(this, 1)

    fun notifyPackageEvent(action: String, pkg: String) {
        // Looked up at notification time; a package that is no longer installed yields null
        // instead of an error.
        val versionCode = getVersionCode(pkg)
        val msg = mapOf("action" to action, "packageName" to pkg, "versionCode" to versionCode)
        // Events sent while no listener is attached are dropped.
        eventSink?.success(msg)
    }

    fun getVersionCode(pkg: String): Long? {
        return try {
            val info = activity.packageManager.getPackageInfo(pkg, 0)
            // longVersionCode exists from API 28 (P), and older releases fall back to the int
            // versionCode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                info.longVersionCode else info.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) { null }
    }

    companion object {
        // Replaces unpaired UTF-16 surrogates with U+FFFD.
        fun sanitize(s: String): String {
            val sb = StringBuilder(s.length)
            var i = 0
            while (i < s.length) {
                val c = s[i]
                when {
                    c.isHighSurrogate() -> {
                        if (i + 1 < s.length && s[i + 1].isLowSurrogate()) {
                            sb.append(c).append(s[i + 1])
                            i += 2
                        } else {
                            sb.append('\uFFFD')
                            i++
                        }
                    }
                    // Reaching here means the low surrogate had no high surrogate before it, since
                    // paired lows are consumed two at a time above.
                    c.isLowSurrogate() -> { sb.append('\uFFFD'); i++ }
                    else -> { sb.append(c); i++ }
                }
            }
            return sb.toString()
        }

        fun queryPackages(plugin: PackageManagerPlugin, includeSystem: Boolean, result: MethodChannel.Result) {
            val installed = mutableListOf<Map<String, Any?>>()
            val pm = plugin.activity.packageManager
            val packages = pm.getInstalledPackages(PackageManager.GET_META_DATA)
            for (pkg in packages) {
                // A package without applicationInfo gets flags 0 and so counts as non-system.
                val flags = pkg.applicationInfo?.flags ?: 0
                // Preinstalled apps that have not been updated count as system apps.
                val isSystem = (flags and ApplicationInfo.FLAG_SYSTEM) != 0 &&
                               (flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                if (!includeSystem && isSystem) continue

                var label: String = pkg.applicationInfo?.loadLabel(pm)?.toString() ?: pkg.packageName
                label = sanitize(label)
                val versionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                    pkg.longVersionCode else pkg.versionCode.toLong()

                var iconBytes: ByteArray? = null
                try {
                    val drawable = pkg.applicationInfo?.loadIcon(pm)
                    if (drawable != null) {
                        // Icons are rasterized to 48x48 ARGB, and PNG is lossless, so the quality
                        // value 80 has no effect.
                        val size = 48
                        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        drawable.setBounds(0, 0, size, size)
                        drawable.draw(canvas)
                        val baos = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos)
                        // The bitmap is freed once its bytes are in the stream.
                        bitmap.recycle()
                        iconBytes = baos.toByteArray()
                    }
                } catch (_: Exception) {}

                var appSize = 0L
                try {
                    // Only the length of the base APK file at sourceDir is counted, and any
                    // failure leaves 0.
                    appSize = File(pkg.applicationInfo?.sourceDir ?: "").length()
                } catch (_: Exception) {}

                installed.add(mapOf(
                    "appName" to label,
                    "packageName" to pkg.packageName,
                    "version" to sanitize(pkg.versionName ?: "Unknown"),
                    "versionCode" to versionCode,
                    "icon" to iconBytes,
                    "firstInstallTime" to pkg.firstInstallTime,
                    "lastUpdateTime" to pkg.lastUpdateTime,
                    "size" to appSize,
                    "isSystem" to isSystem
                ))
            }
            // The reply is posted to the main looper because Flutter expects channel results on
            // the platform thread.
            Handler(Looper.getMainLooper()).post { result.success(installed) }
        }
    }
}
