/*
 * Persists transport events in SQLite: contexts, their events and event metadata in a cascade
 * chain, plus drop counts per source and the last metrics-upload time. All access goes through the
 * writable database from getDatabase, and tryWithCursor closes cursors. Drop counts accumulate
 * through an insert-then-update pair, and loadEvents reads a context's events back.
 */
package eventstore

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import metrics.DropReason
import transport.TransportContext

fun interface Clock {
    fun getTime(): Long
}

class StoreConfig(val eventCleanUpAge: Long, val loadBatchSize: Int)

interface DropRecorder {
    /** Adds count to what is already recorded for this log source and reason. */
    fun recordLoss(count: Long, reason: DropReason, logSource: String)
}

/** The event store, over its own SQLite database (events.db). */
class EventDatabase(context: Context, val clock: Clock, val config: StoreConfig) :
    SQLiteOpenHelper(context, "events.db", null, 1), DropRecorder {

    /**
     * SQLite leaves foreign keys off for each connection, so without this the ON DELETE CASCADE
     * clauses would never fire.
     */
    override fun onConfigure(db: SQLiteDatabase) = db.setForeignKeyConstraintsEnabled(true)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts(_id) ON DELETE CASCADE, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, num_attempts INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE, name TEXT NOT NULL, value TEXT NOT NULL)")
        // The composite key keeps one row per (source, reason) pair, which recordLoss relies on.
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
        // Seeds the single state row with the creation time, so the first metrics window starts
        // when the database was made.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.getTime()))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getDatabase(): SQLiteDatabase = writableDatabase

    override fun recordLoss(count: Long, reason: DropReason, logSource: String) {
        val db = getDatabase()
        // INSERT OR IGNORE creates the row at 0 only when it is missing, and the UPDATE then adds
        // count. Example: 3 and then 4 for the same source and reason leave 7.
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", arrayOf<Any>(logSource, reason.number))
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?", arrayOf<Any>(count, logSource, reason.number))
    }

    /** At most limit events of the context (same backend, priority and extras), oldest id first. */
    fun loadEvents(db: SQLiteDatabase, context: TransportContext, limit: Int): MutableList<StoredEvent> {
        // Missing extras become an empty string, and ifnull maps a NULL column to an empty string
        // too, so a context without extras matches rows that store NULL.
        val extras = context.extras?.let { Base64.encodeToString(it, Base64.DEFAULT) } ?: ""
        // rawQuery binds only strings, so the priority ordinal and the limit are passed as text.
        val cursor = db.rawQuery(
            "SELECT e._id, e.transport_name, e.timestamp_ms FROM events AS e, transport_contexts AS t WHERE e.context_id = t._id" +
                " AND t.backend_name = ? AND t.priority = ? AND ifnull(t.extras, '') = ? ORDER BY e._id LIMIT ?",
            arrayOf(context.backendName, context.priority.ordinal.toString(), extras, limit.toString()))
        return tryWithCursor(cursor) {
            val list = ArrayList<StoredEvent>()
            // Metadata is not read here, so loaded events carry the default empty metadata map.
            while (it.moveToNext()) list.add(StoredEvent(it.getLong(0), context, LoggedEvent(it.getString(1), it.getLong(2))))
            list
        }
    }

    companion object {
        /**
         * use closes the cursor even when the consumer throws, and returns the consumer's value.
         */
        fun <T> tryWithCursor(cursor: Cursor, consumer: (Cursor) -> T): T = cursor.use(consumer)

        /**
         * Formats ids as an SQL IN list: 1, 2, 3 gives (1,2,3).
         */
        fun toIdList(ids: Iterable<*>): String = ids.joinToString(",", "(", ")")
    }
}
