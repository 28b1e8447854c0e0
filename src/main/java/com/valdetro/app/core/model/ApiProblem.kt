/*
 * Models an error response body for kotlinx.serialization to decode, with every field optional.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Absent keys decode to null, and detail keeps JSON of any shape unparsed.
 */
@Serializable
data class ApiProblem(
    val statusCode: Int? = null,
    val code: String? = null,
    @SerialName("message") val messageRaw: String? = null,
    val error: String? = null,
    val title: String? = null,
    val detail: JsonElement? = null
)
