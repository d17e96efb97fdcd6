package com.dravono.apps.core.data.repository

/** The "my visits" settings of events, kept on the device: the tabs of each event's screen. */
class VisitsConfigurationRepository {
    private val configs = mutableMapOf<String, VisitsConfig>()

    fun getVisitsConfig(eventId: String?): VisitsConfig? = eventId?.let(configs::get)

    data class VisitsConfig(val tabs: List<String>)
}
