/*
 * Pairs an event slug with a view id; equality compares both.
 */
package com.dravono.apps.feature.hostedbuyer

data class InitData(val eventSlug: String, val viewId: String)
