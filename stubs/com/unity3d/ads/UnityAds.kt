// Stand-in for Unity Ads' public listeners and UnityAds (only its show completion state).
package com.unity3d.ads

interface IUnityAdsInitializationListener {
    /**
     * Takes only a message, while Unity Ads' listener also receives an error value and has
     * onInitializationComplete.
     */
    fun onInitializationFailed(message: String)
}

interface InitializationListener {
    fun onInitializationFailed(message: String)
}

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String)
}

object UnityAds {
    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }
}
