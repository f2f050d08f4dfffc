// Stand-ins for Play services' task callback interfaces.
package com.google.android.gms.tasks

/**
 * Unlike Play services' Java interfaces, these plain Kotlin interfaces accept no lambdas through
 * SAM conversion, so callers must pass objects.
 */
interface Continuation<TResult, TContinuationResult> {
    fun then(task: Task<TResult>): TContinuationResult
}

interface SuccessContinuation<TResult, TContinuationResult> {
    fun then(result: TResult?): Task<TContinuationResult>
}

interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

interface OnFailureListener {
    fun onFailure(e: Exception)
}

interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
