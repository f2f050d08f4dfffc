// Stand-in for Flutter's EventChannel: registers the stream handler on the messenger under the
// channel's name.
package io.flutter.plugin.common

class EventChannel(val messenger: BinaryMessenger, val name: String) {
    fun setStreamHandler(handler: StreamHandler?) {
        messenger.handlers[name] = handler
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        /**
         * Only success is declared, while Flutter's EventSink also has error and endOfStream.
         */
        fun success(event: Any?)
    }
}
