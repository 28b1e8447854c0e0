package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input lacking any key, and a
 * missing outOfStock becomes false.
 */
@Serializable
data class AlertItem(
    val productId: String? = null,
    val productName: String? = null,
    val shopName: String? = null,
    val quantity: String? = null,
    val alertLevel: Int? = null,
    val outOfStock: Boolean = false,
)
