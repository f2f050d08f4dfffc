/*
 * Collects unrelated callbacks behind one class whose tx and req fields carry the context each
 * callback needs; every method casts them to the types it expects, and kind picks the branch where
 * one method serves two jobs. The apply branches work on an open SQLiteDatabase: one runs a given
 * statement, then counts, records and deletes events that reached 16 attempts; the other loads a
 * priority-ordered batch of events and attaches their metadata. The remaining methods delete
 * events, record losses or forward to collectors, transaction runners, stream handlers and a
 * future completer.
 */
package app.dispatch

import analytics.AnalyticsDispatcher
import analytics.EventMoment
import analytics.PlaybackStatsCollector

import android.database.sqlite.SQLiteDatabase

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.firestore.core.TransactionRunner

import common.FlagBits
import common.PlaybackHost

import concurrent.FlagSetter
import concurrent.InlineExecutor

import eventstore.DbFunction
import eventstore.EventDatabase
import eventstore.MetadataEntry
import eventstore.StoredEvent

import functions.NoArgFunction

import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.streamhandler.LoadBundleStreamHandler
import io.flutter.plugins.firebase.firestore.streamhandler.TransactionStreamHandler

import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import metrics.DropReason

import playback.EventBatch

import source.EventTuple
import source.LoadData
import source.MediaEventListener
import source.PeriodId

import sync.GuardedSection

import transport.EventPriority
import transport.TransportContext

import util.BatchListenerEvent
import util.ListenerEvent
import util.ValueConsumer

/**
 * tx and req are untyped, so pairing them with the wrong kind or method only fails at call time,
 * with a ClassCastException.
 */
