// Stand-in for the Flutter engine: no Dart runs here. It holds the messenger through which the
// Dart side of a run (the README's example, a test) reaches the handlers the app registered.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

/**
 * Built with no Context, unlike Flutter's engine, whose constructors take one.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
