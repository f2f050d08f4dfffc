/*
 * Adapts one object to many callback and function interfaces, so a single instance can serve
 * Firebase, Unity Ads, Flutter, media DRM and frame-filter code. Most methods cast their argument
 * to the type the target expects and forward it to a static helper. The constructor's kind only
 * matters in extract, then and the two-argument apply, where it picks the helper. Kind is the only
 * state, so the methods need no call order.
 */
package app.bridge

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.SigningInfo

import callbacks.ResultCallback
import callbacks.ResultPayload

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.database.collection.ImmutableSortedMap
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.core.Query
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.firestore.pipeline.Expression
import com.google.firebase.firestore.util.BiFunction
import com.google.firebase.firestore.util.IntFunction
import com.google.firebase.firestore.util.Listener
import com.google.firebase.firestore.util.Util
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay
import com.unity3d.services.ads.token.INativeTokenGeneratorListener
import com.unity3d.services.ads.token.InMemoryTokenStorage
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker
import com.unity3d.services.core.webview.bridge.Invocation
import com.unity3d.services.core.webview.bridge.SharedInstances

import devices.DiscoveryResults

import drm.DrmBackend
import drm.DrmSessionHandle
import drm.MediaDrmProvider
import drm.PlatformMediaDrm

import fallback.FallbackHandler

import frames.FrameFilter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.UUID

import rpc.RpcCall

import transport.PayloadTransformer

import util.MediaLog

/**
 * Kinds not named in a branch fall to that method's else: kind 0, for example, makes extract call
 * FirebaseCommonRegistrar.a, makes then call Util.e, and makes the two-argument apply build
 * lessThan.
 */
class MultiTaskHandler(val kind: Int) : DrmSessionHandle, MediaDrmProvider, LibraryVersionComponent.VersionExtractor<Any?>,
    OnFailureListener, PayloadTransformer<Any?, Any?>, ImmutableSortedMap.Builder.KeyTranslator<Any?, Any?>, Continuation<Any?, Any?>,
    Listener<Any?>, IntFunction<Any?>, BiFunction<Any?, Any?, Any?>, OnSuccessListener<Any?>, ResultCallback<Any?>, INativeTokenGeneratorListener,
    IInvocationCallbackInvoker, MethodChannel.MethodCallHandler, FrameFilter {

    /**
     * A null result passes the nullable cast and reaches the helper as null; a non-null value of
     * another type throws ClassCastException here.
     */
    override fun onResult(result: Any?) = FullScreenWebViewDisplay.d(result as ResultPayload?)

    override fun apply(value: Int) = Query.a(value)

    /**
     * Returns false for every version and all four values, so this filter matches nothing.
     */
    override fun matches(version: Int, first: Int, second: Int, third: Int, fourth: Int) = false

    /**
     * Any Exception from PlatformMediaDrm ends in a log line and a fallback, so callers get a
     * non-null DrmBackend instead of the exception.
     */
    override fun createMediaDrm(uuid: UUID): DrmBackend {
        try {
            return PlatformMediaDrm(uuid)
        } catch (e: Exception) {
            // An unsupported scheme, like any other failure, is only logged; a fallback is returned.
            MediaLog.log("FrameworkMediaDrm", "Failed to instantiate a FrameworkMediaDrm for uuid: $uuid.")
        }
        return FallbackHandler(8)
    }

    /**
     * Kinds 6, 7 and 8 pick helpers c, b and d, and every other kind uses a; for example, kind 7
     * returns FirebaseCommonRegistrar.b of the given Context.
     */
    override fun extract(context: Any?): String = when (kind) {
        6 -> FirebaseCommonRegistrar.c(context as Context?)
        7 -> FirebaseCommonRegistrar.b(context as Context?)
        8 -> FirebaseCommonRegistrar.d(context as Context?)
        else -> FirebaseCommonRegistrar.a(context as Context?)
    }

    override fun invokeCallback(invocation: Invocation?) = SharedInstances.a(invocation)

    override fun onFailure(e: Exception) = FirebaseCrashlytics.a(e)

    /**
     * Only these five names are answered; the last four report success with true without doing any
     * work here, and any other name gets notImplemented, which Flutter reports to the Dart caller
     * as a missing-plugin error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "discoverDevices" -> result.success(DiscoveryResults.DEFAULT)
            "startReceiver" -> result.success(true)
            "stopReceiver" -> result.success(true)
            "castToDevice" -> result.success(true)
            "stopCasting" -> result.success(true)
            else -> result.notImplemented()
        }
    }

    override fun onReady(token: String?) = InMemoryTokenStorage.a(token)

    /**
     * The cast is to a non-null type, so a null value throws instead of being skipped.
     */
    override fun onSuccess(value: Any?) = (value as RpcCall).halfClose()

    override fun onValue(value: Any?) = FirestoreClient.k(value as String?)

    override fun release() {}

    /**
     * Kinds 13, 14 and 19 pick the three named helpers, and any other kind falls through to
     * Util.e; the annotation lets Java callers see that this continuation can throw
     * FirebaseFirestoreException.
     */
    @Throws(FirebaseFirestoreException::class)
    override fun then(task: Task<Any?>): Any? = when (kind) {
        13 -> FirebaseAppCheckTokenProvider.c(task)
        14 -> FirestoreClient.g(task)
        19 -> Transaction.b(task)
        else -> Util.e(task)
    }

    override fun translate(key: Any?): Any? = ImmutableSortedMap.Builder.a(key)

    override fun apply(report: Any?): Any? = DataTransportCrashlyticsReportSender.a(report as CrashlyticsReport?)

    /**
     * Kind 17 compares first greater-than second and every other kind less-than; for example, kind
     * 17 with (price, 10) yields greaterThan(price, 10), while kind 3 yields lessThan(price, 10).
     */
    override fun apply(first: Any?, second: Any?): Any? {
        val expr = first as Expression?
        return when (kind) {
            17 -> Expression.greaterThan(expr, second)
            else -> Expression.lessThan(expr, second)
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers reach this as a static method; the result is whatever
         * PackageInfo.signingInfo holds, which may be null.
         */
        @JvmStatic
        fun getSigningInfo(info: PackageInfo): SigningInfo? = info.signingInfo
    }
}
