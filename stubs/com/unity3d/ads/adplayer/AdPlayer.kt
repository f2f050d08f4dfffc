// Stand-in for Unity Ads' ad player: FullScreenWebViewDisplay keeps the result it is handed, and
// AndroidWebViewContainer hands the insets back unchanged.
package com.unity3d.ads.adplayer

import android.view.View
import callbacks.ResultPayload
import view.WindowInsetsCompat

object FullScreenWebViewDisplay {
    var result: ResultPayload? = null

    fun d(result: ResultPayload?) {
        this.result = result
    }
}

class AndroidWebViewContainer {
    companion object {
        fun b(container: AndroidWebViewContainer, view: View, insets: WindowInsetsCompat) = insets
    }
}
