/*
 * Lists the actions telemetry can report, in alphabetical order; several come in pairs, such as
 * DatasetAdded and DatasetRemoved, or EnteredBackground and EnteredForeground.
 */
package log.event

/** What happened, the `name` of a telemetry [log.model.LogEvent]. */
enum class EventAction {
    DatasetAdded,
    DatasetRemoved,
    DatasetSynchronized,
    DirectionsRequested,
    EnteredBackground,
    EnteredForeground,
    LanguageChanged,
    LivedataDisabledForMap,
    LivedataEnabledForMap,
    MapClicked,
    OfflineDirectionsRequested,
    OfflineSearchPerformed,
    QuadarixInstantiated,
    SdkLoaded,
    SearchPerformed,
    SubscriptionStarted,
    SubscriptionStopped,
    VenuesAdded,
    VenuesRemoved
}
