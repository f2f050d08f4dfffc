// Stand-in for Unity Ads' token listener and InMemoryTokenStorage, which keeps the token.
package com.unity3d.services.ads.token

interface INativeTokenGeneratorListener {
    fun onReady(token: String?)
}

object InMemoryTokenStorage {
    var token: String? = null

    fun a(token: String?) {
        this.token = token
    }
}
