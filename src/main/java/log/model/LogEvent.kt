/*
 * Models one log record that kotlinx.serialization writes under the serial names shown.
 * logPackageId is transient, so it is never serialized. The date default runs per instance, so
 * each record gets the formatted current date at construction. create sets domain and action, and
 * putParameter chains parameters onto the result.
 */
package log.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import log.event.EventAction
import log.event.EventCategory
import log.event.EventType
import log.util.DateUtils

@Serializable
@SerialName("com.quadarix.log.model.LogEvent")
data class LogEvent(


    @SerialName("parameters")
    private val eventParameters:MutableMap<String,String> = HashMap(),

    @Transient
    private var logPackageId:String = "",

    @SerialName("logType")
    private var eventType: EventType = EventType.LogEvent,

    @SerialName("name")
    private var event: EventAction? = null,

    @SerialName("domain")
    private var domain: EventCategory? = null,

    @SerialName("date")
    private var date:String = DateUtils.formatDate(DateUtils.currentDate())
                   ) {

    /**
     * Overwrites any earlier value for the same key and returns this same instance, so calls can
     * be chained.
     */
    fun putParameter(key:String, value:String):LogEvent{
        eventParameters[key] = value
        return this
    }

    companion object {
        @JvmStatic
        fun create(domain: EventCategory, event:EventAction):LogEvent{
           // Leaves all other fields at their defaults, including an empty parameter map and the
           // LogEvent type.
           return LogEvent(domain = domain, event = event)
        }
    }
}
