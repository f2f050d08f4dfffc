// Stand-in for Unity Ads' web view bridge: SharedInstances keeps the invocation it is handed.
package com.unity3d.services.core.webview.bridge

class Invocation

interface IInvocationCallbackInvoker {
    fun invokeCallback(invocation: Invocation?)
}

object SharedInstances {
    var invocation: Invocation? = null

    fun a(invocation: Invocation?) {
        this.invocation = invocation
    }
}
