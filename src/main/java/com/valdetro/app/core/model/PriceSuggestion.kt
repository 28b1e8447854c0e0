/*
 * Describes a product's current and suggested price as a serializable record; defaults let
 * decoding succeed when keys are missing.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Prices stay as text, not numbers; only reason may be null.
 */
@Serializable
data class PriceSuggestion(
    @SerialName("productId")    val productId: String              = "",
    @SerialName("name")         val name: String                   = "",
    @SerialName("currentPrice") val currentPrice: String           = "0.00",
    @SerialName("suggestedPrice") val suggestedPrice: String       = "0.00",
    @SerialName("reason")       val reason: String?                = null,
)
