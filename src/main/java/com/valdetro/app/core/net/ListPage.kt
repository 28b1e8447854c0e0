package com.valdetro.app.core.net

import kotlinx.serialization.Serializable

/** A list response: the rows are in [data]. */
@Serializable
data class ListPage<T>(val data: List<T> = emptyList())
