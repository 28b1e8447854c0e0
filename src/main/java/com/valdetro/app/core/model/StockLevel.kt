/*
 * Serializable stock quantity record whose fields may all be absent when decoded; quantity is kept
 * as text and defaults to "0".
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StockLevel(
    val id: String? = null,
    val shopId: String? = null,
    val productId: String? = null,
    val quantity: String = "0"
)
