/*
 * Represents a single sale as serializable data, with its money amounts stored as strings and
 * every field except id given a default.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * The generated serializer treats each defaulted property as optional, so input carrying only an
 * id still decodes.
 */
@Serializable
data class Sale(
    val id: String,
    val receiptNo: String = "",
    val total: String = "0.00",
    val subtotal: String = "0.00",
    val discount: String = "0.00",
    val profit: String = "0.00",
    val saleDate: String = "",
    val paymentMethod: String = "CASH",
    val status: String = "COMPLETED",
    val customerId: String? = null,
    val items: List<SaleItem> = emptyList(),
    val payments: List<Payment> = emptyList(),
    val efdReceiptNo: String? = null,
    val efdVerificationCode: String? = null
)
