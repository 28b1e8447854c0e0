/*
 * Describes one sale summary as a serializable record, with money amounts kept as decimal text.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Every field but id has a default, so decoding accepts records that omit those fields.
 */
@Serializable
data class RecentSale(
    val id: String,
    val receiptNo: String = "",
    val total: String = "0.00",
    val profit: String = "0.00",
    val saleDate: String = "",
    val itemCount: Int = 0,
    val firstItem: String? = null,
)
