// Stand-in for Flutter's BasicMessageChannel: only the handler and reply types the app uses.
package io.flutter.plugin.common

class BasicMessageChannel {
    interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    interface Reply<T> {
        fun reply(reply: T?)
    }
}
