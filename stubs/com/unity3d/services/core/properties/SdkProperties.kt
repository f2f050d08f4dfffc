// Stand-in for Unity Ads' SdkProperties: hands an initialization failure to the listener.
package com.unity3d.services.core.properties

import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.InitializationListener

object SdkProperties {
    fun b(listener: IUnityAdsInitializationListener, message: String) = listener.onInitializationFailed(message)

    fun c(listener: InitializationListener, message: String) = listener.onInitializationFailed(message)
}
