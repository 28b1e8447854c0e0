/*
 * Serializable stock alert for one product; every field except productId has a default, so
 * decoding accepts input that omits them.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StockAlert(
    val productId: String,
    val name: String = "",
    val unit: String = "pcs",
    val total: String = "0",
    val alertLevel: Int = 0,
    val severity: String = "LOW",
    val shopId: String? = null
)
