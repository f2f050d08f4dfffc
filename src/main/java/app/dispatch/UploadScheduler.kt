package app.dispatch

import eventstore.DropRecorder
import eventstore.EventDatabase

/** Upload side of the store: CallbackDispatcher execute deletes sent events and records bad payloads. */
class UploadScheduler(val eventStore: EventDatabase, val dropRecorder: DropRecorder)
