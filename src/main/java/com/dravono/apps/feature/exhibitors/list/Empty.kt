/*
 * A singleton ListItem with no data, shared by every use.
 */
package com.dravono.apps.feature.exhibitors.list

object Empty : ListItem()
