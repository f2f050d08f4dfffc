// Stand-in for Unity Ads' WebView: hands the insets back unchanged.
package com.unity3d.services.core.webview

import android.view.View
import view.WindowInsetsCompat

class WebView {
    companion object {
        fun a(webView: WebView, view: View, insets: WindowInsetsCompat) = insets
    }
}
