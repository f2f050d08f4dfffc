/*
 * Packs many deferred actions into one Runnable: kind picks the action, and param1 and param2 hold
 * its two inputs, cast at run time to the types that branch needs. Most branches forward both
 * params to a static helper. A few carry logic here: finishing a scheduled job, reserving a DRM
 * session, refreshing or loading a playlist, running a queued task and polling for
 * picture-in-picture exit. A run reads only the two params and what they reach, and nothing is
 * kept between runs.
 */
package app.dispatch

import activity.BackAwareActivity
import activity.BackDispatcher

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobService
import android.net.Uri

import androidx.fragment.app.p0_2

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.d0_2
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.InitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.gmascar.models.BiddingSignals
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.core.properties.SdkProperties
import com.unity3d.services.store.core.api.Store

import common.TrackFormat

import drm.SessionReservation

import exec.SerialRunner

import futures.PendingResult

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthPlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore

import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList

import org.apache.tika.embedder.ExternalEmbedder

import pictureinpicture.PipController
import pictureinpicture.PipSession

import playlist.PlaylistState

import stream.PlaylistSource
import stream.StreamEntry
import stream.StreamLoader

/**
 * Every kind outside 0 to 28 lands in the picture-in-picture branch, so a wrong kind surfaces
 * there as a ClassCastException.
 */
class DispatchRunnable(val kind: Int, val param1: Any?, val param2: Any?) : Runnable {

    /**
     * Fixes kind 4; the Int argument is not stored.
     */
    constructor(future: d0_2, i: Int, source: ListenableFuture<*>) : this(4, future, source)

    override fun run() {
        val p2 = param2
        val p1 = param1
        when (kind) {
            0 -> {
                val service: JobService = p1 as JobInfoSchedulerService
                val params = p2 as JobParameters
                // Passing false as wantsReschedule reports the job as done, so JobScheduler does
                // not retry it.
                service.jobFinished(params, false)
            }
            1 -> {
                val reservation = p1 as SessionReservation
                val format = p2 as TrackFormat
                reservation.manager.let { manager ->
                    if (manager.prepareCount != 0 && !reservation.released) {
                        // playbackLooper must be set whenever prepareCount is non-zero, or the
                        // non-null assertion throws.
                        reservation.session = manager.acquireSession(manager.playbackLooper!!, reservation.eventDispatcher, format, false)
                        manager.reservations.add(reservation)
                    }
                }
            }
            2 -> ExternalEmbedder.a(p1 as InputStream, p2 as OutputStream)
            3 -> (p1 as StreamLoader).let { loader ->
                val entry = p2 as StreamEntry
                // Assumes the tracker already holds a state for entry.url. A missing entry makes the
                // non-null cast throw.
                loader.owner.let { owner ->
                    val source = owner.value as PlaylistSource
                    (source.tracker.playlistStates.get(entry.url) as PlaylistState).refresh(true)
                }
            }
            4 -> (p1 as d0_2).k(p2 as ListenableFuture<*>)
            5 -> (p1 as d0_2).h(p2 as PendingResult)
            6 -> UserMetadata.b(p1 as UserMetadata, p2 as List<*>)
            7 -> ActivityScope.a(p1 as p0_2, p2 as Runnable)
            8 -> ActivityScope.b(p1 as Activity, p2 as Runnable)
            9 -> FirestoreClient.o(p1 as FirestoreClient, p2 as TaskCompletionSource<*>)
            10 -> FirestoreClient.v(p1 as FirestoreClient, p2 as User)
            // This helper takes the list first and the client second, the reverse of the argument
            // order in kinds 9 and 10.
            11 -> FirestoreClient.s(p2 as List<*>, p1 as FirestoreClient)
            12 -> UnityAdsImplementation.c(p1 as IUnityAdsLoadListener, p2 as String)
            13 -> BiddingBaseManager.a(p1 as BiddingBaseManager, p2 as BiddingSignals)
            14 -> BiddingBaseManager.b(p1 as BiddingBaseManager, p2 as String)
            15 -> ShowOperationState.b(p1 as ShowOperationState, p2 as String)
            16 -> ShowOperationState.d(p1 as ShowOperationState, p2 as UnityAds.UnityAdsShowCompletionState)
            17 -> SdkProperties.c(p1 as InitializationListener, p2 as String)
            18 -> SdkProperties.b(p1 as IUnityAdsInitializationListener, p2 as String)
            19 -> (p1 as PlaylistState).also { state ->
                val uri = p2 as Uri
                // The pending flag is cleared before loading, so it stays cleared even if loadFrom
                // throws.
                state.loadPending = false
                state.loadFrom(uri)
            }
            // A Flutter result may be answered only once, so this runnable must run only once for
            // each result.
            20 -> (p1 as MethodChannel.Result).success(p2 as ArrayList<*>)
            21 -> BackAwareActivity.addObserverForBackInvoker(p1 as BackAwareActivity, p2 as BackDispatcher)
            22 -> Store.a(p1 as Int?, p2 as String)
            23 -> FlutterFirebaseAuthPlugin.M(p1 as FlutterFirebaseAuthPlugin, p2 as TaskCompletionSource<*>)
            24 -> FlutterFirebaseCorePlugin.m(p1 as String, p2 as TaskCompletionSource<*>)
            25 -> FlutterFirebaseCrashlyticsPlugin.n(p1 as FlutterFirebaseCrashlyticsPlugin, p2 as String)
            26 -> FlutterFirebaseFirestorePlugin.I(p1 as FlutterFirebaseFirestorePlugin, p2 as TaskCompletionSource<*>)
            27 -> FlutterFirebaseFirestorePlugin.R(p1 as Boolean, p2 as GeneratedAndroidFirebaseFirestore.Result)
            28 -> (p1 as SerialRunner).let { runner ->
                val task = p2 as Runnable
                // The finally block calls scheduleNext even when the task throws, so the runner
                // moves on; the exception still propagates from run afterwards.
                try {
                    task.run()
                } finally {
                    runner.scheduleNext()
                }
            }
            // Checks again later while picture-in-picture is still shown, otherwise tears the session down.
            else -> (p1 as PipController).let { pip ->
                val session = p2 as PipSession
                // activity, handler and exitCheck must all be set while polling runs, or the
                // non-null assertion on the first missing one throws.
                val activity = pip.activity!!
                if (activity.isInPictureInPictureMode) {
                    // Reposts the same check every 100 ms for as long as the activity stays in
                    // picture-in-picture.
                    pip.handler!!.postDelayed(pip.exitCheck!!, 100L)
                } else {
                    session.setActive(false)
                    session.mediaSession?.release()
                    session.mediaSession = null
                    // Removes every pending callback on this handler, including a queued exit
                    // check, before the references are dropped.
                    pip.handler?.removeCallbacksAndMessages(null)
                    pip.handler = null
                    pip.exitCheck = null
                }
            }
        }
    }
}
