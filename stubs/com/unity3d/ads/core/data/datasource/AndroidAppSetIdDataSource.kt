// Stand-in for Unity Ads' AndroidAppSetIdDataSource: hands the app set id result to the callback.
package com.unity3d.ads.core.data.datasource

import callbacks.ValueCallback

object AndroidAppSetIdDataSource {
    fun a(result: Any?, callback: ValueCallback) = callback.onValue(result)
}
