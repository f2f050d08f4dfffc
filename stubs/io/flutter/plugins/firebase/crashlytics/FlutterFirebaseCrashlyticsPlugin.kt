// Stand-in for the Flutter Firebase Crashlytics plugin: keeps the message it is handed.
package io.flutter.plugins.firebase.crashlytics

class FlutterFirebaseCrashlyticsPlugin {
    var message: String? = null

    companion object {
        fun n(plugin: FlutterFirebaseCrashlyticsPlugin, message: String) {
            plugin.message = message
        }
    }
}
