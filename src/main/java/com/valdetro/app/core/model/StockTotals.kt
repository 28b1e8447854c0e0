/*
 * Serializable stock counts for products, tracked, low and out-of-stock items, each defaulting to
 * zero.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StockTotals(
    val products: Int = 0,
    val trackedItems: Int = 0,
    val lowStock: Int = 0,
    val outOfStock: Int = 0
)
