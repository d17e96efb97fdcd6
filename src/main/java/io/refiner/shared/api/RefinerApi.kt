/*
 * Declares one suspend call per survey action; each call takes its request body plus the project
 * id and returns a BaseResponse whose message and error may both be null.
 */
package io.refiner.shared.api

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.StartSessionRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

/**
 * The survey server's mobile SDK endpoints, each for one project.
 */
internal interface RefinerApi {
    /**
     * Session, identify, event, screen and ping calls each take a body that carries the optional
     * contact_remote_id.
     */
    suspend fun startSession(startSessionRequest: StartSessionRequest, projectId: String): BaseResponse
    suspend fun identifyUser(identifyUserRequest: IdentifyUserRequest, projectId: String): BaseResponse
    suspend fun trackEvent(trackEventRequest: TrackEventRequest, projectId: String): BaseResponse
    suspend fun trackScreen(trackScreenRequest: TrackScreenRequest, projectId: String): BaseResponse
    suspend fun ping(pingRequest: PingRequest, projectId: String): BaseResponse
    /**
     * submitForm and partialSubmitForm take the same SubmitFormRequest type, as markFormAsShown
     * and dismissForm share FormActionRequest.
     */
    suspend fun submitForm(submitFormRequest: SubmitFormRequest, projectId: String): BaseResponse
    suspend fun partialSubmitForm(submitFormRequest: SubmitFormRequest, projectId: String): BaseResponse
    suspend fun markFormAsShown(formActionRequest: FormActionRequest, projectId: String): BaseResponse
    suspend fun dismissForm(formActionRequest: FormActionRequest, projectId: String): BaseResponse
    /**
     * showForm has its own body type, though its fields match FormActionRequest.
     */
    suspend fun showForm(showFormRequest: ShowFormRequest, projectId: String): BaseResponse
}
