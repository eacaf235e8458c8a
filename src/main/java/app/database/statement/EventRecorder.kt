package app.database.statement

/**
 * Handed to each measurement job (also imported as app.receivers/app.event/app.events.EventRecorder);
 * the job itself keeps the events of its run (BaseJob.events).
 */
open class EventRecorder
