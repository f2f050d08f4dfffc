/*
 * Stored by number, not ordinal, so reordering the constants keeps old rows valid.
 */
package metrics

/** Why events were dropped; number is what log_event_dropped.reason holds. */
enum class DropReason(val number: Int) {
    MESSAGE_TOO_OLD(1),
    MAX_RETRIES_REACHED(2),
    INVALID_PAYLOD(3),
}
