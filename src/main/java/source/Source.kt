/*
 * Media source data types: period ids, format data for each load, a three-slot event tuple and a
 * listener for load events.
 */
package source

import common.TrackFormat

data class PeriodId(val uid: Any)

class LoadData(val format: TrackFormat?, val selectionData: Any?, val trackType: Int)

/**
 * Kind 8 holds a format event (format, selection data, session id); the others a target (slot,
 * period id, extra).
 */
class EventTuple(val a: Any?, val b: Any?, val c: Any?, val kind: Int) {
    /**
     * Valid only on target tuples, where a holds the slot as an Int.
     */
    val slot get() = a as Int
    val payload get() = b
}

fun interface MediaEventListener {
    fun notifyEvent(slot: Int, periodId: PeriodId, loadData: LoadData)
}
