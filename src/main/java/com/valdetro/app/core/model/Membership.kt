/*
 * Serializable membership tying an id to a business, role and shop ids.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults make role, shopIds and business optional when decoding.
 */
@Serializable
data class Membership(
    val id: String,
    val businessId: String,
    val role: String = "CASHIER",
    val shopIds: List<String> = emptyList(),
    val business: Business? = null,
)
