/*
 * Routes many unrelated callback interfaces through one object. The constructor stores a target
 * and an integer kind. Each interface method casts target to the type it expects and, where one
 * method serves several behaviours, switches on kind to pick one. call() runs SQLite maintenance
 * on an event store inside transactions, score() filters package candidates, onMethodCall() serves
 * a Flutter channel for app queries and launching, and commitContent() turns input-method content
 * into a payload a view can receive. The other methods forward to static helpers of Firebase,
 * Crashlytics, Unity Ads and Flutter plugin types, so a kind paired with the wrong target type
 * fails with ClassCastException at the cast.
 */
package app.dispatch

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputConnection
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.manager.InstalledAppsTask
import app.manager.PackageManagerPlugin
import callbacks.SuccessCallback
import callbacks.ValueCallback
import com.apphub.MainActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.firestore.LoadBundleTaskProgress
import com.google.firebase.firestore.OnProgressListener
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.unity3d.ads.adplayer.AndroidWebViewContainer
import com.unity3d.ads.core.data.datasource.AndroidAppSetIdDataSource
import com.unity3d.services.core.webview.WebView
import eventstore.CursorConsumer
import eventstore.EventDatabase
import eventstore.LogDroppedSummary
import eventstore.TransportContextHolder
import futures.CompletionForwarder
import input.InputConnectionInfo
import input.InputContentSource
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import kotlinx.coroutines.Job
import metrics.DropReason
import org.json.JSONException
import resolver.Callback
import resolver.PackageMatcher
import resolver.PackageNameUtils
import resolver.PackageNames
import resolver.ResolverRequest
import resolver.Scorer
import resolver.SettingsHolder
import sync.CriticalWork
import transport.PriorityMapper
import transport.TransportContext
import transport.TransportContextBuilder
import view.ContentInfoApi31Builder
import view.ContentInfoBuilder
import view.ContentInfoCompatBuilder
import view.OnApplyListener
import view.ViewCompat
import view.WindowInsetsCompat
import widget.EditTextView
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

// Shared callback object: `kind` selects which behaviour runs against `target`.
class SwitchingHandler : CriticalWork, Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, OnApplyListener, OnSuccessListener<Any?>, MethodChannel.MethodCallHandler, Scorer, CallbackToFutureAdapter.Resolver<Any?>, BasicMessageChannel.MessageHandler<Any?>, OnCompleteListener<Any?>, OnProgressListener<Any>, Callback {
    /**
     * The object every callback acts on; its expected runtime type depends on which interface
     * method runs and, for the switching methods, on kind.
     */
    val target: Any

    /**
     * Selector read by the multi-branch methods; any value without an explicit branch falls to
     * that method's else branch, so for example onApplyWindowInsets treats every kind other than
     * 12 as a WebView target.
     */
    val kind: Int

    /**
     * Both fields are read-only and set only here, so a handler's behaviour is fixed for its whole
     * life.
     */
    constructor(target: Any, kind: Int) : super() {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 12 forwards to AndroidWebViewContainer's helper, and any other kind goes to the
     * services WebView helper; the insets those helpers return are passed back unchanged.
     */
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        return when (this.kind) {
            12 -> AndroidWebViewContainer.b(this.target as AndroidWebViewContainer, view, windowInsets)
            else -> WebView.a(this.target as WebView, view, windowInsets)
        }
    }

    /**
     * Ignores the request and returns target itself, so every request receives the same settings
     * instance.
     */
    override fun createSettings(resolverRequest: ResolverRequest?): SettingsHolder {
        return this.target as SettingsHolder
    }

