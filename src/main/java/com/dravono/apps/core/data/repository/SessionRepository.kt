package com.dravono.apps.core.data.repository

import com.dravono.apps.data.model.SelfUser

/** Who is signed in: the user and the web token the web pages open with; none after logout. */
class SessionRepository {
    var user: SelfUser? = null
    var webToken: String? = null

    fun getUserId(): String? = user?.userId

    fun isUserLoggedIn(): Boolean = user != null
}
