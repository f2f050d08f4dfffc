// Stand-ins for the Flutter Firebase auth plugin and its Pigeon host API handlers, which reply
// with the message they get.
package io.flutter.plugins.firebase.auth

import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.plugin.common.BasicMessageChannel

class FlutterFirebaseAuthPlugin {
    companion object {
        fun M(plugin: FlutterFirebaseAuthPlugin, source: TaskCompletionSource<*>) = source.setResult(null)
    }
}

object GeneratedAndroidFirebaseAuth {
    interface GenerateInterfaces {
        companion object {
            fun a(api: GenerateInterfaces, message: Any?, reply: BasicMessageChannel.Reply<Any?>) = reply.reply(message)
        }
    }

    interface MultiFactoResolverHostApi {
        companion object {
            fun b(api: MultiFactoResolverHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) = reply.reply(message)
        }
    }
}