class CallbackDispatcher(val kind: Int, val tx: Any?, val req: Any?) :
    GuardedSection<Any?>, DbFunction<Any?, Any?>, OnCompleteListener<Any?>, TransactionStreamHandler.OnTransactionStartedListener,
    OnFailureListener, ValueConsumer<Any?>, CallbackToFutureAdapter.Resolver<Any?>, BatchListenerEvent<Any?>, ListenerEvent<Any?> {

    override fun accept(value: Any?) {
        val req = req as LoadData
        val tx = tx as EventTuple
        (value as MediaEventListener).notifyEvent(tx.slot, tx.payload as PeriodId, req)
    }

    override fun apply(input: Any?): Any? = when (kind) {
        2 -> {
            val storage = tx as EventDatabase
            val sql = req as String
            val db = input as SQLiteDatabase
            // The caller's SQL runs first, so the count and delete below see the rows as that
            // statement left them.
            db.compileStatement(sql).execute()
            // Records one loss per transport, counted before the delete so the totals match the
            // rows removed; for example, 3 such rows for transport a and 1 for b record losses of
            // 3 and 1. The threshold 16 here and in the delete must stay equal.
            db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null).use { c ->
                while (c.moveToNext()) {
                    storage.recordLoss(c.getInt(0).toLong(), DropReason.MAX_RETRIES_REACHED, c.getString(1))
                }
            }
            db.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
            null
        }
        else -> {
            val storage = tx as EventDatabase
            val reqData = req as TransportContext
            val db = input as SQLiteDatabase
            val config = storage.config
            // Loads up to loadBatchSize events at the requested priority, then tops up from each
            // other priority in EventPriority order; for example, with a size of 100 and 70 found,
            // the next priority may add 30, after which remaining is 0 and later priorities are
            // skipped. loadEvents must return a mutable list for addAll to work.
            val events = storage.loadEvents(db, reqData, config.loadBatchSize).also { list ->
                EventPriority.values().forEach { priority ->
                    if (priority != reqData.priority) {
                        val remaining = config.loadBatchSize - list.size
                        if (remaining > 0) list.addAll(storage.loadEvents(db, reqData.withPriority(priority), remaining))
                    }
                }
            }
            val meta = hashMapOf<Long, MutableSet<MetadataEntry>>()
            // Builds a clause such as event_id IN (4,7,9), with commas only between ids.
            val ids = StringBuilder("event_id IN (")
            for (i in events.indices) {
                ids.append(events[i].id)
                if (i < events.size - 1) ids.append(',')
            }
            ids.append(')')
            db.query("event_metadata", arrayOf("event_id", "name", "value"), ids.toString(), null, null, null, null).use {
                while (it.moveToNext()) {
                    meta.getOrPut(it.getLong(0)) { HashSet() }.add(MetadataEntry(it.getString(1), it.getString(2)))
                }
            }
            // Rewrites the list in place through its iterator: each event that has metadata is
            // replaced by a copy carrying every name and value, with id, context and position
            // kept; events without metadata stay untouched.
            events.listIterator().run {
                while (hasNext()) {
                    val e = next()
                    if (meta.containsKey(e.id)) {
                        val b = e.event.toBuilder()
                        meta[e.id]!!.forEach { b.addMetadata(it.name, it.value) }
                        set(StoredEvent(e.id, e.context, b.build()))
                    }
                }
            }
            events
        }
    }

    override fun execute(): Any? = when (kind) {
        0 -> {
            val scheduler = tx as UploadScheduler
            val eventIds = req as Iterable<*>
            val store = scheduler.eventStore
            // An empty id collection skips the statement, so no DELETE with an empty id list is
            // ever built.
            if (eventIds.iterator().hasNext()) {
                val statement = "DELETE FROM events WHERE _id in " + EventDatabase.toIdList(eventIds)
                store.getDatabase().compileStatement(statement).execute()
            }
            null
        }
        else -> {
            val scheduler = tx as UploadScheduler
            // Each entry maps a transport name to an Int count; for example, {a=2} records a loss
            // of 2 for a. dropRecorder must be an EventDatabase or the cast throws.
            for (entry in (req as HashMap<*, *>).entries) {
                val recorder = scheduler.dropRecorder
                val count = (entry.value as Int).toLong()
                val key = entry.key as String
                (recorder as EventDatabase).recordLoss(count, DropReason.INVALID_PAYLOD, key)
            }
            null
        }
    }

    override fun deliver(listener: Any?, flags: FlagBits) {
        val dispatcher = tx as AnalyticsDispatcher
        val host = req as PlaybackHost
        (listener as PlaybackStatsCollector).onEvents(host, EventBatch(flags, dispatcher.eventTimes))
    }

    /**
     * One AtomicBoolean is shared by a cancellation listener on the completer and by the task
     * handed to the executor. The listener runs inline.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val executor = tx as Executor
        val action = req as NoArgFunction
        val cancelled = AtomicBoolean(false)
        // The listener is registered before the task is queued, so a cancellation at any later
        // point reaches the shared flag.
        completer.addCancellationListener(FlagSetter(cancelled, 1), InlineExecutor.INSTANCE)
        executor.execute(androidx.fragment.app.d_2(cancelled, completer, action))
        // The future's value comes from the completer; this return only labels the future in
        // CallbackToFutureAdapter's debug output.
        return Unit
    }

    /**
     * Does nothing when the moment has no period id, and a null format throws. Track type 1 fills
     * the audio slot, 0 and 2 the video slot and 3 the text slot; any other type is dropped after
     * the tuple is built.
     */
    override fun invoke(listener: Any?) {
        val tx = tx as EventMoment
        val req = req as LoadData
        val f = listener as PlaybackStatsCollector
        val m = tx.periodId ?: return
        val op = req.format!!
        val i = req.selectionData
        val iv = f.sessions
        val d = iv.sessionIdFor(tx.timeline, m)
        val s = EventTuple(op, i, d, 8)
        when (req.trackType) {
            1 -> f.audioFormatEvent = s
            2, 0 -> f.videoFormatEvent = s
            3 -> f.textFormatEvent = s
        }
    }

    /**
     * Kind 4 casts req to a Task; every other kind casts it to a Transaction.
     */
    override fun onComplete(task: Task<Any?>) {
        val runner = tx as TransactionRunner
        when (kind) {
            4 -> TransactionRunner.c(runner, req as Task<*>, task)
            else -> TransactionRunner.a(runner, req as Transaction, task)
        }
    }

    override fun onFailure(e: Exception) = LoadBundleStreamHandler.a(tx as LoadBundleStreamHandler, req as EventChannel.EventSink, e)

    override fun onStarted(transaction: com.google.firebase.firestore.Transaction) =
        FlutterFirebaseFirestorePlugin.M(tx as FlutterFirebaseFirestorePlugin, req as String, transaction)

    /**
     * Fixes kind 9 for the executor-and-action pair that attachCompleter reads from tx and req.
     */
    constructor(executor: Executor, action: NoArgFunction) : this(9, executor, action)
}
