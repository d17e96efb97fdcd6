/*
 * Wraps one exhibitor so it can sit in the mixed exhibitor list.
 */
package com.dravono.apps.feature.exhibitors.list

import exhibitor.Exhibitor

data class ExhibitorContent(val exhibitor: Exhibitor) : ListItem()
