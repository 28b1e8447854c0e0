/*
 * Serializable record of one product's restock suggestion, with quantities stored as text.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that omits any key.
 */
@Serializable
data class RestockSuggestion(
    val productId: String = "",
    val name: String = "",
    val currentStock: String = "0",
    val suggestedQuantity: String = "0",
    val reason: String? = null,
)
