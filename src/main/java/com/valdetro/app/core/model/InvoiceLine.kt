/*
 * Serializable record of one invoice line; quantity, unitPrice and lineTotal are strings
 * defaulting to "0", ids nullable.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceLine(
    val id: String? = null,
    val productId: String? = null,
    val description: String = "",
    val quantity: String = "0",
    val unitPrice: String = "0",
    val lineTotal: String = "0",
)
