package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/** 临期商品 */
@Serializable
data class ExpiringProduct(
    val productId: String,
    val productName: String = "",
    val expiryDate: String = "",
    val daysLeft: Int = 0,
    val expired: Boolean = false,
    val quantity: String = "0",
    val alert: String = "OK",
)
