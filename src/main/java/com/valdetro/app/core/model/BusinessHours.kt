/*
 * Serializable open and close strings plus a closed flag, all defaulting to null.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BusinessHours(
    val open: String? = null,
    val close: String? = null,
    val closed: Boolean? = null,
)