    /**
     * Kind 0 clears dropped-event counts and stamps the upload time, kind 1 reads those counts,
     * kind 2 deletes aged events, and any other kind reschedules transport contexts that still
     * have events. Each works inside its own SQLite transaction, which commits only if
     * setTransactionSuccessful is reached before endTransaction.
     */
    override fun call(): Any? {
        when (this.kind) {
            0 -> {
                val store: EventDatabase = (this.target as MetricsUploader).store
                val database: SQLiteDatabase = store.getDatabase()
                // The delete and the timestamp update share one transaction, so if either throws
                // both roll back and the counts are never cleared without the upload time moving.
                database.beginTransaction()
                return try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The clock value is concatenated into the SQL text rather than bound; it
                    // comes from getTime() as a number, so only digits enter the statement.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute()
                    database.setTransactionSuccessful()
                    null
                } finally {
                    database.endTransaction()
                }
            }
            1 -> {
                val store: EventDatabase = this.target as EventDatabase
                // The summary starts with no window, no totals, an empty entry list and an empty
                // namespace; the cursor consumer fills it.
                val summary: LogDroppedSummary = LogDroppedSummary()
                summary.window = null
                summary.entries = ArrayList<Any>()
                summary.totals = null
                summary.namespace = ""
                val droppedCounts = HashMap<Any, Any>()
                val database: SQLiteDatabase = store.getDatabase()
                database.beginTransaction()
                return try {
                    // tryWithCursor hands the rows to a CursorConsumer built with the store, the
                    // count map and the summary; whatever it returns becomes the kind-1 result of
                    // call().
                    val metrics = EventDatabase.tryWithCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()), CursorConsumer(store, droppedCounts, summary, 2))
                    database.setTransactionSuccessful()
                    metrics
                } finally {
                    database.endTransaction()
                }
            }
            2 -> {
                val store: EventDatabase = this.target as EventDatabase
                // With a clock of 1,000,000 ms and eventCleanUpAge of 600,000 the cutoff is
                // 400,000, so an event stamped 399,999 is removed and one stamped 400,000 is kept.
                val cutoff: Long = store.clock.getTime() - store.config.eventCleanUpAge
                val database: SQLiteDatabase = store.getDatabase()
                database.beginTransaction()
                return try {
                    val args = arrayOf(cutoff.toString())
                    // Counting per transport before deleting lets each group's loss be recorded as
                    // MESSAGE_TOO_OLD; the same args array binds the cutoff in both the count and
                    // the delete, so they cover the same rows.
                    val cursor: Cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args)
                    try {
                        while (cursor.moveToNext()) {
                            val count: Int = cursor.getInt(0)
                            val transportName: String = cursor.getString(1)
                            store.recordLoss(count.toLong(), DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // The number of removed rows is what call() returns for kind 2.
                    val deleted: Int = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    deleted
                } finally {
                    database.endTransaction()
                }
            }
            else -> {
                // Here the transaction covers only the read of contexts; scheduling happens after
                // it has ended.
                val holder: TransportContextHolder = this.target as TransportContextHolder
                val store: EventDatabase = holder.eventStore
                val database: SQLiteDatabase = store.getDatabase()
                database.beginTransaction()

                val contexts: MutableList<Any?> = try {
                    val list: MutableList<Any?> = ArrayList()
                    // Joining on events keeps only contexts that still have at least one stored
                    // event, and distinct collapses a context that has several events into one
                    // row.
                    val cursor: Cursor = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOf<String>())
                    try {
                        while (cursor.moveToNext()) {
                            val builder: TransportContextBuilder = TransportContext.builder()
                            builder.setBackendName(cursor.getString(1))
                            builder.priority = PriorityMapper.fromValue(cursor.getInt(2))
                            val encodedExtras: String? = cursor.getString(3)
                            // Extras are stored Base64-encoded; a NULL column leaves the builder's
                            // extras null rather than an empty array.
                            builder.extras = if (encodedExtras == null) null else Base64.decode(encodedExtras, Base64.DEFAULT)
                            list.add(builder.build())
                        }
                    } finally {
                        cursor.close()
                    }
                    database.setTransactionSuccessful()
                    list
                } finally {
                    database.endTransaction()
                }
                // Scheduling runs after endTransaction, so the scheduler is never called while
                // this transaction is open; each context is passed with the fixed arguments 1 and
                // false.
                val iterator = contexts.iterator()
                while (iterator.hasNext()) {
                    val context = iterator.next() as TransportContext
                    holder.scheduler.schedule(context, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Scores 1 only when the candidate's package name equals either the matcher's packageName or
     * the name PackageNameUtils derives from the matcher, and the candidate also passes
     * isCompatible(matcher, false) and isSupported(matcher). Every other case scores 0, and a
     * candidate that is not a PackageNames throws at the cast.
     */
    override fun score(candidate: Any?): Int {
        val matcher: PackageMatcher = this.target as PackageMatcher
        val names: PackageNames = candidate as PackageNames
        val packageName: String = names.packageName
        if (packageName != matcher.packageName && packageName != PackageNameUtils.getPackageName(matcher)) {
            return 0
        }
        if (names.isCompatible(matcher, false) && names.isSupported(matcher)) {
            return 1
        }
        return 0
    }

    /**
     * Bridges a coroutine Deferred to a ListenableFuture by registering a CompletionForwarder that
     * gets the completer and the job when the job completes. CallbackToFutureAdapter uses the
     * returned string only as the future's debug label.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        val job: Job = this.target as kotlinx.coroutines.Deferred<*>
        job.invokeOnCompletion(CompletionForwarder(0, completer, job))
        return "Deferred.asListenableFuture"
    }

    /**
     * Builds a receive-content payload from the input method's content and offers it to the view.
     * It returns false if the permission request fails or the view leaves any part of the payload
     * unconsumed.
     */
    fun commitContent(inputContentInfoCompat: InputConnectionInfo, flags: Int, bundle: Bundle?): Boolean {
        val view: EditTextView = this.target as EditTextView
        val sdkVersion: Int = Build.VERSION.SDK_INT
        var extras: Bundle? = bundle
        // This flag asks for a read grant on the content URI, which is handled only on API 25 and
        // above.
        if (sdkVersion >= Build.VERSION_CODES.N_MR1) {
            if ((flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    // If asking for read access throws, the content never reaches the view and
                    // false is returned at once.
                    inputContentInfoCompat.source.requestPermission()
                } catch (e: Exception) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                    return false
                }
                val contentInfo: Parcelable = inputContentInfoCompat.source.unwrap() as Parcelable
                // The caller's bundle is copied before the content info is added, so the bundle
                // passed in is not modified.
                extras = if ((bundle != null)) Bundle(bundle) else Bundle()
                extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
            }
        }
        val source: InputContentSource = inputContentInfoCompat.source
        // The clip holds one item, the content URI, described by the source's description.
        val clip: ClipData = ClipData(source.description, ClipData.Item(source.getContentUri()))
        val builder: ContentInfoBuilder
        if (sdkVersion >= Build.VERSION_CODES.S) {
            // The source marks the content as coming from an input method. The value is set the same
            // way on both API paths.
            builder = ContentInfoApi31Builder(clip, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val compatBuilder = ContentInfoCompatBuilder()
            builder = compatBuilder
            compatBuilder.clip = clip
            compatBuilder.source = ContentInfo.SOURCE_INPUT_METHOD
        }
        // The link URI and extras go through the shared builder interface, so both API paths
        // finish with the same steps.
        builder.setLinkUri(source.getLinkUri())
        builder.setExtras(extras)
        // performReceiveContent returns the part the view did not consume. Null means the view
        // took everything, which is the only case that returns true.
        return ViewCompat.performReceiveContent(view, builder.build()) == null
    }

    /**
     * Kinds 4 and 5 route to the Crashlytics proxies and any other kind to
     * FirebaseAuthCredentialsProvider, each receiving the provider unchanged.
     */
    override fun handle(provider: Provider<Any?>) {
        when (this.kind) {
            4 -> CrashlyticsNativeComponentDeferredProxy.b(this.target as CrashlyticsNativeComponentDeferredProxy, provider)
            5 -> RemoteConfigDeferredProxy.a(this.target as CrashlyticsRemoteConfigListener, provider)
            else -> FirebaseAuthCredentialsProvider.b(this.target as FirebaseAuthCredentialsProvider, provider)
        }
    }

    /**
     * Kind 21 treats target as a void result and any other kind as a typed Result; both pass the
     * finished task to a FlutterFirebaseCorePlugin helper.
     */
    override fun onComplete(task: Task<Any?>) {
        when (this.kind) {
            21 -> FlutterFirebaseCorePlugin.h(this.target as GeneratedAndroidFirebaseCore.VoidResult, task)
            else -> FlutterFirebaseCorePlugin.o(this.target as GeneratedAndroidFirebaseCore.Result<Any?>, task)
        }
    }

    /**
     * Kind 19 dispatches through GenerateInterfaces and any other kind through
     * MultiFactoResolverHostApi; the reply object is passed on for the helper to answer.
     */
    override fun onMessage(message: Any?, result: BasicMessageChannel.Reply<Any?>) {
        when (this.kind) {
            19 -> GeneratedAndroidFirebaseAuth.GenerateInterfaces.a(this.target as GeneratedAndroidFirebaseAuth.GenerateInterfaces, message, result)
            else -> GeneratedAndroidFirebaseAuth.MultiFactoResolverHostApi.b(this.target as GeneratedAndroidFirebaseAuth.MultiFactoResolverHostApi, message, result)
        }
    }

    /**
     * Kind 15 goes to MainActivity.handlePipCall. Any other kind serves the package-manager
     * channel, using the plugin's activity as the context for every lookup and launch.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (this.kind) {
            15 -> MainActivity.handlePipCall(this.target as MainActivity, methodCall, result)
            else -> {
                val plugin: PackageManagerPlugin = this.target as PackageManagerPlugin
                val context: Context = plugin.activity
                val method: String? = methodCall.method
                if ((method != null)) {
                    when (method) {
                        "getInstalledApps" -> {
                            // A missing includeSystemApps argument counts as false. The listing
                            // runs on a new thread so this handler returns at once, and
                            // InstalledAppsTask is given the result to reply through.
                            val includeSystemAppsArg: Boolean? = methodCall.argument<Boolean>("includeSystemApps")
                            val includeSystemApps: Boolean = if ((includeSystemAppsArg == null)) false else includeSystemAppsArg
                            Thread(InstalledAppsTask(0, plugin, result, includeSystemApps)).start()
                            return
                        }
                        "isAppInstalled" -> {
                            val packageName: String? = methodCall.argument<String>("packageName")
                            if ((packageName != null)) {
                                var installed = true
                                try {
                                    // Only NameNotFoundException marks the package absent; any
                                    // other exception from getPackageInfo propagates out of the
                                    // handler.
                                    context.packageManager.getPackageInfo(packageName, 0)
                                } catch (e: PackageManager.NameNotFoundException) {
                                    installed = false
                                }
                                result.success(installed)
                                return
                            }
                            // Each method that needs a package name replies INVALID_ARGUMENT when
                            // the argument is missing, instead of calling notImplemented.
                            result.error("INVALID_ARGUMENT", "Package name is required", null)
                            return
                        }
                        "getApkPath" -> {
                            val packageName: String? = methodCall.argument<String>("packageName")
                            if ((packageName != null)) {
                                val apkPath: String? = try {
                                    val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
                                    // An unknown package replies success with null rather than an
                                    // error, so callers must treat null as not installed.
                                    applicationInfo.sourceDir
                                } catch (e: PackageManager.NameNotFoundException) {
                                    null
                                }
                                result.success(apkPath)
                                return
                            }
                            result.error("INVALID_ARGUMENT", "Package name is required", null)
                            return
                        }
                        "getAppVersionName" -> {
                            val packageName: String? = methodCall.argument<String>("packageName")
                            if ((packageName != null)) {
                                val versionName: String? = try {
                                    // versionName can be null even for an installed package, so a
                                    // null reply does not by itself mean the app is absent.
                                    context.packageManager.getPackageInfo(packageName, 0).versionName
                                } catch (e: PackageManager.NameNotFoundException) {
                                    null
                                }
                                result.success(versionName)
                                return
                            }
                            result.error("INVALID_ARGUMENT", "Package name is required", null)
                            return
                        }
                        "getAppVersionCode" -> {
                            val packageName: String? = methodCall.argument<String>("packageName")
                            if ((packageName != null)) {
                                // The version code lookup is left to the plugin, and its return
                                // value is sent back as is.
                                result.success(plugin.getVersionCode(packageName))
                                return
                            }
                            result.error("INVALID_ARGUMENT", "Package name is required", null)
                            return
                        }
                        "openApp" -> {
                            val packageName: String? = methodCall.argument<String>("packageName")
                            if ((packageName != null)) {
                                var opened = true
                                try {
                                    // A null launch intent means the package has no launchable
                                    // entry; that case and any exception while starting both reply
                                    // false.
                                    val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
                                    if (launchIntent != null) {
                                        // The launched app starts in its own task.
                                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        context.startActivity(launchIntent)
                                    } else {
                                        opened = false
                                    }
                                } catch (e: Exception) {
                                    opened = false
                                }
                                result.success(opened)
                                return
                            }
                            result.error("INVALID_ARGUMENT", "Package name is required", null)
                            return
                        }
                        "uninstallApp" -> {
                            val packageName: String? = methodCall.argument<String>("packageName")
                            if ((packageName != null)) {
                                var started = true
                                try {
                                    val intent: Intent = Intent(Intent.ACTION_DELETE)
                                    // The "package:" URI names the app for ACTION_DELETE. A true
                                    // reply means only that the activity started without throwing,
                                    // not that the app was removed.
                                    intent.data = Uri.parse("package:".plus(packageName))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    started = false
                                }
                                result.success(started)
                                return
                            }
                            result.error("INVALID_ARGUMENT", "Package name is required", null)
                            return
                        }
                        else -> {}
                    }
                }
                // Null method names and unrecognised names end here; every handled branch returns
                // before this line, so one call gets exactly one reply.
                result.notImplemented()
            }
        }
    }

    /**
     * Each progress event goes straight to the event sink; an event that is not a
     * LoadBundleTaskProgress throws at the cast.
     */
    override fun onProgress(progressEvent: Any) {
        (this.target as EventChannel.EventSink).success(progressEvent as LoadBundleTaskProgress)
    }

    /**
     * Kind 13 hands the value to AndroidAppSetIdDataSource together with target as a
     * ValueCallback; any other kind invokes target as a SuccessCallback with the value.
     */
    override fun onSuccess(result: Any?) {
        when (this.kind) {
            13 -> AndroidAppSetIdDataSource.a(result, this.target as ValueCallback)
            else -> {
                val callback: SuccessCallback = this.target as SuccessCallback
                callback.invoke(result)
            }
        }
    }

    /**
     * Kinds 6 to 9 route to Crashlytics helpers, with target cast to the coordinator, a
     * CountDownLatch, a Runnable or a SuccessContinuation; any other kind goes to Transaction. The
     * helper's return value becomes the continuation's result, and the listed exceptions pass
     * through.
     */
    @Throws(InterruptedException::class, ExecutionException::class, JSONException::class)
    override fun then(task: Task<Any?>): Any? {
        return when (this.kind) {
            6 -> SessionReportingCoordinator.b(this.target as SessionReportingCoordinator, task)
            7 -> Utils.a(this.target as CountDownLatch, task)
            8 -> CrashlyticsWorker.d(this.target as Runnable, task)
            9 -> CrashlyticsWorker.e(this.target as SuccessContinuation<*, *>, task)
            else -> Transaction.a(this.target as Transaction, task)
        }
    }
}
