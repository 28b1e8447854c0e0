/*
 * Holds one sale line for kotlinx serialization, keeping quantity and money amounts as strings
 * rather than numbers.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Missing fields fall back to these defaults when decoding; only id, productId and costPrice may
 * be null.
 */
@Serializable
data class SaleItem(
    val id: String? = null,
    val productId: String? = null,
    val name: String = "",
    val quantity: String = "1",
    val price: String = "0.00",
    val lineTotal: String = "0.00",
    val costPrice: String? = null,
)
