package com.dravono.apps.core.data.model.person

/** A person as a screen opened on them shows them before their details load. */
data class Person(val id: String, val name: String, val initials: String, val picture: String?)
