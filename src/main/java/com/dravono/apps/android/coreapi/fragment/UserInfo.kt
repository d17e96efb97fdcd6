/*
 * Holds a user's request, connection, self and presence flags; every field is required except
 * presenceStatus, which may be null.
 */
package com.dravono.apps.android.coreapi.fragment

import com.dravono.apps.android.coreapi.type.Core_ConnectionStatusEnum
import com.dravono.apps.android.coreapi.type.Core_UserPresenceStatusEnum
import com.apollographql.apollo.api.Fragment

data class UserInfo(
  val hasReceivedRequest: Boolean,
  val hasSentRequest: Boolean,
  val connectionStatus: Core_ConnectionStatusEnum,
  val isSelf: Boolean,
  val isUser: Boolean,
  val presenceStatus: Core_UserPresenceStatusEnum?
) : Fragment.Data
