// Stand-in for Flutter's BinaryMessenger: instead of passing encoded messages to the engine, it
// keeps each channel's handler under the channel's name for the Dart side of a run to call.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, Any?>()
}
