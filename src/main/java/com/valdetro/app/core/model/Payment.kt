/*
 * Serializable payment record whose defaults describe a zero-amount cash payment with no id,
 * reference or timestamp.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Payment(
    val id: String? = null,
    val method: String = "CASH",
    val amount: String = "0.00",
    val reference: String? = null,
    val paidAt: String? = null,
)
