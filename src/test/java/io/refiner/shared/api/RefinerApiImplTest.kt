/*
 * Runs RefinerApiImpl against a Ktor MockEngine that plays the survey server, so requests are
 * checked and answered in memory. serve() rejects anything but a JSON POST and routes by the path
 * mobile-sdk/v1/<project>/<action>. It knows only project p1 and requires contact_remote_id for
 * every action except submit-form. It stores submitted form data in forms, keyed by form_uuid. The
 * tests read each answer's message, which for an error status holds "Client error: <code> - "
 * followed by the server's error or message text.
 */
package io.refiner.shared.api

import co.touchlab.kermit.Logger
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.SubmitFormRequest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class RefinerApiImplTest {
    private val forms = mutableMapOf<String, JsonObject>()

    // The survey server: checks each request and answers from what it holds for the one project it knows.
    private suspend fun MockRequestHandleScope.serve(request: HttpRequestData) = run {
        // Empty pieces from leading, trailing or doubled slashes are dropped, so
        // /mobile-sdk/v1/p1/ping gives exactly four segments.
        val segments = request.url.encodedPath.split('/').filter { it.isNotEmpty() }
        val body = Json.parseToJsonElement(String(request.body.toByteArray())).jsonObject
        val json = headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString())
        fun answer(status: HttpStatusCode, key: String, text: String) = respond("""{"$key":"$text"}""", status, json)
        when {
            // A request with no content type gives null here, which fails the != true test just as
            // a non-JSON type does.
            request.method != HttpMethod.Post || request.body.contentType?.match(ContentType.Application.Json) != true ->
                answer(HttpStatusCode.BadRequest, "error", "Expected a JSON POST")
            segments.take(2) != listOf("mobile-sdk", "v1") || segments.size != 4 ->
                answer(HttpStatusCode.NotFound, "message", "No such endpoint")
            segments[2] != "p1" -> answer(HttpStatusCode.NotFound, "error", "Project ${segments[2]} not found")
            "contact_remote_id" !in body && segments[3] != "submit-form" ->
                answer(HttpStatusCode.UnprocessableEntity, "message", "contact_remote_id is required")
            segments[3] == "identify-user" ->
                answer(HttpStatusCode.OK, "message", "Identified ${body["contact_remote_id"]!!.jsonPrimitive.content} " +
                    "on ${body["mobile_platform"]!!.jsonPrimitive.content}")
            segments[3] == "submit-form" -> {
                // A second submit with the same form_uuid replaces the stored data and leaves the
                // count unchanged.
                forms[body["form_uuid"]!!.jsonPrimitive.content] = body["data"]!!.jsonObject
                answer(HttpStatusCode.OK, "message", "Stored ${forms.size} form(s)")
            }
            else -> answer(HttpStatusCode.NotFound, "message", "No such endpoint")
        }
    }

    /**
     * The MockEngine answers every request itself, so nothing listens at this address, and serve()
     * looks only at the request's path.
     */
    private val api = RefinerApiImpl(
        Logger.withTag("Refiner"),
        MockEngine { serve(it) },
        Environment("http://127.0.0.1:9/ignored/path"),
    )

    private val user = IdentifyUserRequest(
        contactRemoteId = "u1", mobilePlatform = "android", mobileOsVersion = "15",
        mobileSdkVersion = "1.0", statusBarHeight = 24,
    )

    @Test
    fun clientCallsReachTheirEndpointsWithTheirBodies() = runBlocking {
        assertEquals("Identified u1 on android", api.identifyUser(user, "p1").message)
        val answer = api.submitForm(SubmitFormRequest("f1", mapOf("rating" to 4, "tags" to listOf("a"))), "p1")
        assertEquals("Stored 1 form(s)", answer.message)
        // The Int and List values in the map reach the server as a JSON number and array, not as
        // strings.
        assertEquals("""{"rating":4,"tags":["a"]}""", forms["f1"].toString())
    }

    @Test
    fun errorStatusesComeBackAsResponsesWithTheServersErrorOrMessage() = runBlocking {
        assertEquals("Client error: 404 - Project p2 not found", api.identifyUser(user, "p2").message)
        // PingRequest() sends no contact_remote_id, so the known project p1 still answers 422.
        assertEquals("Client error: 422 - contact_remote_id is required", api.ping(PingRequest(), "p1").message)
    }
}
