package transport

/** Stored as its ordinal. */
enum class EventPriority { DEFAULT, VERY_LOW, HIGHEST }
