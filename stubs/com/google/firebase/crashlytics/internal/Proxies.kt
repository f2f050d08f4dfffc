// Stand-ins for Crashlytics' deferred proxies and its remote config listener: a provider handed
// over is kept.
package com.google.firebase.crashlytics.internal

import com.google.firebase.inject.Provider

class CrashlyticsNativeComponentDeferredProxy {
    var provider: Provider<*>? = null

    companion object {
        fun b(proxy: CrashlyticsNativeComponentDeferredProxy, provider: Provider<*>) {
            proxy.provider = provider
        }
    }
}

class CrashlyticsRemoteConfigListener {
    var provider: Provider<*>? = null
}

object RemoteConfigDeferredProxy {
    fun a(listener: CrashlyticsRemoteConfigListener, provider: Provider<*>) {
        listener.provider = provider
    }
}
