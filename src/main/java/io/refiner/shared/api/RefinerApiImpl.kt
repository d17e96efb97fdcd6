/*
 * Sends the SDK's JSON requests to a per-environment backend over one shared Ktor client and turns
 * every outcome into a BaseResponse. Each endpoint method builds a project-scoped path and passes
 * it, with its request object, to apiRequest. That helper sets the JSON content type and resolves
 * the path against the environment's base URL, and the endpoint then decodes the reply. The
 * response validator turns error statuses into exceptions, and each endpoint's catch block folds
 * those, along with timeouts and decoding failures, into a BaseResponse whose message holds the
 * error text, so callers receive failures as data rather than as thrown exceptions.
 */
package io.refiner.shared.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.StartSessionRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest
import kotlinx.serialization.json.Json
import co.touchlab.kermit.Logger as KermitLogger
import co.touchlab.stately.ensureNeverFrozen

/**
 * The engine is injected, so the caller decides how requests are actually carried; log receives
 * every line the Logging plugin produces.
 */
internal class RefinerApiImpl(
    internal val log: KermitLogger,
    engine: HttpClientEngine,
    private val environment: Environment,
) : RefinerApi {
    /**
     * One client is built per instance and reused by every endpoint, so its plugins and timeouts
     * apply to all calls.
     */
    private val client =
        HttpClient(engine) {
            install(ContentNegotiation) {
                json(Json {
                    // Decoding tolerates fields the models lack, and coerceInputValues swaps a
                    // null or unknown enum value for the property's default where one exists;
                    // explicitNulls = false leaves null properties out of encoded bodies and reads
                    // missing nullable fields as null.
                    ignoreUnknownKeys = true
                    isLenient = true  // More lenient parsing
                    encodeDefaults = true
                    explicitNulls = false
                    coerceInputValues = true
                })
            }

            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        log.v(message)
                    }
                }
                // LogLevel.ALL writes headers and full request and response bodies, all at
                // Kermit's verbose level.
                level = LogLevel.ALL
            }

            install(HttpTimeout) {
                // The same 30000 ms limit applies to the whole request, to connecting and to the
                // gap between socket packets.
                val timeout = 30000L
                requestTimeoutMillis = timeout
                connectTimeoutMillis = timeout
                socketTimeoutMillis = timeout
            }

            // Statuses below 400 pass through untouched; 4xx and 5xx throw here, before the
            // endpoint decodes the body.
            HttpResponseValidator {
                validateResponse { response ->
                    val statusCode = response.status.value
                    when (statusCode) {
                        in 400..499 -> {
                            // The 4xx body is decoded as BaseResponse; if it is not valid JSON for
                            // that model, the decoding error is thrown instead and reaches the
                            // same catch in the endpoint.
                            val responseBody = response.body<BaseResponse>()
                            // For example, a 404 whose body has no error but has message "not
                            // found" yields "Client error: 404 - not found".
                            val errorMessage = responseBody.error ?: responseBody.message ?: "Unknown error"
                            throw Exception("Client error: $statusCode - $errorMessage")
                        }

                        in 500..599 -> {
                            // Server error bodies are read as raw text, not parsed, and only their
                            // first 200 characters go into the message.
                            val responseText = response.bodyAsText().take(200) // Limit length
                            throw Exception("Server error: $statusCode - $responseText")
                        }
                    }
                }
            }
        }

    init {
        // Stately makes any later attempt to freeze this instance fail with an exception.
        ensureNeverFrozen()
    }

    /**
     * Path and body come from the endpoint; a null body leaves the request without a payload.
     */
    private fun HttpRequestBuilder.apiRequest(
        path: String,
        body: Any? = null,
    ) {
        contentType(ContentType.Application.Json)
        body?.let {
            setBody(it)
        }

        // The base URL is read from environment on each request rather than fixed when the client
        // is built.
        val baseUrl = environment.getUrl()
        url {
            takeFrom(baseUrl)
            // encodedPath replaces whatever path the base URL carried and is used as given,
            // without further encoding, so projectId reaches the URL exactly as passed.
            encodedPath = path
        }
    }

    /**
     * Like every endpoint here, returns the decoded reply on success and otherwise a BaseResponse
     * carrying only the exception's message.
     */
    override suspend fun startSession(startSessionRequest: StartSessionRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/start-session"

                val response: BaseResponse = client.post {
                    apiRequest(url, body = startSessionRequest)
                }.body<BaseResponse>()

                response
        } catch (e: Exception) {
            // Validator errors, timeouts, connection failures and decoding errors all end here, so
            // the message may start with "Client error:" or "Server error:" or be the transport's
            // own text.
            BaseResponse(
                message = e.message
            )
        }
    }

    /**
     * Posts the identify-user request under the project's path; failures come back as a
     * message-only BaseResponse.
     */
    override suspend fun identifyUser(identifyUserRequest: IdentifyUserRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/identify-user"
            val response: BaseResponse = client.post {
                apiRequest(url, body = identifyUserRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    /**
     * Posts the event to the project's track-event path with the same error folding.
     */
    override suspend fun trackEvent(trackEventRequest: TrackEventRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/track-event"
            val response: BaseResponse = client.post {
                apiRequest(url, body = trackEventRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }

    }

    /**
     * Posts the screen request to the project's track-screen path.
     */
    override suspend fun trackScreen(trackScreenRequest: TrackScreenRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/track-screen"
            val response: BaseResponse = client.post {
                apiRequest(url, body = trackScreenRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }

    }

    /**
     * Posts the ping request to the project's ping path.
     */
    override suspend fun ping(pingRequest: PingRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/ping"
            val response: BaseResponse = client.post {
                apiRequest(url, body = pingRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }

    }

    /**
     * Posts the completed form request to the project's submit-form path.
     */
    override suspend fun submitForm(submitFormRequest: SubmitFormRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/submit-form"
            val response: BaseResponse = client.post {
                apiRequest(url, body = submitFormRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }

    }

    /**
     * Sends to the same submit-form path, with the same request type, as submitForm.
     */
    override suspend fun partialSubmitForm(submitFormRequest: SubmitFormRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/submit-form"
            val response: BaseResponse = client.post {
                apiRequest(url, body = submitFormRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }

    }

    /**
     * Posts the form action to the mark-form-as-shown path.
     */
    override suspend fun markFormAsShown(formActionRequest: FormActionRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/mark-form-as-shown"
            val response: BaseResponse = client.post {
                apiRequest(url, body = formActionRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }

    }

    /**
     * Posts the same FormActionRequest type as markFormAsShown, but to the dismiss-form path.
     */
    override suspend fun dismissForm(formActionRequest: FormActionRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/dismiss-form"
            val response: BaseResponse = client.post {
                apiRequest(url, body = formActionRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }

    }

    /**
     * Posts the show-form request; as elsewhere, an error status or transport failure becomes a
     * message-only BaseResponse.
     */
    override suspend fun showForm(showFormRequest: ShowFormRequest, projectId: String): BaseResponse {
        return try {
            val url = "mobile-sdk/v1/$projectId/show-form"
            val response: BaseResponse = client.post {
                apiRequest(url, body = showFormRequest)
            }.body<BaseResponse>()

            response
        } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }
}
