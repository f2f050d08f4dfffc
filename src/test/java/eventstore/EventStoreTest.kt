/*
 * Runs EventDatabase against rows seeded in SQL, reaching its operations through dispatch kinds.
 * The operations are removing old events, reading and clearing drop metrics, rescheduling uploads,
 * enforcing the attempt limit, loading batches and deleting by id. The store's clock is the now
 * field read through a lambda, so tests move time by assigning it. Seeding runs while now is 50,
 * and after seeding now is 2000.
 */
package eventstore

import android.app.job.JobScheduler
import android.content.Context
import app.dispatch.CallbackDispatcher
import app.dispatch.MetricsUploader
import app.dispatch.SwitchingHandler
import app.dispatch.UploadScheduler
import metrics.DropReason.MESSAGE_TOO_OLD
import metrics.DroppedCount
import metrics.EventStoreMetrics
import metrics.LogSourceDrops
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import transport.EventPriority
import transport.TransportContext

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private var now = 50L
    /**
     * The lambda reads now on every call, so later changes to now reach the store.
     */
    private val store = EventDatabase(app, { now }, StoreConfig(1000, 3))
    private val db = store.getDatabase().apply {
        // Two transports (a, b); contexts 1-3 hold events, 4 holds none.
        execSQL("INSERT INTO transport_contexts VALUES (1,'cct',0,NULL),(2,'cct',2,NULL),(3,'fl',1,'ZQ=='),(4,'fl',0,NULL)")
        // Context 4 has no events, and event 5 has two identical metadata rows.
        execSQL("INSERT INTO events VALUES (1,1,'a',100,0),(2,1,'a',900,16),(3,1,'b',1500,15),(4,2,'b',200,20),(5,2,'a',1600,0),(6,3,'b',1700,0)")
        execSQL("INSERT INTO event_metadata (event_id, name, value) VALUES (1,'k','1'),(5,'k','v'),(5,'k','v')")
        now = 2000
    }

    @After
    fun close() = store.close()

    /**
     * Joins each row's columns with commas, so rows compare as plain strings; a null column shows
     * as "null".
     */
    private fun rows(sql: String) = db.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(",") { c.getString(it) } else null }.toList()
    }

    private fun dropped() = rows("SELECT log_source, reason, events_dropped_count FROM log_event_dropped ORDER BY 1, 2")

    @Test
    fun cleanUpThenMetricsThenClear() {
        // Kind 2 removes events 1, 2 and 4, whose fourth values are below 1000, and returns 3.
        // Their metadata goes with them.
        assertEquals(3, SwitchingHandler(store, 2).call())
        assertEquals(listOf("3", "5", "6"), rows("SELECT _id FROM events"))
        assertEquals(listOf("5"), rows("SELECT DISTINCT event_id FROM event_metadata"))
        val tooOld = { n: Long -> listOf(DroppedCount(MESSAGE_TOO_OLD, n)) }
        // Drops are grouped by log source as MESSAGE_TOO_OLD: a lost events 1 and 2, and b lost
        // event 4. The window runs from store creation at 50 to now.
        assertEquals(EventStoreMetrics(50L..2000L, listOf(LogSourceDrops("a", tooOld(2)), LogSourceDrops("b", tooOld(1))), 3, ""),
            SwitchingHandler(store, 1).call())
        now = 2500
        // Uploading the metrics clears the drop table and restarts the window at the current time,
        // 2500.
        SwitchingHandler(MetricsUploader(store), 0).call()
        assertEquals(listOf<String>(), dropped())
        assertEquals(EventStoreMetrics(2500L..2500L, listOf(), 0, ""), SwitchingHandler(store, 1).call())
    }

    @Test
    fun rescheduleSchedulesEachContextWithEvents() {
        SwitchingHandler(TransportContextHolder(store, UploadJobScheduler(app)), 3).call()
        val jobs = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        // One job per context with events, and none for context 4. Context 3's extras come back
        // with a trailing line break.
        assertEquals(listOf("cct,0,null", "cct,2,null", "fl,1,ZQ==\n"),
            jobs.map { it.extras.run { "${getString("backendName")},${getInt("priority")},${getString("extras")}" } }.sorted())
    }

    @Test
    fun retriesOverLimitAreRecordedAndDeleted() {
        // After event 3's attempt count is bumped, events 2, 3 and 4 are over the limit. They are
        // deleted and logged under reason 2: one from a, two from b.
        CallbackDispatcher(2, store, "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id = 3").apply(db)
        assertEquals(listOf("1", "5", "6"), rows("SELECT _id FROM events"))
        assertEquals(listOf("a,2,1", "b,2,2"), dropped())
    }

    @Test
    fun batchTopsUpFromOtherPrioritiesWithMetadata() {
        @Suppress("UNCHECKED_CAST")
        val batch = CallbackDispatcher(1, store, TransportContext("cct", EventPriority.HIGHEST, null)).apply(db) as List<StoredEvent>
        // Context 2's events 4 and 5 come first; the batch is then topped up from context 1, and
        // stops at three events.
        assertEquals(listOf(4L, 5L, 1L), batch.map { it.id })
        // Event 5's duplicate metadata rows collapse into one map entry.
        assertEquals(listOf(mapOf(), mapOf("k" to "v"), mapOf("k" to "1")), batch.map { it.event.metadata })
        assertEquals(EventPriority.DEFAULT, batch[2].context.priority)
    }

    @Test
    fun executeDeletesByIdAndRecordsInvalidPayloads() {
        val scheduler = UploadScheduler(store, store)
        // Kind 0 deletes exactly the listed ids.
        CallbackDispatcher(0, scheduler, listOf(1L, 4L)).execute()
        assertEquals(listOf("2", "3", "5", "6"), rows("SELECT _id FROM events"))
        CallbackDispatcher(1, scheduler, hashMapOf("a" to 2, "b" to 1)).execute()
        CallbackDispatcher(1, scheduler, hashMapOf("a" to 3)).execute()
        // Counts for the same source add up across calls, 2 + 3 = 5 for a, and are stored under
        // reason 3.
        assertEquals(listOf("a,3,5", "b,3,1"), dropped())
    }
}
