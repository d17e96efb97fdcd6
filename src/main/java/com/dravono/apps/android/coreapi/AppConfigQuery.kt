/*
 * Fetches the app configuration with no variables and maps the single appConfig object in the
 * response into an AppConfig. The companion supplies the operation text and name. The adapter
 * reads the response as a JSON map through MapDataAdapter and can only parse data, not write it.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import config.AppConfig

/** The app's configuration: the web host of the in-app web pages, the legal documents' and the exhibitor centre's addresses. */
class AppConfigQuery : Query<AppConfigQuery.Data> {

    data class Data(val appConfig: AppConfig) : Query.Data

    override fun document(): String = OPERATION_DOCUMENT
    /**
     * The id is the operation name itself, not a hash of the document.
     */
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    /**
     * The document declares no variables, so nothing is written.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) = Unit

    /**
     * webHost is required, so a null or absent value throws at the !! and fails the whole parse.
     * Every url field may be null. A null appConfig object fails in obj().
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        val config = data.obj("appConfig")
        Data(
            AppConfig(
                webHost = config.string("webHost")!!,
                legalNoticeUrl = config.string("legalNoticeUrl"),
                cookiePolicyUrl = config.string("cookiePolicyUrl"),
                privacyPolicyUrl = config.string("privacyPolicyUrl"),
                termsOfUseUrl = config.string("termsOfUseUrl"),
                resourceCenterUrl = config.string("resourceCenterUrl"),
                exhibitorCenterUrl = config.string("exhibitorCenterUrl"),
            )
        )
    }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "AppConfigQuery"

        val OPERATION_DOCUMENT: String
            get() = "query AppConfigQuery { appConfig { webHost legalNoticeUrl cookiePolicyUrl privacyPolicyUrl termsOfUseUrl resourceCenterUrl exhibitorCenterUrl } }"
    }
}
