package app.dispatch

import eventstore.EventDatabase

/** Uploads the store's dropped-event metrics; SwitchingHandler kind 0 clears them after. */
class MetricsUploader(val store: EventDatabase)
