// Stand-in for Unity Ads' ShowOperationState: keeps the placement shown and how the show ended.
package com.unity3d.services.ads.operation.show

import com.unity3d.ads.UnityAds

class ShowOperationState {
    var placementId: String? = null
    var completion: UnityAds.UnityAdsShowCompletionState? = null

    companion object {
        fun b(state: ShowOperationState, placementId: String) {
            state.placementId = placementId
        }

        fun d(state: ShowOperationState, completion: UnityAds.UnityAdsShowCompletionState) {
            state.completion = completion
        }
    }
}
