package com.dravono.apps.core.data

import com.dravono.apps.core.data.model.Page

fun <T> List<T>.toPage(): Page<T> = Page(this)
