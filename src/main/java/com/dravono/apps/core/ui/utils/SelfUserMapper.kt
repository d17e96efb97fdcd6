/*
 * Maps a SelfUser to PersonData and User by position, so argument order must match those
 * constructors.
 */
package com.dravono.apps.core.ui.utils

import com.dravono.apps.data.model.SelfUser
import people.ConnectionStatus
import people.PersonData
import people.User

fun SelfUser.toUserInfo(): PersonData = PersonData(
    this.firstName,
    this.lastName,
    this.position,
    this.company,
    this.image
)

fun SelfUser.toSelfUserItem(): User = User(
    this.userId,
    this.toUserInfo(),
    ConnectionStatus.SELF,
    true
)
