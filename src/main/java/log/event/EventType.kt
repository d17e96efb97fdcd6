package log.event

/** The `logType` of a telemetry [log.model.LogEvent]. */
enum class EventType {
    LogEvent
}
