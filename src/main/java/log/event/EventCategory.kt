package log.event

/** The part of the SDK an event comes from, the `domain` of a telemetry [log.model.LogEvent]. */
enum class EventCategory {
    AppLifeTime,
    Configuration,
    DatasetManager,
    Directions,
    LiveData,
    Map,
    Search,
    VenueSync
}
