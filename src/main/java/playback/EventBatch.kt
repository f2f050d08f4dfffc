/*
 * Pairs the event kinds of one batch with when each kind last happened.
 */
package playback

import analytics.EventMoment
import common.FlagBits

class EventBatch(val flags: FlagBits, val eventTimes: Map<Int, EventMoment>)
