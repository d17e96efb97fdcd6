package com.dravono.apps.core.data.repository

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.AppConfigQuery
import config.AppConfig

/** The app's configuration from the backend; the last one read stays at hand as [appConfig]. */
class ConfigRepository(private val apolloClient: ApolloClient) {

    var appConfig: AppConfig? = null
        private set

    suspend fun getAppConfig(): AppConfig =
        apolloClient.query(AppConfigQuery()).execute().dataOrThrow().appConfig.also { appConfig = it }
}
