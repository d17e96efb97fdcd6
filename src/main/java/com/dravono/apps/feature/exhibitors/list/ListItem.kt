package com.dravono.apps.feature.exhibitors.list

/** A row of the exhibitors list: a placeholder, an exhibitor, the recommendations or a header. */
sealed class ListItem
