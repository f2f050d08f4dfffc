package e7

import transport.EventPriority

object PriorityMapper {
    fun fromValue(value: Int) = EventPriority.values()[value]
}
