package com.dravono.apps.core.data.model.general

/** A discussion held beside a session; its button shows [buttonLabel] when it has one. */
data class Discussion(val id: String, val buttonLabel: String?)
