package com.dravono.apps.data.model

/**
 * The signed-in user.
 */
data class SelfUser(
    val userId: String,
    val firstName: String,
    val lastName: String,
    val position: String?,
    val company: String?,
    val image: String?,
)
