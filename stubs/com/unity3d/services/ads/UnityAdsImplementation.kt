// Stand-in for Unity Ads' UnityAdsImplementation: hands the loaded placement to the listener.
package com.unity3d.services.ads

import com.unity3d.ads.IUnityAdsLoadListener

object UnityAdsImplementation {
    fun c(listener: IUnityAdsLoadListener, placementId: String) = listener.onUnityAdsAdLoaded(placementId)
}
