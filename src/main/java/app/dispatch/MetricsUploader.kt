package app.dispatch

import b7.EventStore

/** Uploads the store's dropped-event metrics; SwitchingHandler kind 0 clears them after. */
class MetricsUploader(val store: EventStore)
