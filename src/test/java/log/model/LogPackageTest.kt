/*
 * Builds LogPackages from a SessionData and checks their JSON form and identity. Once
 * refreshSession() has given the session an id, that id becomes the packageId. Without a session
 * id, each package gets an id of its own. Two packages made on a refreshed session are equal even
 * when their keys differ.
 */
package log.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import log.event.EventAction
import log.event.EventCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test

class LogPackageTest {
    private val platform = PlatformData("Android", "15", "host", "brand", "model", "phone", "core")

    @Test
    fun packageOfARefreshedSessionCarriesItsEventsAndSession() {
        val session = SessionData.create(platform, "1.0").also { it.refreshSession() }
        val logPackage = LogPackage(session, "key")
        logPackage.addEvent(LogEvent.create(EventCategory.Search, EventAction.SearchPerformed).putParameter("q", "a"))
        logPackage.addEvent(LogEvent.create(EventCategory.Map, EventAction.MapClicked))

        // Entries keep the order of the addEvent calls. Each entry carries its action as name, its
        // category as domain and its parameters as an object.
        val json = Json.parseToJsonElement(logPackage.toJson()).jsonObject
        assertEquals(session.sessionId, json["packageId"]!!.jsonPrimitive.content)
        assertEquals("brand", json["sessionData"]!!.jsonObject["deviceBrand"]!!.jsonPrimitive.content)
        val entries = json["entries"]!!.jsonArray.map { it.jsonObject }
        assertEquals(listOf("SearchPerformed", "MapClicked"), entries.map { it["name"]!!.jsonPrimitive.content })
        assertEquals("Search", entries[0]["domain"]!!.jsonPrimitive.content)
        assertEquals("a", entries[0]["parameters"]!!.jsonObject["q"]!!.jsonPrimitive.content)
        // Two events are not enough to make the package ask for a flush.
        assertFalse(logPackage.shouldFlush())
    }

    @Test
    fun withoutASessionIdEachPackageGetsItsOwnId() {
        val session = SessionData.create(platform, null)
        assertNotEquals(LogPackage(session, "key"), LogPackage(session, "key"))
        session.refreshSession()
        assertEquals(LogPackage(session, "key"), LogPackage(session, "other"))
    }
}
