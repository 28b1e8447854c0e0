/*
 * Serializable held sale where only id is required; label and createdAt default to empty strings,
 * payload to null.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class HeldSale(
    val id: String,
    val label: String = "",
    val payload: String? = null,
    val createdAt: String = "",
)
