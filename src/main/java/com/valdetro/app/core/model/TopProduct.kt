/*
 * Serializable product summary: quantity and revenue are kept as strings, and any absent field
 * decodes to its default.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TopProduct(
    val productId: String? = null,
    val name: String = "",
    val quantity: String = "0",
    val revenue: String = "0.00",
)
